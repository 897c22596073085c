/*
 * Robolectric tests of account flows around the login screen: password reset, automatic login at
 * start with the saved number and password, a refused saved password, logout, and the login
 * screen's call, WhatsApp and email links. Each test registers a member under a new mobile number
 * through AppHost, so tests share one Backend without meeting each other's data. The tests then
 * drive the real activities by clicking their views and run the main looper until the backend's
 * answer shows. Backend.lastPassword gives the last password the backend sent for a number, which
 * is how a test learns a member's password.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.complaint.PreferenceStore;
import standin.Backend;

/**
 * Every test runs after AppHost's setup, so the native library is loaded and Backend is running.
 */
public class AccountTest extends AppHost {

    /** Opens the forgot password dialog from the login screen once a member's number is typed. */
    static Dialog openForgotPassword(LoginActivity login, String mobileNo) {
        // The member's number is entered before the link is tapped. The dialog returned is
        // whatever Robolectric recorded last, so the click must open it at once.
        LoginTest.enterMemberNumber(login, mobileNo);
        login.findViewById(R.id.forgotPassword).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the dialog's field and taps OK. A locally refused number sets the field's error.
     * A valid one goes to the backend, so callers wait before checking the result.
     */
    static void submit(Dialog forgot, String mobileNo) {
        ((EditText) forgot.findViewById(R.id.forget)).setText(mobileNo);
        forgot.findViewById(R.id.dialog_ok).performClick();
    }

    /** Installs an app with one activity answering the action (and, if given, the scheme or the type). */
    static void install(String packageName, String action, String scheme, String type) throws Exception {
        // The class name only has to be unique within the package, because Robolectric's package
        // manager resolves intents to it through the filter below.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // never match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        // The component is registered first so that the filter can be attached to it on the next
        // line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() throws Exception {
        String mobileNo = newMobileNo();
        String old = registerMember(mobileNo, "Anil", "0", null);
        LoginActivity login = LoginTest.openLogin();
        Dialog forgot = openForgotPassword(login, mobileNo);
        // newMobileNo gives ten digits ("9" followed by nine), so substring(0, 9) keeps nine. For
        // example, 9012345678 becomes 901234567, which the dialog refuses without asking the
        // backend.
        submit(forgot, mobileNo.substring(0, 9)); // one digit short
        assertEquals(login.getString(R.string.invalid_mobile_no), ((EditText) forgot.findViewById(R.id.forget)).getError().toString());
        submit(forgot, mobileNo);
        // The dialog closes only after the backend answers, so the looper runs until then before
        // the toast is read.
        waitFor(() -> !forgot.isShowing());
        assertEquals("A new password has been sent to your mobile by SMS.", ShadowToast.getTextOfLatestToast());
        // The reset stored a new password for the number, different from the one sent at
        // registration.
        assertNotEquals(old, Backend.lastPassword(mobileNo));
        // A login with the new password shows that the backend accepted it. The drawer header then
        // carries the number of the logged-in member.
        NavigationDrawer drawer = LoginTest.logIn(login, Backend.lastPassword(mobileNo));
        assertEquals(mobileNo, LoginTest.header(drawer, R.id.number).getText().toString());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyOrUnknownNumber() throws Exception {
        String mobileNo = newMobileNo();
        String password = registerMember(mobileNo, "Sunita", "0", null);
        LoginActivity login = LoginTest.openLogin();
        Dialog forgot = openForgotPassword(login, mobileNo);
        submit(forgot, "");
        // An empty number is caught on the screen: the field shows its error and no toast appears.
        assertEquals(login.getString(R.string.provide_mobile_no), ((EditText) forgot.findViewById(R.id.forget)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A number that was never registered passes the local checks and reaches the backend,
        // which refuses it.
        submit(forgot, newMobileNo());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This mobile number is not registered.", ShadowToast.getTextOfLatestToast());
        // The dialog stays open for another try, and the registered member's password is left as
        // it was.
        assertTrue(forgot.isShowing());
        assertEquals(password, Backend.lastPassword(mobileNo));
    }

    @Test
    public void memberWhoLoggedInBeforeIsLoggedInAgainAtTheNextStart() throws Exception {
        String mobileNo = newMobileNo();
        String password = registerMember(mobileNo, "Farida", "0", null);
        LoginActivity login = LoginTest.openLogin();
        LoginTest.enterMemberNumber(login, mobileNo);
        LoginTest.logIn(login, password);
        // This is the time saved by this login. The next start must replace it with its own.
        String firstSession = new PreferenceStore(login).getLastLoginTime();

        Application app = RuntimeEnvironment.getApplication();
        // Starting the launcher intent runs Splash. With hasLoggedIn saved, Splash logs in by
        // itself and skips the login screen.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        String secondSession = new PreferenceStore(app).getLastLoginTime();
        assertFalse(secondSession.isEmpty());
        assertNotEquals(firstSession, secondSession); // Splash logged in again
        NavigationDrawer drawer = (NavigationDrawer) launch(next);
        assertEquals("Farida Tester", LoginTest.header(drawer, R.id.name).getText().toString());
    }

    @Test
    public void refusedSavedPasswordOffersTheLoginScreen() throws Exception {
        String mobileNo = newMobileNo();
        registerMember(mobileNo, "Gopal", "0", null);
        PreferenceStore saved = new PreferenceStore(RuntimeEnvironment.getApplication());
        // These are saved settings as an earlier login leaves them, but with a password the
        // backend will refuse.
        saved.setMobileNo(mobileNo);
        saved.setPassword("999999x"); // no longer the member's password
        saved.setHasLoggedIn(true);
        Splash splash = (Splash) launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // The wait ends only when the latest dialog has a dialog_info view, so any other dialog
        // shown earlier does not end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The password is wrong.", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        TextView enterAgain = dialog.findViewById(R.id.dialog_ok);
        assertEquals(splash.getString(R.string.enter_again), enterAgain.getText().toString());
        // Tapping "enter again" opens the login screen and finishes Splash.
        enterAgain.performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logoutShowsTheLoginScreenAndTheNextStartIsAGuests() throws Exception {
        String mobileNo = newMobileNo();
        // startAsMember saves the number and password and goes through Splash, so the drawer opens
        // for a logged-in member.
        NavigationDrawer drawer = startAsMember(mobileNo, registerMember(mobileNo, "Harish", "0", null));
        // One looper turn of at least 50 ms lets the toolbar menu be set up before it is read.
        waitFor(() -> true);
        Toolbar toolbar = drawer.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_logout).isVisible());
        // performIdentifierAction runs the menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(drawer.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // After logout, a start from the launcher leads straight to the drawer, which is launched
        // as a guest's.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationDrawer guest = (NavigationDrawer) launch(nextStartedActivity());
        waitFor(() -> true);
        // The guest header shows the login/sign-up link and hides the name, and the profile item
        // is hidden from the menu.
        assertEquals(View.VISIBLE, LoginTest.header(guest, R.id.lognSignUp).getVisibility());
        assertEquals(View.GONE, LoginTest.header(guest, R.id.name).getVisibility());
        assertFalse(((NavigationView) guest.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void callLinkAsksForThePhonePermissionThenDials() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = LoginTest.openLogin();
        View call = login.findViewById(R.id.callNo);
        call.performClick();
        // 102 is the request code of the phone permission request. The results below are delivered
        // with the same code.
        assertEquals(102, shadowOf(login).getLastRequestedPermission().requestCode);
        shadowOf(app).clearNextStartedActivities(); // the permission prompt
        // The result is delivered by hand because Robolectric shows no prompt. A refusal gives a
        // toast and starts no activity.
        login.onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Call Permission Not Granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        call.performClick();
        shadowOf(app).clearNextStartedActivities();
        // The permission is granted in the app's state before the result arrives, so a permission
        // check made at that point also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        login.onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri is the link's shown number with dashes removed. For example, "98-7654-3210"
        // gives "tel:9876543210".
        assertEquals("tel:" + ((TextView) call).getText().toString().replace("-", ""), dial.getDataString());
    }

    @Test
    public void whatsAppAndEmailOpenOnlyWhenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric resolves each started intent against installed
        // activities, so with nothing installed neither link can open an app.
        shadowOf(app).checkActivities(true);
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.whatsappNo).performClick();
        login.findViewById(R.id.email).performClick();
        // Neither click started an activity, and it is the email link that reports this with a
        // toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        // Installs a WhatsApp package that answers https VIEW intents and a mail package that
        // answers text/plain SEND intents.
        install("com.whatsapp", Intent.ACTION_VIEW, "https", null);
        install("com.google.android.gm", Intent.ACTION_SEND, null, "text/plain");
        login.findViewById(R.id.whatsappNo).performClick();
        Intent whatsApp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // WhatsApp is opened with its web send link, pinned to the WhatsApp package.
        assertTrue(whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        login.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getPackage());
        // The first recipient is the address shown in the emailId view.
        assertEquals(((TextView) login.findViewById(R.id.emailId)).getText().toString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
