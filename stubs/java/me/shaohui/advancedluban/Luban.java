// Stand-in for AdvancedLuban 1.3.x's Luban (me.shaohui.advancedluban, not served here): only the
// members CustomerDocuments uses. It really compresses: the image is decoded scaled down so that its
// longer side is at most 1280 px (third gear), re-encoded as JPEG in the cache dir, synchronously.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    public static final int THIRD_GEAR = 3;

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final File file;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** Only the third gear exists in this stand-in, and it is the one always used. */
    public Luban putGear(int gear) {
        return this;
    }

    public void launch(OnCompressListener listener) {
        listener.onStart();
        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longer / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IOException("Not a readable image: " + file);
            }
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            }
            bitmap.recycle();
        } catch (IOException | RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(out);
    }
}
