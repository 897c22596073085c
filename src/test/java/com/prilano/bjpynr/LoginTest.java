/*
 * Tests the login screen opened from the drawer header's "Login / Sign up": a successful login, a
 * wrong password, field validation, and the screen's location request and updates. The public
 * static helpers are meant to be called in order: openLogin, then enterMemberNumber, then logIn,
 * with header to read the drawer afterwards. Each test first registers a member through AppHost's
 * newMobileNo and registerMember. Whether the typed number is known decides whether a password
 * field appears or Registration is started.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHost {

    /**
     * A guest starts the app and taps the drawer header's "Login / Sign up", on a device whose GPS is on
     * and whose user allowed location: the login screen is returned.
     */
    public static LoginActivity openLogin() {
        // The permission and GPS are set before launch because the screen checks them as it
        // starts; the last test shows it asks when the permission is missing.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return (LoginActivity) launch(loginIntent());
    }

    /** A guest starts the app and taps the drawer header's "Login / Sign up": the intent of the screen it opens. */
    private static Intent loginIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the first-run flag, the launcher screen just starts the drawer, picked up on the
        // next line.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationDrawer drawer = (NavigationDrawer) launch(nextStartedActivity());
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.lognSignUp).performClick();
        // The header button must start LoginActivity. The intent is returned unlaunched, so a
        // caller can build the screen its own way, as the location test does with a controller.
        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types a number the stand-in knows and waits for the password field it brings. */
    public static void enterMemberNumber(LoginActivity login, String mobileNo) {
        ((EditText) login.findViewById(R.id.mobileNo)).setText(mobileNo);
        // The password field appears only after the number is looked up, so this waits for that
        // state instead of a fixed time.
        waitFor(() -> login.findViewById(R.id.password).getVisibility() == View.VISIBLE);
    }

    /** Types the password, taps Login and returns the drawer that opens. */
    public static NavigationDrawer logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // A correct password starts the drawer. Launching that intent gives a drawer that shows
        // the logged-in member.
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        return (NavigationDrawer) launch(next);
    }

    /**
     * Finds a view in the navigation view's first header, where the name, number and login button
     * sit.
     */
    public static TextView header(NavigationDrawer drawer, int id) {
        return ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void memberLogsInAndTheDrawerShowsNameAndNumber() throws Exception {
        String mobileNo = newMobileNo();
        // registerMember returns the member's password, which logIn types later.
        String password = registerMember(mobileNo, "Meera", "0", null);
        LoginActivity login = openLogin();
        enterMemberNumber(login, mobileNo);
        // A known number turns the button into Login and shows the forgotten-password link.
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgotPassword).getVisibility());

        NavigationDrawer drawer = logIn(login, password);
        assertTrue(login.isFinishing());
        assertEquals(View.VISIBLE, header(drawer, R.id.name).getVisibility());
        // The header shows the full name registerMember recorded, not only the given first name.
        assertEquals("Meera Tester", header(drawer, R.id.name).getText().toString());
        assertEquals(mobileNo, header(drawer, R.id.number).getText().toString());
        // Once a member is logged in, the header's login button is gone.
        assertEquals(View.GONE, header(drawer, R.id.lognSignUp).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String mobileNo = newMobileNo();
        registerMember(mobileNo, "Ravi", "0", null);
        LoginActivity login = openLogin();
        enterMemberNumber(login, mobileNo);
        ((EditText) login.findViewById(R.id.password)).setText("000000x");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No activity was started, so the user stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyOrMalformedNumberOrNoPasswordShowsTheFieldError() throws Exception {
        String mobileNo = newMobileNo();
        registerMember(mobileNo, "Kiran", "0", null);
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.mobileNo);
        // With the number field empty, the error is set at once, with no lookup.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.provide_mobile_no), mobile.getError().toString());

        // The number is rejected before any lookup, so the same error is shown.
        mobile.setText("5123456789"); // ten digits, but no mobile number starts with 5
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.provide_mobile_no), mobile.getError().toString());
        // The password field stays INVISIBLE, so no lookup ran for the rejected number.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.password).getVisibility());

        enterMemberNumber(login, mobileNo);
        login.findViewById(R.id.btnLogin).performClick();
        // The number is known but the password is empty, so only the password field gets an error.
        assertEquals(login.getString(R.string.provide_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Gives pending work a turn before checking that nothing was started.
        waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void locationIsAskedForOnceAllowedIsReadAndItsUpdatesEndWithTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup runs create, start and resume. GPS is on, but unlike openLogin the permission is
        // not granted yet, so the screen must ask.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup();
        LoginActivity login = screen.get();

        // first time: the screen asks for the location; once allowed, it starts the location settings check
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Taking the system prompt off the queue leaves the Registration intents below as the next
        // started activities.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity().getAction()); // the system's prompt
        // Counts the clients that already exist, so any rise after the grant comes from this
        // screen.
        int clients = GoogleApiClient.getAllClients().size();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first and the result is delivered by hand, since Robolectric
        // does not answer the prompt itself.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(GoogleApiClient.getAllClients().size() > clients);

        // each number typed reads the location anew, with one set of updates at a time, until the screen ends
        for (int i = 0; i < 2; i++) {
            ((EditText) login.findViewById(R.id.mobileNo)).setText(newMobileNo());
            // There is still exactly one listener after each new number, so earlier updates are
            // removed before new ones start.
            assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
            assertEquals(Registration.class.getName(), nextStartedActivity().getComponent().getClassName()); // a new number
        }
        // Taking the screen through pause, stop and destroy must remove its listener, leaving none
        // registered.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
