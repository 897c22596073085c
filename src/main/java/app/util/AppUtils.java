/*
 * Static helpers for an Android app. They cover regex strings for form input, document type
 * labels, a connectivity check, queuing a download through DownloadManager, encoding a Bitmap as
 * JPEG, and resetting preferences before relaunching Splash. The fields are public, static and not
 * final, so any code can reassign them. No method keeps state between calls.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;

import com.prilano.bjpynr.Splash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.complaint.PreferenceStore;

public abstract class AppUtils {

    public static String UPLOAD_BASE_PATH = "~/Uploads/Documents/Customers/";
    public static String PAN_CARD_TYPE = "Pan Card";
    public static String SERVICE_TAX_TYPE = "ServiceTax";
    public static String DRIVING_LICENCE_TYPE = "Driving Licence";
    public static String INVOICE_COPY_TYPE = "Invoice Copy";
    public static String FIRM_ADDRESS_PROOF_TYPE = "Firm Address Proof";
    public static String PHOTO_ID_PROOF_TYPE = "Photo Id Proof";
    public static String CIN_COPY_TYPE = "CIN Copy";
    public static String OTHER_TYPE = "Other";


    public static String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.pattern();
    /**
     * Ten digits, the first from 6 to 9. There is only a start anchor, so find() also accepts
     * longer strings, while String.matches needs exactly ten digits.
     */
    public static String MOBILE_PATTERN = "^[6-9][0-9]{9}";
    /**
     * A zero followed by four digits from 1 to 9. "01234" matches as a whole string; "01034" does
     * not.
     */
    public static String SHORT_CODE_PATTERN = "^[0][1-9]{4}";
    /**
     * Six digits, anchored only at the start.
     */
    public static String PIN_CODE_PATTERN = "^[0-9]{6}";
    /**
     * The scheme is optional and limited to http, https, ftp or smtp. The host is lowercase
     * letters or digits, one dot and a lowercase suffix. So "example.com/a/b/" matches, but
     * "a.b.example.com" does not.
     */
    public static String URL_PATTERN = "^((https?|ftp|smtp):\\/\\/)?(www.)?[a-z0-9]+\\.[a-z]+(\\/[a-zA-Z0-9#]+\\/?)*$";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only Wi-Fi or mobile count as connected. If the system has no info for a type,
        // getNetworkInfo returns null and that type is skipped.
        return (networkInfoWIFI != null && networkInfoWIFI.isConnected()) ||
                (networkInfoMobile != null && networkInfoMobile.isConnected());
    }

    public static void downloadFile(Activity context, String url, String type) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // The name ends in milliseconds, so e.g. 7.250 seconds at 12:30 gives "...123007250".
        final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmssSSS", Locale.ENGLISH);
        String generatedFileName = format.format(new Date());
        // The extension is taken from the last dot of the URL's file name, dot included; a name
        // with no dot gives none. Query and fragment are not part of the name.
        String lastSegment = String.valueOf(uri.getLastPathSegment());
        // String.valueOf turns a null segment into "null", which has no dot, so the file gets no
        // extension. For example, "report.v2.pdf" gives ".pdf".
        String extension = lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : ""; //get file extension
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Aarogya Path");
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // Files land under Downloads in a folder per document type, named by the current time.
        String fileName = "Example Office" + File.separator + type + File.separator + generatedFileName + extension;
        // The path is relative to the public Downloads directory, so each type gets its own
        // subfolder there.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns an id, which is ignored here. The system service does the download
        // asynchronously.
        downloadManager.enqueue(request);
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static void restartToSplash(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // Everything stored is cleared first, then the first-time flag is set again, so Splash
        // starts as for a new user.
        preferenceStore.clear();
        preferenceStore.setFirstTimeUser(Boolean.TRUE);
        context.startActivity(new Intent(context, Splash.class));
    }
}
