/*
 * Tests the Contact Us enquiry dialog for a guest and for a member, the member's complaint list, a
 * late server answer after the list is gone, and the logout that follows a session ended
 * elsewhere. The dialog is found by its submit button, R.id.buttonEnquiry. Its category spinner is
 * filled asynchronously, so openContactUsEnquiry and addComplaint wait for an adapter before
 * select picks a position. After a submit, a closed dialog plus a toast mark the server's
 * acceptance. Tests that need server-side state reach the backend directly through ApiClient.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;

/** Issue 6: Contact Us enquiries (guest and member) and the member's complaints. */
public class EnquiryTest extends AppHost {

    @Test
    public void guestEnquiryShowsEachCheckThenIsSaved() {
        // Reaches the drawer as a guest the same way DrawerTest does: the launcher activity first,
        // then the activity it starts.
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NavigationDrawer drawer = (NavigationDrawer) launch(nextStartedActivity());
        Dialog dialog = openContactUsEnquiry(drawer);
        Spinner category = dialog.findViewById(R.id.messageCategory);
        // Four entries: a prompt at position 0, then three categories, with Suggestion at position
        // 2.
        assertEquals(4, category.getCount());
        assertEquals("Select Message Category", category.getItemAtPosition(0));
        assertEquals("Suggestion", category.getItemAtPosition(2));
        MaterialEditText name = dialog.findViewById(R.id.nameEnquiry), phone = dialog.findViewById(R.id.phoneEnquiry),
                email = dialog.findViewById(R.id.emailEnquiry), message = dialog.findViewById(R.id.messageEnquiry);
        TextView categoryError = dialog.findViewById(R.id.messageCategoryError);
        // For a guest the contact fields can be edited, unlike the member case below.
        assertTrue(name.isEnabled() && phone.isEnabled() && email.isEnabled());

        // An empty submit must flag every field at once, not stop at the first error. The category
        // error is a separate TextView because the spinner has no error display of its own.
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        assertEquals(drawer.getString(R.string.provide_first_name), String.valueOf(name.getError()));
        assertEquals(View.VISIBLE, categoryError.getVisibility());
        assertEquals(drawer.getString(R.string.select_messge_category), categoryError.getText().toString());
        assertEquals(drawer.getString(R.string.provide_mobile_no), String.valueOf(phone.getError()));
        assertEquals(drawer.getString(R.string.provide_email), String.valueOf(email.getError()));
        assertEquals(drawer.getString(R.string.write_your_messge), String.valueOf(message.getError()));

        // In the second pass, the name, category and message become valid and their errors clear.
        // The phone and email values are still rejected, so the dialog stays open.
        name.setText("Asha Verma");
        select(category, 2);
        phone.setText("5123456789");
        email.setText("asha@mail");
        message.setText("The street light near the school is broken.");
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        assertNull(name.getError());
        assertEquals(View.GONE, categoryError.getVisibility());
        assertEquals(drawer.getString(R.string.mobile_no_characters), String.valueOf(phone.getError()));
        assertEquals(drawer.getString(R.string.invalid_email), String.valueOf(email.getError()));
        assertNull(message.getError());
        assertTrue(dialog.isShowing());

        phone.setText("9123456789");
        // This address mixes case and uses a hyphen, a multi-part domain and a trailing space, and
        // it must be accepted.
        email.setText("Asha.Verma@Mail-2.Example.co.in ");
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        // The dialog closes only after the server accepts the enquiry, so the test waits for that
        // before reading the toast.
        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your enquiry has been received."));
    }

    @Test
    public void memberEnquiryIsFilledInAndLockedAndARefusalKeepsItOpen() throws Exception {
        String mobile = newMobileNo();
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Meena", "0", null));
        Dialog dialog = openContactUsEnquiry(drawer);
        MaterialEditText name = dialog.findViewById(R.id.nameEnquiry), phone = dialog.findViewById(R.id.phoneEnquiry),
                email = dialog.findViewById(R.id.emailEnquiry), message = dialog.findViewById(R.id.messageEnquiry);
        // For a member the fields are filled in from the logged-in profile and disabled. The email
        // follows the registration pattern of the lower-cased first name at example.com.
        assertEquals("Meena Tester", name.getText().toString());
        assertEquals(mobile, phone.getText().toString());
        assertEquals("meena@example.com", email.getText().toString());
        assertFalse(name.isEnabled() || phone.isEnabled() || email.isEnabled());

        select(dialog.findViewById(R.id.messageCategory), 3);
        // new char[501] holds 501 '\0' characters, and replace turns each one into 'x'. That gives
        // a message one character over the 500 limit.
        message.setText(new String(new char[501]).replace('\0', 'x'));
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        // The refusal arrives asynchronously, so the test waits for its toast and then checks that
        // the dialog is still open for editing.
        waitFor(() -> "Please keep the message within 500 characters.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        message.setText("When is the next ward meeting?");
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your enquiry has been received."));
    }

    @Test
    public void complaintListShowsTheMembersComplaintsAndAnAddedOneAfterRefresh() throws Exception {
        String mobile = newMobileNo();
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Ravi", "0", null));
        // The stored address uses mixed case, and each row below must show it exactly as stored.
        new PreferenceStore(drawer).setEmail("Ravi.T@Mail-2.Example.co.in"); // the address the member gave
        open(drawer, R.id.nav_submit_complaint);
        // The list loads behind a progress dialog, and the rows can only be counted once it has
        // closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list's progress dialog
        RecyclerView list = drawer.findViewById(R.id.loadboardListView);
        // A freshly registered member starts with no complaints.
        assertEquals(0, rows(list).size());

        // Spinner position 1 is Complaint and position 2 is Suggestion, which matches the expected
        // array below.
        addComplaint(drawer, 1, "The water supply is irregular.");
        addComplaint(drawer, 2, "Please add a bus stop near the school.");
        refresh(drawer);
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        // The posted date is compared in the same day-month-year pattern, using the default
        // locale.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        String[][] expected = {{"Complaint", "The water supply is irregular."}, {"Suggestion", "Please add a bus stop near the school."}};
        // Rows are expected in submission order: the first complaint added appears first.
        for (int i = 0; i < 2; i++) {
            View row = rows.get(i);
            assertTrue(text(row, R.id.id).matches("\\d+"));
            assertEquals("Ravi Tester", text(row, R.id.name));
            assertEquals("Ravi.T@Mail-2.Example.co.in", text(row, R.id.emailId));
            assertEquals(expected[i][0], text(row, R.id.category));
            assertEquals(today, text(row, R.id.postedDateTime));
            // Newly added complaints start as Pending.
            assertEquals("Pending", text(row, R.id.inquiryStatus));
            assertEquals(expected[i][1], text(row, R.id.message));
        }
    }

    @Test
    public void answerAfterTheComplaintListIsGoneIsDropped() throws Exception {
        String mobile = newMobileNo();
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Tara", "0", null));
        open(drawer, R.id.nav_submit_complaint);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list's progress dialog
        ((SwipeRefreshLayout.OnRefreshListener) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The test makes no assertions of its own. It passes as long as the inherited helper
        // completes without throwing.
        recreateBeforeTheAnswer(drawer);
    }

    @Test
    public void unauthorisedSessionGoesBackToSplash() throws Exception {
        String mobile = newMobileNo(), password = registerMember(mobile, "Sunil", "0", null);
        NavigationDrawer drawer = startAsMember(mobile, password);
        // The member logs in on another phone, which ends this session on the server.
        ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.authorisedUser,
                new RequestFactory().createLoginRequest(mobile, password, "", "", "com.prilano.bjpynr", "other phone")).execute();
        // Opening complaints makes an authorised request, which now fails. That sends the app to
        // Splash, shows the toast, resets the stored login (logged out, first-time user, empty
        // mobile number) and finishes the drawer.
        open(drawer, R.id.nav_submit_complaint);
        Intent next = nextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        PreferenceStore prefs = new PreferenceStore(drawer);
        assertFalse(prefs.getHasLoggedIn());
        assertTrue(prefs.isFirstTimeUser());
        assertEquals("", prefs.getMobileNo());
        assertTrue(drawer.isFinishing());
    }

    // ---- helpers

    private static void open(NavigationDrawer drawer, int item) {
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(item, 0);
        // idle() runs only work already posted to the main looper. Network answers arriving later
        // still need waitFor in the callers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Contact Us, taps Enquiry and waits for the categories. */
    private static Dialog openContactUsEnquiry(NavigationDrawer drawer) {
        open(drawer, R.id.nav_contact_us);
        drawer.findViewById(R.id.enquirybutton).performClick();
        // The categories load after the dialog appears, so the returned dialog is ready for
        // select.
        Dialog dialog = enquiryDialog();
        Spinner category = dialog.findViewById(R.id.messageCategory);
        waitFor(() -> category.getAdapter() != null);
        return dialog;
    }

    private static void addComplaint(NavigationDrawer drawer, int category, String message) {
        // The add button opens the same enquiry dialog layout, so enquiryDialog finds it by its
        // submit button.
        drawer.findViewById(R.id.btnAddComplaint).performClick();
        Dialog dialog = enquiryDialog();
        Spinner spinner = dialog.findViewById(R.id.messageCategory);
        waitFor(() -> spinner.getAdapter() != null);
        select(spinner, category);
        ((TextView) dialog.findViewById(R.id.messageEnquiry)).setText(message);
        dialog.findViewById(R.id.buttonEnquiry).performClick();
        // A closed dialog means the server accepted the complaint. Only then may the next
        // complaint or the refresh start.
        waitFor(() -> !dialog.isShowing());
    }

    /** Pulls the list down: the layout calls the listener the fragment registered. */
    private static void refresh(NavigationDrawer drawer) {
        Object fragment = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // This relies on onRefresh showing its progress dialog synchronously, so the latest dialog
        // is that one and not an older closed dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static Dialog enquiryDialog() {
        // Shown dialogs are scanned newest first, and the first one holding R.id.buttonEnquiry
        // wins. This skips progress dialogs shown after the enquiry dialog opened.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(R.id.buttonEnquiry) != null) return shown.get(i);
        throw new AssertionError("no enquiry dialog");
    }

    private static void select(Spinner spinner, int position) {
        // The spinner reports its selection through a posted callback, so the looper is idled for
        // the listener to run before the caller continues.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
