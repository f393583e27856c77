/*
 * Runs the app from launch and saves a PNG of each screen reached, under target/screens. It covers
 * the first run's guide, its last page, the advert and home, then a second launch after
 * resetFragments() with its advert and home. Native graphics mode is what makes draw() produce
 * real pixels.
 */
package cc.steam.sw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the README runs it (mvn -B -q test -Dtest=StartApp): the app from its launcher,
 * first run and a later run, each screen the user passes written as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    private final File dir = new File("target/screens").getAbsoluteFile();
    /**
     * Counts the shots and gives each file name a running prefix, e.g. 01-guide.png, then
     * 02-guide-last.png.
     */
    private int n;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        System.out.println("Screens of the start: " + dir);
        SWMainActivity main = launch();
        shot(main, "guide");
        ViewPager guide = (ViewPager) main.findViewById(R.id.viewpager_main);
        guide.setCurrentItem(2, false);
        pass(500);
        shot(main, "guide-last");
        // Taps the btn_touch of any guide page where it is visible, before the advert shot.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.btn_touch);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        pass(2000);
        shot(main, "advert");
        pass(10000);
        shot(main, "home");

        resetFragments();
        main = launch();
        shot(main, "again-advert");
        pass(11000);
        shot(main, "again-home");
    }

    private void shot(SWMainActivity main, String name) throws Exception {
        View v = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size. Quality 100 is ignored for PNG, which is
        // lossless.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File(dir, String.format("%02d-%s.png", ++n, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(f);
    }
}
