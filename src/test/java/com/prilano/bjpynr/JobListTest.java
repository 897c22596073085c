/*
 * Tests the candidate list reached through the job-listed drawer item: row contents,
 * pull-to-refresh, the category filter, CV download behind the media permission, dialling a
 * candidate, and a late answer after the list is gone. Three candidates are registered once per
 * JVM and held in static fields. Each test then signs in as the first candidate through
 * openJobList, which returns only once the third candidate's row is listed. Rows are matched by
 * name because the backend keeps members registered by other tests, and row fails if a name is
 * listed twice. Downloads are checked through ShadowDownloadManager.
 */
package com.prilano.bjpynr;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import app.network.ApiClient;
import app.util.AppUtils;
import app.network.ApiService;
import app.network.RequestFactory;
import standin.Backend;

/** Issue 7: the candidate list, its filter, CV download and call. */
public class JobListTest extends AppHost {
    /**
     * ISO_8859_1 maps each of these characters to one byte. The later comparison is therefore
     * against exactly these bytes.
     */
    private static final byte[] KAVYA_CV = "%PDF-1.4 Kavya, driver, 8 years".getBytes(ISO_8859_1);
    /** Registered once per JVM (the backend keeps members): Kavya (Driver), Tarun (Teacher), Nisha (Driver, blanks). */
    private static String kavya, kavyaPassword, tarun;

    private static NavigationDrawer openJobList() throws IOException {
        // A null kavya means no candidates have been registered yet in this JVM.
        if (kavya == null) {
            // kavya is assigned the new number before registerMember runs, and the returned
            // password is kept for signing in.
            kavyaPassword = registerMember(kavya = newMobileNo(), "Kavya", "1", KAVYA_CV);
            registerMember(tarun = newMobileNo(), "Tarun", "2", "%PDF-1.4 Tarun".getBytes(ISO_8859_1));
            registerWithBlanks(newMobileNo(), "Nisha", "1");
        }
        NavigationDrawer drawer = startAsMember(kavya, kavyaPassword);
        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_job_listed, 0);
        // Both the list view and its adapter must exist before rows can be read.
        waitFor(() -> drawer.findViewById(R.id.loadboardListView) != null
                && ((RecyclerView) drawer.findViewById(R.id.loadboardListView)).getAdapter() != null);
        if (row(drawer, "Nisha Tester") == null) {
            // The fragment's list is static and its posted clear may land after the first answer,
            // leaving the list empty; a user then pulls to refresh.
            ((SwipeRefreshLayout.OnRefreshListener) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        }
        // The third candidate is registered last, so seeing that row is taken as the list being
        // loaded.
        waitFor(() -> row(drawer, "Nisha Tester") != null);
        return drawer;
    }

    @Test
    public void listShowsTheCandidatesAndRefreshReloadsIt() throws Exception {
        NavigationDrawer drawer = openJobList();
        assertRow(row(drawer, "Kavya Tester"), "B.Com", "Prize", "Driver", "Hill Town");
        assertRow(row(drawer, "Tarun Tester"), "B.Com", "Prize", "Teacher", "Hill Town");
        // The candidate with blanks shows "NA" for qualification and achievement.
        assertRow(row(drawer, "Nisha Tester"), "NA", "NA", "Driver", "Port Town");
        // noCount is hidden whenever the list has rows.
        assertEquals(View.GONE, drawer.findViewById(R.id.noCount).getVisibility());

        // This candidate is registered after the list has loaded, so only the refresh can bring
        // the row in. Category "3" is shown as Accountant.
        registerMember(newMobileNo(), "Irfan", "3", "%PDF-1.4 Irfan".getBytes(ISO_8859_1));
        ((SwipeRefreshLayout.OnRefreshListener) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        waitFor(() -> row(drawer, "Irfan Tester") != null);
        assertRow(row(drawer, "Irfan Tester"), "B.Com", "Prize", "Accountant", "Hill Town");
        assertTrue(row(drawer, "Kavya Tester") != null);
    }

    @Test
    public void filterSearchesOneCategoryAndClearListsAllAgain() throws Exception {
        NavigationDrawer drawer = openJobList();
        Dialog filter = filter(drawer, 2);
        Spinner categories = filter.findViewById(R.id.job_category_spinner);
        // Five entries: a prompt at position 0 and four categories. Position 2 is Teacher and
        // position 4 is Electrician.
        assertEquals(5, categories.getCount());
        assertEquals("Select Job Category", categories.getItemAtPosition(0));
        assertEquals("Teacher", categories.getItemAtPosition(2));
        filter.findViewById(R.id.btnSearch).performClick();
        // The dialog closes at once on Search, while the filtered rows arrive later.
        assertFalse(filter.isShowing());
        waitFor(() -> row(drawer, "Tarun Tester") != null);
        assertTrue(row(drawer, "Kavya Tester") == null && row(drawer, "Nisha Tester") == null);
        // Every remaining row must belong to the chosen category, including rows from other tests'
        // candidates.
        for (View row : rows(drawer)) assertEquals("Teacher", text(row, R.id.job_cat));

        filter(drawer, 4).findViewById(R.id.btnSearch).performClick(); // Electrician: no test registers one
        // An empty result shows noCount and leaves no rows.
        waitFor(() -> drawer.findViewById(R.id.noCount).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(drawer).size());

        // Clear lists all candidates again, even though a category was selected.
        filter(drawer, 2).findViewById(R.id.btnClear).performClick();
        waitFor(() -> row(drawer, "Kavya Tester") != null);
        assertTrue(row(drawer, "Tarun Tester") != null && row(drawer, "Nisha Tester") != null);
        assertEquals(View.GONE, drawer.findViewById(R.id.noCount).getVisibility());
    }

    @Test
    public void downloadCvAsksForMediaPermissionThenEnqueuesTheCvUrl() throws Exception {
        NavigationDrawer drawer = openJobList();
        DownloadManager downloads = drawer.getSystemService(DownloadManager.class);

        // Denied for good: the settings dialog, whose button opens this app's settings.
        askPermission(drawer, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawer.getString(R.string.need_permissions), shadowOf(settings).getTitle().toString());
        // The positive button opens this app's details page in system settings through a package:
        // URI.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.prilano.bjpynr", next.getDataString());
        // A denial must not enqueue any download.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Granted: the CV's URL is enqueued (folder "Document"), and it serves Kavya's CV.
        askPermission(drawer, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(0));
        String url = download.getUri().toString();
        // Only the dots in serverPath are escaped, so the pattern assumes serverPath contains no
        // other regex metacharacters. The CV file name is CV_ followed by digits and .pdf.
        assertTrue(url, url.matches(ConfigForAPIURL.serverPath.replace(".", "\\.") + "Uploads/CV/CV_\\d+\\.pdf"));
        assertTrue(download.getDestination().getPath().contains("/Example Office/Document/"));
        // Fetching the enqueued URL directly proves the server stores and serves the uploaded CV
        // byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(KAVYA_CV, in.readAllBytes());
        }

        // Already granted: no request, straight to the download, into the same folder.
        row(drawer, "Kavya Tester").findViewById(R.id.Btn_download_cv).performClick();
        // With the permission granted in askPermission, this tap skips the permission screen and
        // enqueues a second request for the same URL.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        download = shadowOf(shadowOf(downloads).getRequest(1));
        assertEquals(url, download.getUri().toString());
        // The saved file name is 17 digits followed by the URL's .pdf extension.
        assertTrue(download.getDestination().getPath().matches(".*/Example Office/Document/\\d{17}\\.pdf"));

        // a file whose name has no extension is saved under the time alone
        AppUtils.downloadFile(drawer, ConfigForAPIURL.serverPath + "Uploads/CV/CV_7", "Document");
        // With no extension in the URL, the name is the 17 digits alone.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(2)).getDestination().getPath().matches(".*/Example Office/Document/\\d{17}"));
    }

    @Test
    public void answerAfterTheListIsGoneIsDropped() throws Exception {
        NavigationDrawer drawer = openJobList();
        ((SwipeRefreshLayout.OnRefreshListener) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // Like the complaint-list case, the test passes as long as the inherited helper completes
        // without throwing.
        recreateBeforeTheAnswer(drawer);
    }

    @Test
    public void callNowOpensTheDiallerWithTheCandidatesNumber() throws Exception {
        NavigationDrawer drawer = openJobList();
        row(drawer, "Tarun Tester").findViewById(R.id.btnCallNow).performClick();
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialler receives the candidate's stored mobile number with +91 placed in front.
        assertEquals("tel:+91" + tarun, dial.getDataString());
    }

    // ---- helpers

    /** Taps Kavya's "Download CV"; Dexter's screen asks for the media permission and gets the answer. */
    private static void askPermission(NavigationDrawer drawer, int answer) {
        row(drawer, "Kavya Tester").findViewById(R.id.Btn_download_cv).performClick();
        // With the permission not yet granted, the download tap starts the permission library's
        // activity instead of downloading.
        Intent dexter = nextStartedActivity();
        // A non-null resolve shows the manifest declares that activity. Launching it would fail
        // otherwise.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(dexter, 0)); // declared
        Activity permissionScreen = launch(dexter);
        ShadowActivity.PermissionsRequest asked = shadowOf(permissionScreen).getLastRequestedPermission();
        // Exactly one permission is requested: READ_MEDIA_IMAGES.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // The grant is recorded in the application before the result is delivered. Later
        // permission checks, such as the already-granted path, then see it.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        permissionScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer});
        // Idling runs the work posted in response to the result: the enqueued download or the
        // settings dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the filter dialog and picks a category once they have loaded. */
    private static Dialog filter(NavigationDrawer drawer, int position) {
        drawer.findViewById(R.id.fab_filter).performClick();
        // This assumes the latest dialog is the filter, which holds right after the tap.
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner categories = filter.findViewById(R.id.job_category_spinner);
        waitFor(() -> categories.getAdapter() != null);
        // The selection is set before returning, so callers only need to press Search or Clear.
        categories.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }

    private static void assertRow(View row, String qualification, String achievement, String category, String city) {
        assertEquals(qualification, text(row, R.id.qualificationTxtVw));
        assertEquals(achievement, text(row, R.id.achievementTxtvw));
        assertEquals(category, text(row, R.id.job_cat));
        assertEquals(city, text(row, R.id.cityTxtvw));
    }

    /** The row showing this name (other tests' candidates may be listed too), or null. */
    private static View row(NavigationDrawer drawer, String name) {
        View found = null;
        for (View row : rows(drawer)) {
            // Rows for other names are skipped. A second row with the same name fails the
            // assertion below instead of being returned.
            if (!text(row, R.id.name).equals(name)) continue;
            assertTrue("listed twice: " + name, found == null);
            found = row;
        }
        // null means no row shows the name, which callers use both for waiting and for asserting
        // absence.
        return found;
    }

    private static List<View> rows(NavigationDrawer drawer) {
        return rows((RecyclerView) drawer.findViewById(R.id.loadboardListView));
    }

    /** A candidate who left qualification and achievement empty, in another city (Port Town). */
    private static void registerWithBlanks(String mobileNo, String firstName, String jobCategoryId) throws IOException {
        // The arguments follow RequestFactory's parameter order. The empty strings leave fields
        // blank, which the list then shows as NA.
        JsonObject request = new RequestFactory().createRegistrationRequest(firstName, "Tester", mobileNo,
                firstName.toLowerCase() + "@example.com", "4 Harbour Road", "", "2111", "", "1", "", "", "", "", "",
                "", "", 1, "", "", 0, "", jobCategoryId, "", 1, "7 9 1995", 0, "", "", "", "");
        // The CV is added to the request as a Base64 "Filename" property after the request is
        // built.
        request.addProperty("Filename", Base64.encodeToString("%PDF-1.4 Nisha".getBytes(ISO_8859_1), Base64.DEFAULT));
        // The registration is posted synchronously, outside the app's screens.
        ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.userRegistrationInBJPYNR, request).execute();
        // A recorded password for the number shows the backend accepted the registration.
        assertTrue(Backend.lastPassword(mobileNo) != null);
    }
}
