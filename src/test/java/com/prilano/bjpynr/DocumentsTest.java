/*
 * Tests of the member documents screen (CustomerDocuments): picking an image from the gallery or
 * the camera, uploading it, listing stored documents, downloading and deleting them, and the
 * permission paths through Dexter. The screen is built with an ActivityController because an
 * upload or a delete recreates the screen. documents.get() then returns the new instance, and the
 * helpers wait for that change together with loaded(). Each document type has a pick row, shown
 * while nothing is stored, and a stored row, shown otherwise, and assertStored checks both rows of
 * the pair. Test images are made in memory with ImageIO, and what the server stored is read back
 * the same way to check its format and size.
 */
package com.prilano.bjpynr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import app.complaint.PreferenceStore;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;

public class DocumentsTest extends AppHost {

    @Test
    public void galleryAndCameraPhotosAreCompressedUploadedAndListed() throws Exception {
        String mobile = newMobileNo();
        // A new member starts as logged in and opens the documents screen with its list loaded.
        ActivityController<CustomerDocuments> documents = openDocuments(mobile, registerMember(mobile, "Farah", "0", null));
        // Nothing is stored yet, so both types show their pick row.
        assertStored(documents.get(), false, R.id.pancardLL, R.id.viewPanCard);
        assertStored(documents.get(), false, R.id.drivingLicenceLL, R.id.viewDrivingLicence);

        // Driving Licence: Cancel in the chooser does nothing
        CustomerDocuments screen = documents.get();
        // The label opens the chooser, whose items openChooser has checked.
        AlertDialog chooser = openChooser(screen, R.id.showDrivingLicence);
        // Item 2 is Cancel: the chooser closes and no activity is started.
        shadowOf(chooser).clickOnItem(2);
        assertFalse(chooser.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Pan Card: a 3000x2000 PNG from the gallery, which asks for the media permission alone
        openChooser(screen, R.id.showPanCard);
        // Item 1 is "Choose from gallery".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerPermissions(true, android.Manifest.permission.READ_MEDIA_IMAGES);
        Intent pick = nextStartedActivity();
        // After the permission, the screen starts an ACTION_PICK intent for the gallery.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The image is registered in MediaStore as scan.png. After the result the label reads
        // PanCard.jpg, so the screen names the pick by the document type, not by the source file.
        Uri picked = galleryImage(screen, "scan.png", image(3000, 2000, "png"));
        // receiveResult delivers the gallery's answer to the screen for the pick intent it
        // started.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("PanCard.jpg", text(screen, R.id.showPanCard));
        // Picking for one type leaves the other type's label as it was.
        assertEquals("Choose File", text(screen, R.id.showDrivingLicence));

        // offline, Submit shows the offline prompt, whose retry uploads once the network is back
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        // The current network infos are kept so they can be put back after the offline step.
        NetworkInfo mobileData = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With neither mobile nor wifi info present, the device counts as offline.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A final copy of the screen for the lambda below, since screen is reassigned later.
        CustomerDocuments offline = screen;
        offline.findViewById(R.id.submitPanCard).performClick();
        // Waits until the latest dialog is the offline prompt, which has a header view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.header) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.internet_error), ((TextView) prompt.findViewById(R.id.header)).getText().toString());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileData);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The retry is tapped after the network is back, so this time the upload goes through.
        prompt.findViewById(R.id.dialog_ok).performClick();
        // A successful upload recreates the screen, so the wait needs a new instance whose loading
        // dialog has closed.
        waitFor(() -> documents.get() != offline && loaded());
        assertEquals("Pan Card uploaded.", ShadowToast.getTextOfLatestToast());
        screen = documents.get();
        assertStored(screen, true, R.id.pancardLL, R.id.viewPanCard);
        assertStored(screen, false, R.id.drivingLicenceLL, R.id.viewDrivingLicence);

        Thread.sleep(1000); // a user takes the next photo a while later; the app names uploads by the second
        // Driving Licence: a 1000x1600 photo from the camera, through the app's FileProvider
        openChooser(screen, R.id.showDrivingLicence);
        // Item 0 is "Take photo".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerPermissions(true, android.Manifest.permission.CAMERA); // the one the camera still lacks
        Intent capture = nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen passes the camera a Uri for the file the photo should be written to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri's authority is the app's FileProvider, and its path maps the sample_user root to
        // the file image.jpg.
        assertEquals("com.prilano.bjpynr.provider", output.getAuthority());
        assertEquals("/sample_user/image.jpg", output.getPath());
        // the camera app writes the photo where that Uri points (res/xml/provider_paths.xml)
        Files.write(new File(screen.getFilesDir(), "Sample User/path/image.jpg").toPath(), image(1000, 1600, "jpg"));
        // The camera answers with no data intent, so the screen has to read the photo from the
        // file it named.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // After the photo, the label shows the document type as the file name.
        assertEquals("Driving Licence.jpg", text(screen, R.id.showDrivingLicence));
        // Submit uploads, waits for the recreated screen and checks the toast. Both types are now
        // stored.
        screen = submit(documents, R.id.submitDrivingLicence, "Driving Licence uploaded.");
        assertStored(screen, true, R.id.pancardLL, R.id.viewPanCard);
        assertStored(screen, true, R.id.drivingLicenceLL, R.id.viewDrivingLicence);

        // what the server stored is a real JPEG, scaled down by the compressor
        assertJpeg(download(screen, R.id.downloadPanCard), 750, 500);
        // Both stored files are JPEG, and both were scaled with their aspect ratio kept: the
        // 3000x2000 image by a factor of four to 750x500, and the 1000x1600 image by a factor of
        // two to 500x800.
        assertJpeg(download(screen, R.id.downloadDrivingLicence), 500, 800);
    }

    @Test
    public void storedDocumentDownloadsAfterPermissionAndDeletesAfterConfirm() throws Exception {
        String mobile = newMobileNo();
        // This member's documents are stored through the API before the screen opens.
        NavigationDrawer drawer = startAsMember(mobile, registerMember(mobile, "Gita", "0", null));
        PreferenceStore session = new PreferenceStore(drawer);
        for (String type : new String[] {"Photo Id Proof", "Other"}) { // stored earlier, e.g. from another phone
            // The request carries the member's login id and last login time. The file name is DOC_
            // plus the login id plus the type without spaces, e.g. DOC_42_PhotoIdProof.jpg for
            // login id 42.
            JsonObject request = new RequestFactory().createDocumentUploadRequest(session.getLoginId(), session.getLastLoginTime(),
                    "~/Uploads/Documents/Customers/", type, "DOC_" + session.getLoginId() + "_" + type.replace(" ", "") + ".jpg");
            // NO_WRAP keeps the Base64 text on one line, without line breaks.
            request.addProperty("FileByteArray", Base64.encodeToString(image(40, 30, "jpg"), Base64.NO_WRAP));
            ApiClient.getApiClient().create(ApiService.class).postWithBody(ConfigForAPIURL.uploadFile, request).execute();
        }
        // The screen lists the two stored types and keeps the pick row for a type with nothing
        // stored.
        ActivityController<CustomerDocuments> documents = openDocuments(drawer);
        CustomerDocuments screen = documents.get();
        assertStored(screen, true, R.id.photoIdProofLL, R.id.viewPhotoIdProof);
        assertStored(screen, true, R.id.otherLL, R.id.viewOther);
        assertStored(screen, false, R.id.cinCopyLL, R.id.viewCINCopy);

        // download asks for the permission first
        screen.findViewById(R.id.downloadPhotoIdProof).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download is enqueued before the permission is answered.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Only the media permission is asked for a download.
        answerPermissions(true, android.Manifest.permission.READ_MEDIA_IMAGES);
        // The download URL is serverPath plus the stored folder without its "~/". So
        // "~/Uploads/Documents/Customers/" plus the file name becomes serverPath +
        // "Uploads/Documents/Customers/" plus the file name.
        assertEquals(ConfigForAPIURL.serverPath + "Uploads/Documents/Customers/DOC_" + session.getLoginId() + "_PhotoIdProof.jpg",
                shadowOf(lastRequest(downloads)).getUri().toString());

        // delete asks to confirm: No keeps it, Yes removes it on the server and the screen reloads
        screen.findViewById(R.id.deleteOther).performClick();
        // Delete opens a confirm dialog carrying the sure_to_delete text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sure_to_delete), ((TextView) confirm.findViewById(R.id.dialog_info)).getText().toString());
        // No closes the dialog and removes nothing.
        confirm.findViewById(R.id.btnNo).performClick();
        assertFalse(confirm.isShowing());
        screen.findViewById(R.id.deleteOther).performClick();
        // A second delete tap, answered Yes this time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The screen recreates after the delete. The new instance must be alive and loaded before
        // it is checked.
        waitFor(() -> documents.get() != screen && !documents.get().isFinishing() && loaded());
        assertEquals("Other deleted.", ShadowToast.getTextOfLatestToast());
        // Only the deleted type returns to its pick row. The other stored document is unchanged.
        assertStored(documents.get(), false, R.id.otherLL, R.id.viewOther);
        assertStored(documents.get(), true, R.id.photoIdProofLL, R.id.viewPhotoIdProof);
    }

    @Test
    public void submitWithoutImageAndRefusedPermission() throws Exception {
        String mobile = newMobileNo();
        ActivityController<CustomerDocuments> documents = openDocuments(mobile, registerMember(mobile, "Hema", "0", null));
        CustomerDocuments screen = documents.get();
        // Submit with nothing picked only shows the first_choose_file toast.
        screen.findViewById(R.id.submitCINCopy).performClick();
        assertEquals(screen.getString(R.string.first_choose_file), ShadowToast.getTextOfLatestToast());

        // the camera's permissions refused for good: the rationale dialog leads to the app's settings
        openChooser(screen, R.id.showCINCopy);
        // Take photo asks for both the media and the camera permission, as neither has been
        // granted yet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerPermissions(false, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // After the refusal, the screen shows a dialog titled need_permissions.
        assertEquals(screen.getString(R.string.need_permissions), shadowOf(rationale).getTitle().toString());
        // Its positive button opens the system's app details settings for this app's package.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.prilano.bjpynr", settings.getDataString());
    }

    private static ActivityController<CustomerDocuments> openDocuments(String mobile, String password) {
        // Starts as the member through Splash, then opens the documents screen from the drawer.
        return openDocuments(startAsMember(mobile, password));
    }

    /** Drawer → Documents, then waits for the list to load. */
    private static ActivityController<CustomerDocuments> openDocuments(NavigationDrawer drawer) {
        // One looper turn so the drawer's navigation menu is ready.
        waitFor(() -> true);
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        // The Documents item is shown to a logged-in member.
        assertTrue(menu.findItem(R.id.nav_documents).isVisible());
        menu.performIdentifierAction(R.id.nav_documents, 0);
        Intent next = nextStartedActivity();
        assertEquals(CustomerDocuments.class.getName(), next.getComponent().getClassName());
        // Built with buildActivity rather than launch so that the controller is kept and get()
        // follows every recreation.
        ActivityController<CustomerDocuments> documents = Robolectric.buildActivity(CustomerDocuments.class, next).setup();
        waitFor(DocumentsTest::loaded);
        return documents;
    }

    private static boolean loaded() {
        // True once a dialog has been shown and has closed again, such as the one shown while the
        // list loads. False while none was ever shown.
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static AlertDialog openChooser(CustomerDocuments screen, int label) {
        screen.findViewById(label).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's title and its three items in this order. The tests pick items by these
        // positions.
        assertEquals(screen.getString(R.string.add_photo), shadowOf(chooser).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Take photo", "Choose from gallery", "Cancel"}, shadowOf(chooser).getItems());
        return chooser;
    }

    /** Submit uploads the image; on success the screen recreates itself and reloads the list. */
    private static CustomerDocuments submit(ActivityController<CustomerDocuments> documents, int button, String message) {
        // The instance before the click, so the wait can tell when a recreated one replaces it.
        CustomerDocuments before = documents.get();
        before.findViewById(button).performClick();
        waitFor(() -> documents.get() != before && loaded());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        return documents.get();
    }

    /** The system's permission prompt that Dexter opens: the member allows or denies. */
    private static void answerPermissions(boolean allow, String... expected) {
        // Dexter asks for permissions from its own activity, so that activity is launched and its
        // request is answered here.
        Intent next = nextStartedActivity();
        assertEquals(DexterActivity.class.getName(), next.getComponent().getClassName());
        Activity prompt = launch(next);
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // Requested and expected permissions are compared as sets, so the order of the request
        // does not matter.
        assertEquals(new TreeSet<>(Arrays.asList(expected)), new TreeSet<>(Arrays.asList(asked.requestedPermissions)));
        Application app = RuntimeEnvironment.getApplication();
        // The grant is also recorded in the app's state, so later permission checks pass as well.
        if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[expected.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // One looper turn lets the screen react to the answer before the caller checks it.
        waitFor(() -> true);
    }

    /** Download enqueues the document's URL; the file is fetched as DownloadManager would. */
    private static byte[] download(CustomerDocuments screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The test fetches the enqueued URL itself and returns the bytes the server holds.
        try (InputStream in = new URL(shadowOf(lastRequest(downloads)).getUri().toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    private static DownloadManager.Request lastRequest(DownloadManager downloads) {
        DownloadManager.Request last = null;
        // Scans request ids 0 to 99 and keeps the highest one present, which is the most recent
        // enqueue. Ids from 100 up are not seen.
        for (long id = 0; id < 100; id++) if (shadowOf(downloads).getRequest(id) != null) last = shadowOf(downloads).getRequest(id);
        return last;
    }

    /** A photo the gallery holds (MediaStore). */
    private static Uri galleryImage(Context context, String name, byte[] content) {
        // The row is created with a display name and a fixed image/png type, whatever the content
        // is.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // registerInputStream makes openInputStream on this Uri return the given bytes.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    private static void assertJpeg(byte[] file, int width, int height) throws Exception {
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, file[0]);
        assertEquals((byte) 0xD8, file[1]);
        // The decoded size must match the size the compressor produced.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    private static byte[] image(int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A black image with one orange row at half height. For example, the row is y = 1000 for a
        // height of 2000.
        for (int x = 0; x < width; x++) image.setRGB(x, height / 2, Color.ORANGE.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // format names an ImageIO writer, here "png" or "jpg".
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void assertStored(CustomerDocuments screen, boolean stored, int pickRow, int storedRow) {
        // A stored document hides the pick row and shows the stored row. Nothing stored gives the
        // reverse.
        assertEquals(stored ? View.GONE : View.VISIBLE, screen.findViewById(pickRow).getVisibility());
        assertEquals(stored ? View.VISIBLE : View.GONE, screen.findViewById(storedRow).getVisibility());
    }

    private static String text(Activity screen, int id) {
        // Reads the text a view on the screen shows, such as a chooser label.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
