package cc.steam.sw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

/**
 * Bitmap reading.
 */
public class BitmapUtils {

    /**
     * Decodes a drawable resource with 2 bytes a pixel to spare memory.
     */
    public static Bitmap ReadBitMap(Fragment fragment, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(fragment.getResources(), resId, opt);
    }
}
