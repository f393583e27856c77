/*
 * Checks the app's start and its main screen. A first run shows the splash and ends at home as a
 * visitor, and a run with the first-run flag already set opens at the advert. The bottom bar
 * switches tabs and opens the cart, and a long press on Home scans a code. Scan results are fed
 * back through Robolectric's receiveResult, so each outcome is checked without a camera.
 */
package cc.steam.sw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.fragment.AdvFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.SearchFragment;
import cc.steam.sw.fragment.SetFragment;
import cc.steam.sw.fragment.SplashFragment;
import cc.steam.sw.node.UserNode;

import com.example.hoo.MainActivity;
import com.zbar.scan.ScanCaptureAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void firstRunShowsGuideThenAdvertThenHomeAsVisitor() {
        SWMainActivity main = launch();
        assertNotNull(shown(main, SplashFragment.class));
        main = toHome(main);
        assertNotNull(shown(main, HomeFragment.class));
        assertTrue(main.isShow());
        // After the first run the stored flag is true. Setting it beforehand, as the next test
        // does, leads to the advert instead.
        assertTrue(SWApplication.getInstance().getSharedPreference());
        UserNode visitor = SWApplication.getInstance().getUserNode();
        // The visitor has an empty account, and the cart badge stays hidden.
        assertEquals("", visitor.getAccount());
        assertEquals(View.GONE, main.findViewById(R.id.tv_numbermain).getVisibility());
    }

    @Test
    public void laterRunGoesFromLaunchToAdvert() {
        SWApplication.getInstance().setSharedPreference(true);
        SWMainActivity main = launch();
        assertNotNull(shown(main, AdvFragment.class));
    }

    @Test
    public void bottomBarSwitchesTabsAndOpensCart() {
        SWMainActivity main = startApp();
        click(main, R.id.btnsearch);
        assertNotNull(shown(main, SearchFragment.class));
        click(main, R.id.btnsetting);
        assertNotNull(shown(main, SetFragment.class));
        click(main, R.id.btnhome);
        assertNotNull(shown(main, HomeFragment.class));
        click(main, R.id.fl_shopcar);
        assertEquals(ShopCarActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanOpensTheScannedThingOrSaysWhatWentWrong() {
        SWMainActivity main = startApp();
        // A long press on the Home button starts ScanCaptureAct for a result.
        main.findViewById(R.id.btnhome).performLongClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanCaptureAct.class.getName(), scan.intent.getComponent().getClassName());

        // A JSON result with tid "4" opens that thing's detail with detailid "4". Text that is not
        // such JSON gives the code-error toast, and a cancelled scan gives the scan-failed toast.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"tid\":\"4\"}"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivityViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("detailid"));

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not a code"));
        assertEquals("二维码错误!", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hooMainActivityShowsItsLine() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.color.encode_view)).getText().length() > 0);
    }
}
