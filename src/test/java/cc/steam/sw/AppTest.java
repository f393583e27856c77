package cc.steam.sw;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.steam.sw.utils.http.HttpManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.SwServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement on 127.0.0.1 (one per test JVM, since
 * Constants reads its address once), fresh seed data before each test, and helpers that run the
 * app's background requests and main looper until the screen has settled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static SwServer server;
    /** The backend's port: 0 (a free one) until the first start, then kept, as Constants reads it once. */
    private static int port;

    @Before
    public void startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        restartServer();
    }

    /** Starts the backend on its port, also after a test stopped it to make requests fail. */
    protected static void restartServer() throws Exception {
        server = SwServer.start(port);
        port = Integer.parseInt(server.url().replaceAll(".*:", ""));
    }

    /** The fragments are single instances kept in statics: each test starts with new ones. */
    @Before
    public void resetFragments() throws Exception {
        File dir = new File("target/classes/cc/steam/sw/fragment");
        for (String name : dir.list()) {
            if (name.endsWith("Fragment.class") && !name.startsWith("Base")) {
                Class<?> c = Class.forName("cc.steam.sw.fragment." + name.replace(".class", ""));
                try {
                    Field f = c.getDeclaredField("fragment");
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // a fragment without a single instance
                }
            }
        }
    }

    /** Runs queued requests and main-looper work until nothing is left to do. */
    protected static void settle() {
        for (int i = 0; i < 8; i++) {
            try {
                HttpManager.getInstance().getHttpService().submit(new Runnable() {
                    public void run() {
                    }
                }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Advances the clock, settling the app's requests on the way. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 500) {
            settle();
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        settle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pass(100);
        }
    }

    /** Starts the launcher and passes the launch screen, the guide (first run) and the advert. */
    protected static SWMainActivity startApp() {
        return toHome(launch());
    }

    /** From the launch screen's end: the guide on a first run, then the advert's countdown. */
    protected static SWMainActivity toHome(SWMainActivity main) {
        if (!SWApplication.getInstance().getSharedPreference()) {
            ViewPager guide = (ViewPager) main.findViewById(R.id.viewpager_main);
            guide.setCurrentItem(2, false);
            pass(500);
            for (int i = 0; i < guide.getChildCount(); i++) {
                View button = guide.getChildAt(i).findViewById(R.id.btn_touch);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }
        }
        pass(11000);
        return main;
    }

    /** Starts the launcher and passes the launch screen's fade-in. */
    protected static SWMainActivity launch() {
        SWMainActivity main = Robolectric.buildActivity(SWMainActivity.class).setup().get();
        pass(3500);
        return main;
    }

    protected static <T> T shown(SWMainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((Fragment) f).isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        pass(1000);
    }
}
