/*
 * Runs the app's main screen: a toolbar, a side drawer whose items either swap fragments into the
 * content frame or start other activities, and an options menu for logout, password change and
 * language choice. onCreate reads the stored name, mobile number, login flag and image path from
 * PreferenceStore, fills the drawer header with them and shows the home fragment. The loggedIn
 * flag it saves is later read by onCreateOptionsMenu to decide which drawer and menu items are
 * visible. Back presses close an open drawer first, then need a second press within two seconds to
 * exit. The inner LanguageDialog saves a chosen language and restarts this activity.
 */
package com.prilano.bjpynr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.prilano.bjpynr.Setters.RoundedImageView;

import java.util.Locale;
import java.util.Objects;

import app.complaint.AboutUsFragment;
import app.complaint.ComplaintFragment;
import app.complaint.ContactUsFragment;
import app.complaint.HomeFragment;
import app.complaint.JobListFragment;
import app.complaint.KnowYourMlaFragment;
import app.complaint.KnowYourPartyFragment;
import app.complaint.PreferenceStore;
import app.complaint.TransporterProfileFragment;

public class NavigationDrawer extends androidx.appcompat.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    TextView numberText;
    TextView loginSignUpText;
    String mobileNumber;
    TextView nameText;
    NavigationView navigationView;
    private RoundedImageView drawerImage;
    /**
     * Copied from PreferenceStore in onCreate and read by onCreateOptionsMenu, which the framework
     * calls after onCreate has run.
     */
    boolean loggedIn = false;
    LanguageDialog languageDialog;
    /**
     * True only during the two-second window after a first back press; onBackPressed sets it and
     * resetExitPending clears it.
     */
    boolean exitPending = false;

    static {
        // Runs once when the class is first initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
        System.loadLibrary("native-lib");
    }

    /**
     * Maps a drawer item id to a new fragment. The documents item starts CustomerDocuments as a
     * separate activity instead, leaving fragment null so no transaction runs; an id not in the
     * switch also leaves it null. The drawer is closed in every case.
     */
    private void showFragment(int itemId) {
        Fragment fragment = null;

        switch (itemId) {
            case R.id.nav_profile:
                fragment = new TransporterProfileFragment();
                break;
            case R.id.nav_home:
                fragment = new HomeFragment();
                break;
            case R.id.nav_documents:
                startActivity(new Intent(NavigationDrawer.this, CustomerDocuments.class));
                break;
            case R.id.nav_submit_complaint:
                fragment = new ComplaintFragment();
                break;
            case R.id.nav_job_listed:
                fragment = new JobListFragment();
                break;
            case R.id.nav_about_us:
                fragment = new AboutUsFragment();
                break;
            case R.id.nav_know_your_party:
                fragment = new KnowYourPartyFragment();
                break;
            case R.id.nav_know_your_mla:
                fragment = new KnowYourMlaFragment();
                break;
            case R.id.nav_contact_us:
                fragment = new ContactUsFragment();
                break;
        }

        // replace() removes whatever fragment is in content_frame, so only one is shown at a time;
        // the transaction is not added to the back stack, so Back is handled by onBackPressed
        // rather than by popping fragments.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Posted by onBackPressed 2000 ms after the first press, which ends the double-tap exit
     * window.
     */
    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Attached to the floating action button in onCreate; the snackbar is anchored to the tapped
     * view.
     */
    private static void showSnackbar(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Does the same as the nav_profile drawer item, then closes the drawer that onCreate passes
     * in.
     */
    private void openProfile(DrawerLayout drawer, View view) {
        TransporterProfileFragment fragment = new TransporterProfileFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
        drawer.closeDrawer(Gravity.START);
    }

    private void openLogin(View view) {
        startActivity(new Intent(NavigationDrawer.this, LoginActivity.class));
    }

    /**
     * Writes hasLoggedIn = false to the default shared preferences, then finishAffinity() finishes
     * this activity and every one below it in the task before LoginActivity starts, so Back from
     * the login screen cannot return here.
     */
    private void logout() {
        Intent intent = new Intent(NavigationDrawer.this, LoginActivity.class);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(NavigationDrawer.this).edit();
        editor.putBoolean("hasLoggedIn", false);
        editor.apply();
        finishAffinity();
        startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so it closes only when
     * applyLanguage succeeds. After show(), its window attributes are copied and changed so it
     * spans the full width and is as tall as its content.
     */
    private void showLanguageDialog() {
        languageDialog = new LanguageDialog(this);
        languageDialog.setTitle("Forgot Password");
        languageDialog.setCancelable(false);
        languageDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = languageDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Hides the keyboard before switching screens. With no focused view, getCurrentFocus() returns
     * null and requireNonNull throws; the empty catch swallows that, so the switch still happens.
     * Returning true tells the NavigationView to mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
        } catch (Exception e) {
            //Do nothing.
        }
        int id = item.getItemId();


        showFragment(id);
        return true;
    }

    /**
     * Example: with the drawer closed, the first press sets exitPending and shows a toast. A
     * second press within 2000 ms runs the default back handling and finish(). A press after the
     * delay has cleared the flag starts the cycle again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);

        } else {
            if (exitPending) {
                super.onBackPressed();
                finish();
            } else {
                exitPending = true;
                Toast.makeText(NavigationDrawer.this, "Tap again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(this::resetExitPending, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        PreferenceStore preferenceStore = new PreferenceStore(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> showSnackbar(view));
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs on every creation, including the fresh instance started by applyLanguage, so the
        // screen always opens on home.
        showFragment(R.id.nav_home);
        View navHeader = navigationView.getHeaderView(0);
        String name = preferenceStore.getFullName();
        mobileNumber = preferenceStore.getMobileNo();
        loggedIn = preferenceStore.getHasLoggedIn();
        loginSignUpText = navHeader.findViewById(R.id.lognSignUp);
        nameText = navHeader.findViewById(R.id.name);
        nameText.setText(name);
        numberText = navHeader.findViewById(R.id.number);
        numberText.setText(mobileNumber);
        // Logged in: name and number are shown and the login/sign-up prompt is hidden. Logged out:
        // the reverse.
        if (loggedIn) {
            nameText.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.VISIBLE);
            loginSignUpText.setVisibility(View.GONE);
        } else {
            nameText.setVisibility(View.GONE);
            numberText.setVisibility(View.GONE);
            loginSignUpText.setVisibility(View.VISIBLE);

        }


        String docPath = preferenceStore.getImageUrl();
        drawerImage = navHeader.findViewById(R.id.ImgDrawer);
        // The literal text "null" counts as no image, along with null and empty. In each of these
        // cases the default image from serverPath is loaded. Any other value is appended to serverPath
        // as a relative path.
        if (docPath == null || docPath.isEmpty() || docPath.equals("null")) {
            com.bumptech.glide.Glide.with(this).load(ConfigForAPIURL.serverPath + ConfigForAPIURL.defaultImage).into(drawerImage);
        } else {
            com.bumptech.glide.Glide.with(this).load(ConfigForAPIURL.serverPath + docPath).into(drawerImage);
        }
        // Tapping the name opens the profile in place. Tapping the prompt starts LoginActivity
        // without finishing this one.
        nameText.setOnClickListener(view -> openProfile(drawer, view));
        loginSignUpText.setOnClickListener(view -> openLogin(view));
    }

    /**
     * Besides inflating the toolbar menu, sets drawer item visibility from loggedIn. Home, about,
     * party, MLA and contact items show in both states. The job list, profile, documents and
     * complaint items, plus the logout and change-password menu items, show only when logged in.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        MenuItem logout = menu.findItem(R.id.menu_logout);
        MenuItem changePassword = menu.findItem(R.id.menu_change_password);
        Menu drawerMenu = navigationView.getMenu();
        if (!loggedIn) {
            drawerMenu.findItem(R.id.nav_home).setVisible(true);
            drawerMenu.findItem(R.id.nav_job_listed).setVisible(false);
            drawerMenu.findItem(R.id.nav_about_us).setVisible(true);
            drawerMenu.findItem(R.id.nav_know_your_party).setVisible(true);
            drawerMenu.findItem(R.id.nav_know_your_mla).setVisible(true);
            drawerMenu.findItem(R.id.nav_contact_us).setVisible(true);
            drawerMenu.findItem(R.id.nav_profile).setVisible(false);
            drawerMenu.findItem(R.id.nav_documents).setVisible(false);
            drawerMenu.findItem(R.id.nav_submit_complaint).setVisible(false);
            logout.setVisible(false);
            changePassword.setVisible(false);
        } else {
            drawerMenu.findItem(R.id.nav_home).setVisible(true);
            drawerMenu.findItem(R.id.nav_job_listed).setVisible(true);
            drawerMenu.findItem(R.id.nav_about_us).setVisible(true);
            drawerMenu.findItem(R.id.nav_know_your_party).setVisible(true);
            drawerMenu.findItem(R.id.nav_know_your_mla).setVisible(true);
            drawerMenu.findItem(R.id.nav_contact_us).setVisible(true);
            drawerMenu.findItem(R.id.nav_profile).setVisible(true);
            drawerMenu.findItem(R.id.nav_documents).setVisible(true);
            drawerMenu.findItem(R.id.nav_submit_complaint).setVisible(true);
            logout.setVisible(true);
            changePassword.setVisible(true);
        }
        return true;
    }

    /**
     * Handles logout, password change and language selection; any other id goes to the default
     * handling in the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_logout) {
            logout();
            return true;
        }

        if (id == R.id.menu_change_password) {
            startActivity(new Intent(NavigationDrawer.this, ChangePassword.class));
            return true;
        }
        if (id == R.id.menu_select_language) {
            showLanguageDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog with English and Hindi radio buttons. As an inner class it calls the activity's
     * getString, startActivity, getBaseContext and finish directly. findViewById inside it
     * resolves to the dialog's own views.
     */
    private class LanguageDialog extends Dialog {
        Context context;
        RadioGroup languageGroup;
        RadioButton selectedRadio;
        Button okButton;
        int checkedId = 0;

        /**
         * An empty code means no radio label matched, and nothing changes. Otherwise the code is
         * saved and made the default Locale, and the activity's base resources are updated with
         * it. A fresh NavigationDrawer is then started, the dialog dismissed and this instance
         * finished, so the screen is rebuilt.
         */
        private void applyLanguage(String language) {
            if (language.equalsIgnoreCase(""))
                return;
            Locale locale = new Locale(language);
            saveLanguage(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            startActivity(new Intent(context, NavigationDrawer.class));
            dismiss();
            finish();
        }

        /**
         * getCheckedRadioButtonId returns -1 when no button is checked, which the <= 0 test
         * rejects with a toast. The checked button's label is compared with the lang_eng and
         * lang_hn strings to pick "en" or "hi". Any other label leaves the code empty, and
         * applyLanguage then returns without effect.
         */
        private void onOkClicked(View view) {
            checkedId = languageGroup.getCheckedRadioButtonId();
            if (checkedId <= 0) {
                Toast.makeText(NavigationDrawer.this, "Kindly select a language.", Toast.LENGTH_SHORT).show();
            } else {

                selectedRadio = findViewById(checkedId);
                String language = "";
                if (selectedRadio.getText().toString().matches(getString(R.string.lang_eng)))
                    language = "en";
                else if (selectedRadio.getText().toString().matches(getString(R.string.lang_hn)))
                    language = "hi";

                applyLanguage(language);
            }
        }

        /**
         * The stored code is what onCreate reads back to preselect a button the next time the
         * dialog opens.
         */
        private void saveLanguage(String langValue) {
            new PreferenceStore(NavigationDrawer.this).setLocaleLanguage(langValue);
        }

        public LanguageDialog(Context context) {
            super(context);
            this.context = context;

        }

        /**
         * requestWindowFeature must be called before setContentView, which this order keeps. Hindi
         * is pre-checked only when the stored language matches "hi"; any other value checks
         * English.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_language_popup);
            languageGroup = findViewById(R.id.radioGroup);
            PreferenceStore preferenceStore = new PreferenceStore(NavigationDrawer.this);
            if (preferenceStore.getLocaleLanguage().matches("hi"))
                languageGroup.check(R.id.lan_hi);
            else
                languageGroup.check(R.id.lan_eng);
            okButton = findViewById(R.id.ok);
            okButton.setOnClickListener(view -> onOkClicked(view));

        }
    }
}
