/*
 * Wraps universal-image-loader behind one shared instance. getInstance creates the wrapper lazily
 * and sets up the library's global ImageLoader whenever the current SWApplication differs from the
 * one it was last set up for. Each display method just picks a prebuilt DisplayImageOptions set
 * and hands the URL and the view to the library. The library loads the image off the UI thread and
 * then calls the chosen displayer. Two displayers change the bitmap first: one adds a faded mirror
 * underneath, and one rescales the picture uniformly.
 */
package cc.steam.sw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;

/**
 * Loads images from URLs off the UI thread (universal-image-loader) into views.
 */
public class AsyncImageLoader {
    private static AsyncImageLoader instance;
    /**
     * Remembers which application object the library was set up with. getInstance compares it by
     * identity.
     */
    private static SWApplication initedFor;
    /**
     * Every option set except advOptions starts from builder(), so those images are cached both in
     * memory and on disk.
     */
    private final DisplayImageOptions options = builder().build();
    private final DisplayImageOptions headOptions = builder().showImageOnLoading(R.drawable.headipc)
            .showImageForEmptyUri(R.drawable.headipc).showImageOnFail(R.drawable.headipc).build();
    private final DisplayImageOptions showOptions = builder().displayer(new FadeInBitmapDisplayer(300)).build();
    /**
     * Built without builder(), so adverts skip the memory cache and are cached on disk only.
     */
    private final DisplayImageOptions advOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300)).build();
    private final DisplayImageOptions reflectedOptions = builder().displayer(new BitmapDisplayer() {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Shows the composite from reflected, which is taller than the loaded bitmap, in place
            // of the bitmap itself.
            imageAware.setImageBitmap(reflected(bitmap));
        }
    }).build();

    /**
     * The loader, set up once for the running application.
     */
    public static synchronized AsyncImageLoader getInstance() {
        // The method is synchronized, so two threads cannot both create the wrapper or both run
        // the setup.
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        SWApplication app = SWApplication.getInstance();
        // When the application object changes, the old loader is destroyed first. Calling init on
        // an ImageLoader that is already set up does not replace its configuration.
        if (initedFor != app) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
            initedFor = app;
        }
        return instance;
    }

    /**
     * Returns a fresh builder on each call, so the option sets built from it share no builder
     * state.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public void displayImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * A user's head picture; the default head while loading or without one.
     */
    public void displayHeadImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, headOptions);
    }

    /**
     * The full-screen advert: faded in, kept on disk only.
     */
    public void displayAdvImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, advOptions);
    }

    public void displayImageShow(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, showOptions);
    }

    /**
     * The picture over its faded mirror image.
     */
    public void displayReflectedImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, reflectedOptions);
    }

    /**
     * The picture resized by scaleX in both directions.
     */
    public void displayReScaleImage(String url, ImageView view, final float scaleX) {
        // A new option set is built on every call because the displayer captures this call's
        // scaleX. For example, scaleX 0.5 on a 300×201 bitmap gives 150×101, since round(100.5) is
        // 101.
        ImageLoader.getInstance().displayImage(url, view, builder().displayer(new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                // max(1, …) keeps each side at least 1 pixel, because createScaledBitmap rejects
                // 0. For example, scaleX 0.001 on a 300-pixel width rounds to 0 and becomes 1.
                int width = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
                int height = Math.max(1, Math.round(bitmap.getHeight() * scaleX));
                imageAware.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
            }
        }).build());
    }

    private static Bitmap reflected(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // With fewer than 2 rows, the half-height mirror would have 0 rows, which createBitmap
        // rejects, so the source is returned unchanged.
        if (height < 2) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // Takes height/2 rows starting at row height/2 and flips them vertically. For example, a
        // height of 101 uses rows 50 to 99 and gives a 50-row mirror.
        Bitmap mirror = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false);
        // The output is the original height plus the mirror's height, for example 101 + 50 = 151.
        Bitmap out = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        // The mirror is drawn directly under the original, starting at y = height.
        canvas.drawBitmap(mirror, 0, height, null);
        Paint paint = new Paint();
        // Only the gradient's alpha matters. DST_IN keeps the pixels already drawn, scaled by this
        // alpha, so the mirror fades from 0x70 at the join to fully clear at the bottom.
        paint.setShader(new LinearGradient(0, height, 0, out.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Only the mirror band is painted, so the original picture keeps its full opacity.
        canvas.drawRect(0, height, width, out.getHeight(), paint);
        return out;
    }
}
