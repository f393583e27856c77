/*
 * Two static bitmap helpers: zoomBitmap rescales a bitmap to an exact size, and savePhotoToSDCard
 * writes a bitmap to a file as PNG.
 */
package cc.steam.sw.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling and saving.
 */
public class ImageTools {

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Sizes below 1 are raised to 1, because createScaledBitmap rejects zero or negative
        // sizes. For example, a request for 0×50 becomes 1×50.
        return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * Saves the bitmap as PNG to dir/fileName, creating dir if needed.
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String dir, String fileName) {
        new File(dir).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException is only printed. The caller gets no sign that the file was not
            // written.
            e.printStackTrace();
        }
    }
}
