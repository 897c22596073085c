/*
 * Drives the app's language choice under Robolectric in two places: the language dialog in the
 * navigation drawer's toolbar menu, and the dialog the launcher screen shows on a first launch
 * before the permissions screen. Each test seeds preferences through PreferenceStore, starts
 * screens with the AppHost helpers launch and nextStartedActivity, and follows the chain of
 * started intents from one screen to the next. The checks cover the stored language, the default
 * and resource locale, whether the old screen finishes, and the strings a restarted drawer shows
 * in each language.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import app.complaint.PreferenceStore;

public class LanguageTest extends AppHost {

    /**
     * The Robolectric application is shared by the preference store and the launcher intent, so
     * both see the same package and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the preferences the screens consult, so a value set here before a launch is
     * what they start from, and what they save can be checked here.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    /**
     * This is the package's entry intent. Without the first-time flag, launching it only starts
     * the drawer, which nextStartedActivity then returns.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Opens the drawer's language dialog from the options menu. */
    private static Dialog openLanguageDialog(NavigationDrawer drawer) {
        // The condition is already true, so this wait only gives whatever waitFor processes a turn
        // before the toolbar menu is used.
        waitFor(() -> true);
        ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_select_language, 0);
        // getLatestDialog returns the most recently shown dialog, so this relies on the menu
        // action showing the language dialog at once.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionsMenuLanguageIsPrecheckedSavedAppliedAndRestartsTheDrawer() {
        // Hindi is seeded before launch, so the pre-checked lan_hi button must come from the
        // stored value.
        prefs.setLocaleLanguage("hi");
        launch(launcher());
        // The launcher screen starts the drawer rather than being it.
        NavigationDrawer drawer = (NavigationDrawer) launch(nextStartedActivity());
        Dialog dialog = openLanguageDialog(drawer);
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        assertEquals(R.id.lan_hi, group.getCheckedRadioButtonId());
        group.check(R.id.lan_eng);
        // OK with English checked saves en, switches the drawer's configuration to en and finishes
        // the drawer so it can be started again.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("en", prefs.getLocaleLanguage());
        assertEquals("en", drawer.getResources().getConfiguration().locale.getLanguage());
        assertTrue(drawer.isFinishing());

        // This is the intent started by the finishing drawer. Its menu, Home page and screen
        // titles must now read in English.
        NavigationDrawer restarted = (NavigationDrawer) launch(nextStartedActivity());
        assertShown(restarted, "About us", "Read about the party.", "Know your party");
        dialog = openLanguageDialog(restarted);
        group = dialog.findViewById(R.id.radioGroup);
        assertEquals(R.id.lan_eng, group.getCheckedRadioButtonId());
        // With no button checked, OK shows the prompt toast and leaves the drawer running, so
        // nothing restarts without a choice.
        group.clearCheck();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Kindly select a language.", ShadowToast.getTextOfLatestToast());
        assertFalse(restarted.isFinishing());
        group.check(R.id.lan_hi);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("hi", prefs.getLocaleLanguage());
        // The JVM default locale is switched as well as the stored value and the resource
        // configuration.
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", restarted.getResources().getConfiguration().locale.getLanguage());
        assertTrue(restarted.isFinishing());
        // The restart targets NavigationDrawer again, and its texts come out in Hindi.
        Intent next = nextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        assertShown((NavigationDrawer) launch(next), "हमारे बारे में", "पार्टी के बारे में पढ़ें।", "अपनी पार्टी को जानें");
    }

    /** The drawer's item title and Home page text, and a screen's title once its item is tapped. */
    private static void assertShown(NavigationDrawer drawer, String aboutUs, String homeText, String partyTitle) {
        // Text is read from three sources: the navigation menu title, the Home page text through
        // DrawerTest.page, and the activity title after the party item is selected. That title is
        // read only after waitFor lets the selection take effect.
        Menu items = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        assertEquals(aboutUs, items.findItem(R.id.nav_about_us).getTitle().toString());
        assertTrue(DrawerTest.page(drawer).contains(homeText));
        items.performIdentifierAction(R.id.nav_know_your_party, 0);
        waitFor(() -> true);
        assertEquals(partyTitle, drawer.getTitle().toString());
    }

    /** First launch: Splash's language dialog (OK with no choice only shows the toast), then PermissionAccess. */
    private Activity firstLaunchChoosing(int language) {
        // Forces the first-run path, so the launcher screen shows its language dialog instead of
        // moving on.
        prefs.setFirstTimeUser(true);
        Activity splash = launch(launcher());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Kindly select a language.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(language);
        dialog.findViewById(R.id.ok).performClick();
        // Once a language is chosen, the splash finishes, and the intent it started must open
        // PermissionAccess rather than the drawer.
        assertTrue(splash.isFinishing());
        Activity permissions = launch(nextStartedActivity());
        assertTrue(permissions instanceof PermissionAccess);
        return permissions;
    }

    @Test
    public void firstLaunchAsksTheLanguageThenTheMissingPermissionsThenStartsAsUsual() {
        // Camera is granted up front, so the request below lists only the four still-missing
        // permissions. Its absence from that list shows granted ones are left out.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity permissions = firstLaunchChoosing(R.id.lan_hi);
        assertEquals("hi", prefs.getLocaleLanguage());
        assertEquals("hi", Locale.getDefault().getLanguage());
        permissions.findViewById(R.id.getStart).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // PermissionAccess requests with code 10, and the result below is fed back with the same
        // code.
        assertEquals(10, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // Robolectric records the system permission prompt as a started activity with this action.
        // Taking it off the queue here keeps it from being read as the next screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // The flag stays set until the permission result arrives.
        assertTrue(prefs.isFirstTimeUser());
        // All four answers are denied. The flag is still cleared and the screen finishes, so
        // denying does not block startup.
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permissions.onRequestPermissionsResult(10, request.requestedPermissions, denied);
        assertFalse(prefs.isFirstTimeUser());
        assertTrue(permissions.isFinishing());
        // Launching what PermissionAccess started leads on to the drawer, as in a normal start.
        launch(nextStartedActivity());
        assertEquals(NavigationDrawer.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchWithEveryPermissionGrantedGoesOnWithoutLooping() {
        // All five permissions are granted, so getStart has nothing to request. The null check
        // below shows no request is made and the screen does not loop back to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        Activity permissions = firstLaunchChoosing(R.id.lan_eng);
        assertEquals("en", prefs.getLocaleLanguage());
        permissions.findViewById(R.id.getStart).performClick();
        assertNull(shadowOf(permissions).getLastRequestedPermission());
        assertFalse(prefs.isFirstTimeUser());
        launch(nextStartedActivity());
        assertEquals(NavigationDrawer.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
