package org.jalratec.droidtesla.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;

/**
 * The open project as an image: a JPEG export and the PNG preview sent with an upload.
 */
public class UtilBitmap {

    /**
     * Writes "<name>.jpeg" in the app's folder and returns its path. An empty project throws.
     */
    public static String export(String name) throws IOException {
        Bitmap bitmap = TApp.getTApp().exportProjectToBitmap();
        if (bitmap == null)
            throw new IllegalStateException(Util.instance().getString(R.string.empty_project));
        File file = new File(Util.TESLA_DIR, name + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }

    /**
     * A PNG of the project; empty when the project has nothing to draw.
     */
    public static InputStream projectToStream() {
        Bitmap bitmap = TApp.getTApp().exportProjectToBitmap();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
