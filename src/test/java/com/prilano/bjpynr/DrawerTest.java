/*
 * Drives the navigation drawer screen under Robolectric, both as a guest and as a registered
 * member. The tests check which drawer and toolbar items are visible, what each item loads into
 * the R.id.home WebView, the floating button's snackbar, the back-press sequence, and the
 * read-more links that open the party and MLA pages. A guest reaches the drawer by launching the
 * app's launcher activity and then launching whatever activity that one starts next. A member
 * reaches it through the inherited startAsMember. The package-visible page helper reads the HTML
 * last handed to an activity's R.id.home WebView, and other tests in the package can use it too.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DrawerTest extends AppHost {

    /**
     * Goes through the launcher activity first because the drawer is only reached as the activity
     * that the launcher starts next. The cast throws ClassCastException if that next activity is
     * anything other than NavigationDrawer.
     */
    private static NavigationDrawer startAsGuest() {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationDrawer drawer = (NavigationDrawer) launch(nextStartedActivity());
        // The always-true condition gives waitFor nothing to wait on, so the call is only used for
        // whatever it runs before its first check.
        waitFor(() -> true);
        return drawer;
    }

    /**
     * Searches the view tree depth first for a TextView whose text matches exactly, then returns
     * that view's isShown(). A hidden match returns false only for that branch, so the parent loop
     * keeps looking in its later children. For example, a hidden copy followed by a visible copy
     * of the same text still yields true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String page(Activity activity) {
        // Only content passed to loadDataWithBaseURL is visible here. A page loaded by URL would
        // not show up in this result.
        return shadowOf((WebView) activity.findViewById(R.id.home)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void guestSeesThePublicItemsAndTheLoginLink() {
        NavigationDrawer drawer = startAsGuest();
        Menu items = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        // Every public item must be visible to a guest.
        for (int id : new int[]{R.id.nav_home, R.id.nav_about_us, R.id.nav_know_your_party, R.id.nav_know_your_mla, R.id.nav_contact_us}) {
            assertTrue(items.findItem(id).isVisible());
        }
        // Member-only items stay hidden until someone logs in.
        for (int id : new int[]{R.id.nav_job_listed, R.id.nav_profile, R.id.nav_documents, R.id.nav_submit_complaint}) {
            assertFalse(items.findItem(id).isVisible());
        }
        Menu options = ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu();
        assertFalse(options.findItem(R.id.menu_logout).isVisible());
        assertFalse(options.findItem(R.id.menu_change_password).isVisible());
        assertTrue(options.findItem(R.id.menu_select_language).isVisible());
        // The header's name field is not shown to a guest. Its place is taken by the login/sign-up
        // link, which is tapped next.
        assertFalse(drawer.findViewById(R.id.name).isShown());
        drawer.findViewById(R.id.lognSignUp).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberSeesTheirItemsHeaderAvatarAndEachItemsScreen() throws Exception {
        String mobileNo = newMobileNo();
        // registerMember returns the new member's password, and startAsMember uses it to sign in.
        // The arguments give job category "0" and no CV bytes.
        NavigationDrawer drawer = startAsMember(mobileNo, registerMember(mobileNo, "Meera", "0", null));
        waitFor(() -> true);
        TextView name = drawer.findViewById(R.id.name), number = drawer.findViewById(R.id.number);
        // The header joins the registered first name with the surname "Tester".
        assertEquals("Meera Tester", name.getText().toString());
        assertEquals(mobileNo, number.getText().toString());
        assertFalse(drawer.findViewById(R.id.lognSignUp).isShown());
        Menu options = ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu();
        assertTrue(options.findItem(R.id.menu_logout).isVisible());
        assertTrue(options.findItem(R.id.menu_change_password).isVisible());
        // no image on the server: Glide loads the default image from serverPath
        ImageView avatar = drawer.findViewById(R.id.ImgDrawer);
        // The avatar counts as loaded once Glide has placed a BitmapDrawable in it. Before that it
        // may hold no drawable or a different kind.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        Menu items = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        // ids, titles and texts are parallel arrays indexed by i. texts[i] == 0 means the item's
        // page content is not checked. For example, i = 4 selects the about-us item, expects the
        // about_us title, and expects the page to contain know_your_mla_content.
        int[] ids = {R.id.nav_job_listed, R.id.nav_profile, R.id.nav_submit_complaint, R.id.nav_contact_us,
                R.id.nav_about_us, R.id.nav_know_your_party, R.id.nav_know_your_mla, R.id.nav_home};
        int[] titles = {R.string.candidate_list, R.string.user_profile, R.string.submit_complaint, R.string.contact_us,
                R.string.about_us, R.string.know_your_party, R.string.know_your_mla, R.string.app_name};
        int[] texts = {0, 0, 0, 0, R.string.know_your_mla_content, R.string.party_content13, R.string.mla_content15, R.string.know_your_party_content};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(items.findItem(ids[i]).isVisible());
            // performIdentifierAction runs the item's selection handling as a tap would.
            items.performIdentifierAction(ids[i], 0);
            // The step is done once no dialog exists or the latest one (a progress dialog) has
            // closed. Only then are the title and page final.
            waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(drawer.getString(titles[i]), drawer.getTitle().toString());
            if (texts[i] != 0) assertTrue(page(drawer).contains(drawer.getString(texts[i])));
        }
        // Documents is handled apart from the loop because it starts CustomerDocuments instead of
        // changing the drawer's title.
        items.performIdentifierAction(R.id.nav_documents, 0);
        assertEquals(CustomerDocuments.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabShowsItsSnackbarAndBackClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() {
        NavigationDrawer drawer = startAsGuest();
        drawer.findViewById(R.id.fab).performClick();
        // The snackbar is found by its text anywhere under the window's decor view, not by an id.
        waitFor(() -> shows(drawer.getWindow().getDecorView(), "Replace with your own action"));

        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open before the first back press.
        layout.openDrawer(Gravity.START, false);
        // With the drawer open, back should only start closing it.
        drawer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll(); // the next frame: the closing drawer settles
        waitFor(() -> !layout.isDrawerOpen(Gravity.START));
        // No toast appears, so closing the drawer did not count as the first of the two exit
        // presses.
        assertNull(ShadowToast.getTextOfLatestToast());

        drawer.onBackPressed();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms moves past the two-second window, so the next press counts as a new first
        // press and does not exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        drawer.onBackPressed();
        assertFalse(drawer.isFinishing());
        // This press comes straight after the previous one, inside the window, so the activity
        // finishes.
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void readMoreLinksOnHomeAndAboutUsOpenThePagesWhoseBackButtonClosesThem() {
        NavigationDrawer drawer = startAsGuest();
        String home = page(drawer);
        // The home page carries both the content text and the custom-scheme links that lead to the
        // detail pages.
        assertTrue(home.contains(drawer.getString(R.string.know_your_party_content)) && home.contains("party://first_activity"));
        assertTrue(home.contains(drawer.getString(R.string.know_your_mla_content)) && home.contains("mla://second_activity"));
        WebView homeView = drawer.findViewById(R.id.home);
        assertTrue(shadowOf(homeView).getWebViewClient().shouldOverrideUrlLoading(homeView, "party://first_activity"));
        Activity party = launch(nextStartedActivity());
        assertTrue(party instanceof KnowYourPartyActivity);
        assertTrue(page(party).contains(drawer.getString(R.string.party_content13)));
        // btnImage is the page's back button. Tapping it finishes the activity.
        party.findViewById(R.id.btnImage).performClick();
        assertTrue(party.isFinishing());

        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        waitFor(() -> true);
        // The WebView is looked up again after switching to about-us, so the client checked is the
        // one serving that page.
        WebView aboutView = drawer.findViewById(R.id.home);
        assertTrue(page(drawer).contains(drawer.getString(R.string.know_your_mla_content)));
        assertTrue(shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView, "mla://second_activity"));
        Activity mla = launch(nextStartedActivity());
        assertTrue(mla instanceof KnowYourMLAActivity);
        assertTrue(page(mla).contains(drawer.getString(R.string.mla_content15)));
        mla.findViewById(R.id.btnImage).performClick();
        assertTrue(mla.isFinishing());
        // any other link is left to the WebView and opens nothing
        assertFalse(shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView, "https://example.com/"));
        // The unhandled https link left no started activity behind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
