/*
 * Runs the app's launch screen. It applies the saved language, then picks a path from stored
 * preferences and network state. A first-time user gets a language picker that leads to the
 * permission screen. A user who has not logged in, or who has no stored mobile number and
 * password, goes straight to the navigation drawer. A user with stored credentials is logged in
 * again by loginUser, which posts them with the static coordinates and IP address and stores the
 * returned profile before opening the drawer. A separate path, started when permission request 101
 * is granted, checks location settings, reads the GPS position and IP address in prepareSession,
 * and then runs the same credential check and login.
 */
package com.prilano.bjpynr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.complaint.LocationTracker;
import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;
import app.util.AppUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Locale;

import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    public ProgressBar progressBar;
    LocationTracker gpsTracker;
    /**
     * Static, so all instances in the process share it. It stays empty until prepareSession fills
     * it, so a login started straight from onCreate sends whatever the process last stored. Format
     * is "latitude,longitude", for example 28.6 and 77.2 give "28.6,77.2".
     */
    static String coordinates = "";
    /**
     * Dotted IPv4 text from the Wi-Fi connection, set in prepareSession and sent with every login
     * request.
     */
    static String ipAddress = "";
    /**
     * Created lazily on the first loginUser call and reused by every retry, so repeated attempts
     * show the same dialog object.
     */
    ProgressDialog progressDialog;
    boolean isLoggedIn = false;
    /**
     * Starts as true but is overwritten from preferences at the top of onCreate before any branch
     * reads it.
     */
    boolean isFirstTimeUser = true;
    LanguageDialog languageDialog;
    /**
     * Written by both setLanguage and LanguageDialog.applyLanguage with the same steps.
     */
    private static Locale selectedLocale;
    /**
     * Once set, requestLocationSettings skips its body, so the settings check runs at most once
     * per activity instance.
     */
    private GoogleApiClient locationApiClient;

    static {
        // Runs when the class is first loaded. If the library cannot be found, loading throws
        // UnsatisfiedLinkError before any activity code runs.
        System.loadLibrary("native-lib");
    }

    /**
     * Re-authenticates with the stored mobile number and password. It shows a blocking progress
     * dialog and handles the reply asynchronously. Each outcome ends in navigation, a toast or a
     * dialog whose buttons call back into the small handler methods below.
     */
    private void loginUser() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog for an activity that is already finishing can fail because the window
        // token is gone.
        if (!isFinishing()) {
            progressDialog.show();
        }

        PreferenceStore preferenceStore = new PreferenceStore(Splash.this);
        String loginId = preferenceStore.getMobileNo();
        String password = preferenceStore.getPassword();
        String appPackageName = this.getApplicationContext().getPackageName();
        String appName = this.getString(R.string.app_name);
        // The request body combines the stored credentials, the two static location fields and the
        // app's package name and label.
        JsonObject apiRequestBody = new RequestFactory().createLoginRequest(loginId, password, coordinates, ipAddress, appPackageName, appName);

        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postWithBody(ConfigForAPIURL.authorisedUser, apiRequestBody);
        // enqueue returns at once. Retrofit delivers onResponse or onFailure on the main thread on
        // Android, which is what lets both callbacks touch views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                // Same finishing check as when showing. It is needed because the reply can arrive
                // after the user has left.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Reached for transport errors, and also for parse errors, because onResponse
                // forwards JSONException here.
                Dialog demoDialog = new Dialog(Splash.this);
                demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                demoDialog.setContentView(R.layout.dialog_demo);
                TextView infoView = demoDialog.findViewById(R.id.dialog_info);
                TextView headerView = demoDialog.findViewById(R.id.header);
                headerView.setText(getString(R.string.error));
                infoView.setText(getString(R.string.error_msg));
                Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
                retryButton.setOnClickListener(view -> retryOnError(demoDialog, view));
                Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
                exitButton.setOnClickListener(view -> exitOnError(view));

                // With both flags false, only the two buttons can close this dialog.
                demoDialog.setCanceledOnTouchOutside(false);
                demoDialog.setCancelable(false);
                demoDialog.show();
            }

            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The body is read here but used only in the 200 branch.
                JsonObject apiResponse = response.body();
                if (response.code() == 200) {
                    try {
                        // Any missing key in the decoded reply, such as Message or IsValid, throws
                        // JSONException and lands in the catch below.
                        JSONObject decodedResponse = new RequestFactory().decodeResponse(apiResponse);
                        String message = decodedResponse.getString("Message");
                        boolean isValid = decodedResponse.getBoolean("IsValid");
                        if (isValid) {
                            // AuthorizedUser is read as a string and parsed a second time, so the
                            // server sends it as nested JSON text.
                            JSONObject data = new JSONObject(decodedResponse.getString("AuthorizedUser"));
                            boolean isAuthorised = data.getBoolean("IsAuthorised");
                            if (isAuthorised) {
                                // Copies the profile fields from the reply into preferences. Each
                                // getter throws if its key is absent, leaving the fields written
                                // so far already saved.
                                PreferenceStore preferenceStore = new PreferenceStore(Splash.this);
                                preferenceStore.setLastLoginTime(data.getString("ApiSecret"));
                                preferenceStore.setLoginId(data.getString("UId"));
                                preferenceStore.setRollId(data.getInt("MemberRoleId"));
                                preferenceStore.setFullName(data.getString("FullName"));
                                preferenceStore.setEmail(data.getString("Email"));
                                preferenceStore.setMobileNo(data.getString("UserName"));
                                preferenceStore.setIsVerified(data.getBoolean("IsVerified"));
                                preferenceStore.setIsPopup(true);
                                // Both counters go up by one on each successful automatic login,
                                // e.g. 4 becomes 5.
                                preferenceStore.setUseCount(preferenceStore.getUseCount() + 1);
                                preferenceStore.setPackageUseCount(preferenceStore.getPackageUseCount() + 1);
                                //Profile Image
                                String image = data.getString("Image");
                                // The literal text "null" is treated the same as an empty value,
                                // so no image URL is stored.
                                if (image.isEmpty() || image.equals("null")) {
                                    preferenceStore.setImageUrl(null);
                                } else {
                                    // The path is kept from two characters after the last tilde.
                                    // For "~/Images/a.jpg" the index is 0 and substring(2) gives
                                    // "Images/a.jpg". With no tilde the index is -1 and only the
                                    // first character is dropped.
                                    int index = image.lastIndexOf("~");
                                    String imgUrl = image.substring(index + 2);
                                    preferenceStore.setImageUrl(imgUrl);
                                }

                                // The logged-in flag is written after all the other fields, so a
                                // failure earlier in the block leaves it unchanged.
                                preferenceStore.setHasLoggedIn(true);
                                Intent i = new Intent(Splash.this, NavigationDrawer.class);
                                startActivity(i);
                                // finishAffinity also closes activities below this one in the
                                // task, so back from the drawer does not return to the splash.
                                finishAffinity();
                            } else {
                                // Valid reply but not authorised: the server message is shown, and
                                // the user can go to the login screen or close the splash.
                                Dialog demoDialog = new Dialog(Splash.this);
                                demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                demoDialog.setContentView(R.layout.dialog_demo);
                                TextView infoView = demoDialog.findViewById(R.id.dialog_info);
                                infoView.setText(message);
                                Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
                                retryButton.setText(getString(R.string.enter_again));
                                retryButton.setOnClickListener(view -> enterAgain(demoDialog, view));
                                Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
                                exitButton.setText(getString(R.string.finish));
                                exitButton.setOnClickListener(view -> finishOnError(view));
                                // Only touch-outside cancelling is turned off here; unlike the
                                // other dialogs, setCancelable is not called.
                                demoDialog.setCanceledOnTouchOutside(false);
                                demoDialog.show();
                            }
                        } else {
                            // IsValid false only shows the message. No dialog or navigation
                            // follows, so the splash stays on screen.
                            Toast.makeText(Splash.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors reuse the failure path, so the user sees the generic error
                        // dialog with retry and exit.
                        onFailure(apiCall, e);
                    }
                } else {
                    Dialog demoDialog = new Dialog(Splash.this);
                    demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    demoDialog.setContentView(R.layout.dialog_demo);
                    TextView infoView = demoDialog.findViewById(R.id.dialog_info);
                    TextView headerView = demoDialog.findViewById(R.id.header);
                    // The header shows the HTTP reason and status, for example "Internal Server
                    // Error - 500".
                    headerView.setText(response.message() + " - " + response.code());
                    infoView.setText(getString(R.string.error_msg));
                    Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
                    retryButton.setOnClickListener(view -> retryFromHttpError(demoDialog, view));
                    Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
                    exitButton.setOnClickListener(view -> exitFromHttpError(view));
                    demoDialog.setCanceledOnTouchOutside(false);
                    demoDialog.setCancelable(false);
                    demoDialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every path, including first launch, before the layout and dialogs are
        // built. An empty saved code leaves the current locale unchanged.
        applySavedLanguage();
        setContentView(R.layout.splash);
        progressBar = findViewById(R.id.progress_bar);

        PreferenceStore preferenceStore = new PreferenceStore(Splash.this);
        isFirstTimeUser = preferenceStore.isFirstTimeUser();
        if (isFirstTimeUser) {
            languageDialog = new LanguageDialog(Splash.this);
            languageDialog.setTitle("Forgot Password");
            languageDialog.setCancelable(false);
            languageDialog.show();

            // The attributes are copied from the shown dialog's window and only width and height
            // change, so the other window settings stay as they were.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = languageDialog.getWindow();
            lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else if (!isNetworkConnected()) {
            Dialog demoDialog = new Dialog(Splash.this);
            demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            demoDialog.setContentView(R.layout.dialog_demo);
            TextView infoView = demoDialog.findViewById(R.id.dialog_info);
            TextView headerView = demoDialog.findViewById(R.id.header);
            headerView.setText(getString(R.string.internet_error));
            infoView.setText(getString(R.string.internet_error_msg));
            Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
            // Retry starts a fresh Splash, so onCreate repeats all checks rather than resuming
            // here.
            retryButton.setOnClickListener(view -> restartSplash(view));
            Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
            exitButton.setOnClickListener(view -> exitApp(view));
            demoDialog.setCanceledOnTouchOutside(false);
            demoDialog.show();
        } else {
            isLoggedIn = preferenceStore.getHasLoggedIn();
            if (!isLoggedIn) {
                // A returning user who never logged in goes to the drawer without any login
                // request.
                Intent intent = new Intent(Splash.this, NavigationDrawer.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                finish();
            } else {
                String loginId = preferenceStore.getMobileNo();
                String password = preferenceStore.getPassword();

                // Missing, empty or literal "null" credentials skip the login and open the drawer.
                // prepareSession repeats the same test.
                if (loginId == null || loginId.isEmpty() || loginId.equals("null") || password == null || password.isEmpty() || password.equals("null")) {
                    Intent i = new Intent(Splash.this, NavigationDrawer.class);
                    startActivity(i);
                    finish();
                } else {
                    // A second connectivity check, through AppUtils, decides between logging in
                    // and a retry-only dialog.
                    if (AppUtils.isNetworkAvailable(this)) {
                        loginUser();
                    } else {
                        Dialog demoDialog = new Dialog(Splash.this);
                        demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        demoDialog.setContentView(R.layout.dialog_demo);
                        TextView infoView = demoDialog.findViewById(R.id.dialog_info);
                        TextView headerView = demoDialog.findViewById(R.id.header);
                        headerView.setText(getString(R.string.internet_error));
                        infoView.setText(getString(R.string.internet_error_msg));
                        Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
                        retryButton.setOnClickListener(view -> retryLoginOnLoad(demoDialog, view));
                        Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
                        // The exit button is hidden, so retry is the only action this dialog
                        // offers.
                        exitButton.setVisibility(View.GONE);
                        demoDialog.setCanceledOnTouchOutside(false);
                        demoDialog.setCancelable(false);
                        demoDialog.show();
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed to startResolutionForResult when the location settings need a
        // resolution. OK recreates the activity so the flow starts again with the new settings.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                recreate();
            } else {
                // Any result other than OK, including the user declining, closes the splash after
                // the toast.
                Toast.makeText(this, "Please turn on GPS.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Builds a Play Services location client, asks whether high-accuracy settings are met, and
     * routes the answer to onLocationSettingsResult.
     */
    private void requestLocationSettings() {
        if (locationApiClient == null) {
            locationApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API).build();
            locationApiClient.connect();
            // Requests updates every 30000 ms, or as often as every 5000 ms when available, at
            // high accuracy.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow(true) asks Play Services to show the enable-location dialog without a
            // "never" option.
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(locationApiClient, builder.build())
                    .setResultCallback(locationSettingsResult -> onLocationSettingsResult(locationSettingsResult));

            locationApiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();
        }
    }

    private void onLocationSettingsResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        // Status codes other than the three handled here fall out of the switch with no action,
        // leaving the splash as it is.
        switch (status.getStatusCode()) {
            // An unavailable settings change continues the same way as success, so the session
            // goes ahead even when the settings cannot be changed.
            case LocationSettingsStatusCodes.SUCCESS:
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                prepareSession();
                break;
            // A required resolution starts the system dialog. The outcome comes back through
            // onActivityResult with code 1000.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(Splash.this, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // the resolution could not be started
                }
                break;
        }
    }

    /**
     * Fills the static IP address and coordinates, then runs the same credential check and login
     * as onCreate.
     */
    private void prepareSession() {
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

        gpsTracker = new LocationTracker(Splash.this);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // If the tracker cannot give a location, the method ends without navigating or showing
        // anything.
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            // Double.toString keeps the full precision of each value.
            coordinates = Double.toString(latitude) + ","
                    + Double.toString(longitude);

            PreferenceStore preferenceStore = new PreferenceStore(Splash.this);
            String loginId = preferenceStore.getMobileNo();
            String password = preferenceStore.getPassword();

            if (loginId == null || loginId.isEmpty() || loginId.equals("null") || password == null || password.isEmpty() || password.equals("null")) {
                Intent i = new Intent(Splash.this, NavigationDrawer.class);
                startActivity(i);
                finish();
            } else {
                if (AppUtils.isNetworkAvailable(this)) {
                    loginUser();
                } else {
                    Dialog demoDialog = new Dialog(Splash.this);
                    demoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    demoDialog.setContentView(R.layout.dialog_demo);
                    TextView infoView = demoDialog.findViewById(R.id.dialog_info);
                    TextView headerView = demoDialog.findViewById(R.id.header);
                    headerView.setText(getString(R.string.internet_error));
                    infoView.setText(getString(R.string.internet_error_msg));
                    Button retryButton = demoDialog.findViewById(R.id.dialog_ok);
                    retryButton.setOnClickListener(view -> retryLogin(demoDialog, view));
                    Button exitButton = demoDialog.findViewById(R.id.dialog_cancel);
                    exitButton.setVisibility(View.GONE);
                    demoDialog.setCanceledOnTouchOutside(false);
                    demoDialog.setCancelable(false);
                    demoDialog.show();
                }
            }
        }
    }

    private void applySavedLanguage() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        String lang = preferenceStore.getLocaleLanguage();
        // setLanguage also writes the code back to preferences, so loading a saved language stores
        // the same value again.
        setLanguage(lang);
    }

    private void saveLanguage(String lang) {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.setLocaleLanguage(lang);
    }

    private void setLanguage(String lang) {
        // Returns early on an empty code, so nothing is saved and the device default locale stays.
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        selectedLocale = new Locale(lang);
        saveLanguage(lang);
        Locale.setDefault(selectedLocale);
        // A new Configuration carries only the locale. It is applied to the base context's
        // resources, so strings loaded afterwards use that locale.
        Configuration config = new Configuration();
        config.locale = selectedLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    // check network connection
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Null means there is no active network at all. A present but unconnected network also
        // counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Language picker shown on first launch. Choosing a language saves it and continues to the
     * permission screen, and the dialog cannot be cancelled.
     */
    private class LanguageDialog extends Dialog {
        /**
         * Holds the id from the last OK press. Zero until then, -1 if pressed with nothing
         * selected.
         */
        int checkedId = 0;
        RadioGroup languageGroup;
        Button okButton;
        RadioButton selectedRadio;
        Context context;

        public LanguageDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView adds the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_language_popup);
            languageGroup = findViewById(R.id.radioGroup);
            okButton = findViewById(R.id.ok);
            okButton.setOnClickListener(this::onOkClicked);
        }

        private void onOkClicked(View view) {
            checkedId = languageGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is selected, which fails this test.
            if (checkedId > 0) {
                selectedRadio = findViewById(checkedId);
                // matches treats the label resource as a regular expression that must cover the
                // whole button text.
                if (selectedRadio.getText().toString().matches(getString(R.string.lang_eng))) {
                    applyLanguage("en");
                } else if (selectedRadio.getText().toString().matches(getString(R.string.lang_hn))) {
                    applyLanguage("hi");
                }
                // The toast shows even when neither label matched. In that case nothing is applied
                // and the dialog stays open.
                Toast.makeText(Splash.this, selectedRadio.getText(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Splash.this, "Kindly select a language.", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Repeats the outer setLanguage steps, then leaves the splash for the permission screen.
         */
        private void applyLanguage(String lang) {
            if (lang.equalsIgnoreCase("")) {
                return;
            }
            selectedLocale = new Locale(lang);
            saveLanguage(lang);
            Locale.setDefault(selectedLocale);
            Configuration config = new Configuration();
            config.locale = selectedLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            // After a language is chosen, the flow continues to the permission screen. The dialog
            // closes and the splash finishes and is not returned to.
            startActivity(new Intent(context, PermissionAccess.class));
            dismiss();
            finish();
        }

        /**
         * Shadows the outer saveLanguage, but it writes the same preference key through a store
         * built on the activity.
         */
        private void saveLanguage(String lang) {
            PreferenceStore preferenceStore = new PreferenceStore(Splash.this);
            preferenceStore.setLocaleLanguage(lang);
        }
    }

    @Override
    protected void onDestroy() {
        // The tracker exists only if prepareSession ran, so it is null-checked before stopping.
        if (gpsTracker != null) gpsTracker.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request 101 is handled, and only the first grant result is checked. A denial or an
        // empty result closes the splash.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationSettings();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Retry for the offline dialog from prepareSession. It dismisses first, then logs in again,
     * which may show this dialog again if still offline.
     */
    private void retryLogin(Dialog demoDialog, View view) {
        demoDialog.dismiss();
        loginUser();
    }

    /**
     * Starts a new splash, then finishes this one so the old instance does not stay in the task.
     */
    private void restartSplash(View view) {
        Intent intent = new Intent(Splash.this, Splash.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    /**
     * Closes this activity and those below it in the same task.
     */
    private void exitApp(View view) {
        finishAffinity();
    }

    /**
     * Retry for the offline dialog in onCreate. It behaves the same as retryLogin.
     */
    private void retryLoginOnLoad(Dialog demoDialog, View view) {
        demoDialog.dismiss();
        loginUser();
    }

    /**
     * Starts the new login before dismissing the dialog. The progress dialog reuses the shared
     * field.
     */
    private void retryOnError(Dialog demoDialog, View view) {
        loginUser();
        demoDialog.dismiss();
    }

    private void exitOnError(View view) {
        finishAffinity();
    }

    /**
     * Retry after a non-200 reply. It follows the same order as retryOnError.
     */
    private void retryFromHttpError(Dialog demoDialog, View view) {
        loginUser();
        demoDialog.dismiss();
    }

    private void exitFromHttpError(View view) {
        finishAffinity();
    }

    /**
     * Closes only the splash, unlike the exit handlers, which use finishAffinity.
     */
    private void finishOnError(View view) {
        finish();
    }

    /**
     * Leaves for the manual login screen and finishes the splash, so back does not return to the
     * not-authorised dialog.
     */
    private void enterAgain(Dialog demoDialog, View view) {
        Intent i = new Intent(Splash.this, LoginActivity.class);
        startActivity(i);
        demoDialog.dismiss();
        finish();
    }
}
