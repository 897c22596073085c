/*
 * Tests of the change password screen, which is opened from the drawer's toolbar menu. They cover
 * a successful change, the screen's own field checks, and a session ended from another device.
 * Each test registers a new member, starts as that member through Splash, opens the screen with
 * openChangePassword, and fills all three fields with submit. assertErrors compares each field's
 * error with an expected string resource, where null means no error. A kept password is proven by
 * starting again through Splash, which logs in with the password the app saved.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;

public class ChangePasswordTest extends AppHost {

    @Test
    public void changedPasswordIsKeptForTheNextChangeAndStart() throws Exception {
        // registerMember returns the password the backend sent at registration, which is the
        // current password in this test.
        String mobile = newMobileNo(), old = registerMember(mobile, "Chetan", "0", null);
        ChangePassword screen = openChangePassword(startAsMember(mobile, old));
        submit(screen, old, "newpass7", "newpass7");
        waitFor(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful change, all three fields are emptied.
        for (int id : new int[] {R.id.currentPassword, R.id.newPassword, R.id.confirmPassword})
            assertEquals("", field(screen, id).getText().toString());

        // the app keeps the new password: a second change takes it as the current one
        ShadowToast.reset();
        // The toast was reset just before, so the wait below can only end on the second change's
        // toast.
        submit(screen, "newpass7", "newpass8", "newpass8");
        // No error on the current field means the screen compared it with newpass7, not with the
        // registration password.
        assertNull(field(screen, R.id.currentPassword).getError());
        waitFor(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));

        // the next start logs the member in with the password the app keeps
        launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // Splash logged in with the saved password, so the drawer opens and the header names the
        // member.
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals("Chetan Tester", LoginTest.header((NavigationDrawer) launch(next), R.id.name).getText().toString());

        // the old password no longer logs in
        new PreferenceStore(RuntimeEnvironment.getApplication()).setPassword(old);
        // The registration password is now put back into the saved settings, and Splash is started
        // with it.
        launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        TextView[] refusal = new TextView[1];
        // The one-element array lets the lambda hand out the view it found.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && (refusal[0] = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info)) != null);
        assertEquals("The password is wrong.", refusal[0].getText().toString());
    }

    @Test
    public void screenChecksShowTheirErrorsAndSendNothing() throws Exception {
        String mobile = newMobileNo(), old = registerMember(mobile, "Devi", "0", null);
        ChangePassword screen = openChangePassword(startAsMember(mobile, old));

        // With all fields empty, each field gets its own "provide" error.
        submit(screen, "", "", "");
        assertErrors(screen, R.string.provide_old_password_error, R.string.provide_new_password_error, R.string.confirm_new_password_error);
        // "abc" is too short for the length rule, so both new fields get password_length and the
        // current field none.
        submit(screen, old, "abc", "abc");
        assertErrors(screen, null, R.string.password_length, R.string.password_length);
        // The lengths pass but the two new entries differ, so only the confirm field gets an
        // error.
        submit(screen, old, "secret9", "secret8");
        assertErrors(screen, null, null, R.string.match_confirm_new_password_error);
        // A new password equal to the current one is refused on the new field alone.
        submit(screen, old, old, old);
        assertErrors(screen, null, R.string.same_old_new_password_error, null);
        // a mistyped current password: the new fields are cleared
        submit(screen, old + "x", "secret9", "secret9");
        // The wrong current password is caught on the screen, with the error on the current field
        // only.
        assertErrors(screen, R.string.old_password_error, null, null);
        assertEquals("", field(screen, R.id.newPassword).getText().toString());
        assertEquals("", field(screen, R.id.confirmPassword).getText().toString());

        // One looper turn gives any request started by these taps time to answer with a toast.
        // None appears.
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        // nothing reached the server: the registered password still logs in
        assertEquals("Devi Tester", new PreferenceStore(startAsMember(mobile, old)).getFullName());
    }

    @Test
    public void endedSessionGoesBackToSplash() throws Exception {
        String mobile = newMobileNo(), old = registerMember(mobile, "Esha", "0", null);
        ChangePassword screen = openChangePassword(startAsMember(mobile, old));
        // the member logs in on another device, which ends this session
        ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.authorisedUser,
                new RequestFactory().createLoginRequest(mobile, old, "", "", "other.device", "Other")).execute();

        // This request carries the session this screen holds, which the login on the other device
        // has ended.
        submit(screen, old, "newpass7", "newpass7");
        Intent next = nextStartedActivity();
        // The app goes back to Splash, tells the member why, and finishes the screen.
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        PreferenceStore preferenceStore = new PreferenceStore(screen);
        // The saved login is cleared: not logged in, first-time user, and an empty password.
        assertFalse(preferenceStore.getHasLoggedIn());
        assertTrue(preferenceStore.isFirstTimeUser());
        assertEquals("", preferenceStore.getPassword());
    }

    /** Options menu → Change password, as the member taps it in the toolbar. */
    private static ChangePassword openChangePassword(NavigationDrawer drawer) {
        // One looper turn so the toolbar menu is in place before it is read.
        waitFor(() -> true);
        Toolbar toolbar = drawer.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_change_password).isVisible());
        // The item is triggered as a tap would trigger it, and the next started activity must be
        // ChangePassword.
        toolbar.getMenu().performIdentifierAction(R.id.menu_change_password, 0);
        Intent next = nextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        return (ChangePassword) launch(next);
    }

    /**
     * Every field is set, even to an empty string, so a value from an earlier submit never carries
     * over.
     */
    private static void submit(ChangePassword screen, String current, String typed, String confirm) {
        field(screen, R.id.currentPassword).setText(current);
        field(screen, R.id.newPassword).setText(typed);
        field(screen, R.id.confirmPassword).setText(confirm);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * The expected values are string resource ids, or null for no error. Each id is resolved
     * through the screen's resources, and both sides are compared as strings.
     */
    private static void assertErrors(ChangePassword screen, Integer current, Integer typed, Integer confirm) {
        int[] ids = {R.id.currentPassword, R.id.newPassword, R.id.confirmPassword};
        Integer[] expected = {current, typed, confirm};
        for (int i = 0; i < 3; i++) {
            CharSequence error = field(screen, ids[i]).getError();
            assertEquals(expected[i] == null ? null : screen.getString(expected[i]), error == null ? null : error.toString());
        }
    }

    /**
     * The three password fields are MaterialEditText views, whose setError and getError the
     * helpers use.
     */
    private static MaterialEditText field(ChangePassword screen, int id) {
        return screen.findViewById(id);
    }
}
