package app.complaint;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Turns a picked document Uri into a readable file path: the content is copied into the cache
 * directory under its display name (see FileUtils2), so the path keeps the name and extension.
 * Returns null if the content cannot be read.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        try {
            return FileUtils2.getFileFromUri(context, uri).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
