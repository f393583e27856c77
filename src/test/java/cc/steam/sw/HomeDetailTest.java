/*
 * Exercises the home feed and a thing's detail under Robolectric against the test server, with the
 * detail both zoomed into the main screen's detail_view container and opened as
 * DetailActivityViewActivity. Tests set up state before startApp, such as the interest labels in
 * shared preferences or a stopped server, then tap views, pass time and check both the screen and
 * the server's own view. Server state is read back through its HTTP APIs (the user's things and
 * cart) and, for shares, straight from a private SwServer field by reflection. Some state survives
 * between tests as statics, which is why one test resets DetailActivityView.width and several
 * pause the Choreographer before a cart animation.
 */
package cc.steam.sw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import cc.steam.sw.activity.DetailActivityView;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.MaterialActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.activity.WebViewActivity;
import cc.steam.sw.adapter.ThingAdapter;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.SearchLabelListFragment;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.http.HttpManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.SwServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, a thing's detail (in place and as a screen), cart, collect, praise, share, materials, origin, video. */
public class HomeDetailTest extends AppTest {

    /**
     * Interests 1, 2 and 3: paging through the feed, the no-more state, a pull-down refresh that
     * picks up server changes, a failed load-more and a recycled row.
     */
    @Test
    public void homeFeedShowsInterestThingsPagesAndRefreshes() throws Exception {
        // Set before startApp so the feed asks for these labels.
        interests("1,2,3");
        SWMainActivity main = startApp();
        ListView list = list(main);
        assertEquals(15 + 2, list.getCount()); // a header and a footer around the first page
        // The footer is built through the adapter; clicking it loads the next page, here three
        // more things for 18 in all.
        View more = list.getAdapter().getView(list.getCount() - 1, null, list);
        more.performClick();
        pass(1000);
        assertEquals(18 + 2, list.getCount());
        for (int i = 1; i <= 18; i++) {
            // Each thing's comma-separated labels must hold a 1, 2 or 3 as a whole element; for
            // example "5,1,7" matches and "12" does not.
            assertTrue(((ThingNode) list.getItemAtPosition(i)).getLabel().matches("(.*,)?[123](,.*)?"));
        }
        more.performClick();
        pass(1000);
        // With nothing left the count stays at 20 and the footer reads as the end of the list.
        assertEquals(20, list.getCount());
        assertEquals("没有更多了", ((TextView) more).getText());
        TextView badge = main.getShopCarNumberView();
        // The visitor's cart is empty so far, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // Meanwhile the visitor's cart and another user's praise change on the server.
        get("/shopcart/saveApi/20/" + uid());
        get("/praise/saveApi/20/0/2");
        // Row 1's praise is read before the refresh so the reloaded row can be checked for exactly
        // one more.
        int praise = Integer.parseInt(text(row(list, 1), R.id.praise));
        pullDown(list);
        // A refresh goes back to the first page and resets the footer's label; the badge now shows
        // the one cart item added on the server.
        assertEquals(17, list.getCount());
        assertEquals("查看更多", ((TextView) more).getText());
        assertEquals("" + (praise + 1), text(row(list, 1), R.id.praise));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // A load-more that fails ends, and the next one asks for the same page.
        server.stop();
        more.performClick();
        pass(1000);
        // The failed request puts the footer back to its load-more label, and after the restart
        // the same page comes, so the count is 20 again.
        assertEquals("查看更多", ((TextView) more).getText());
        restartServer();
        more.performClick();
        pass(1000);
        assertEquals(18 + 2, list.getCount());

        // A recycled row bound to a thing without an age shows none.
        ThingAdapter things = (ThingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View recycled = things.getView(0, null, list);
        things.getItem(1).setAge("");
        // Binding item 1 into item 0's view must clear the age text instead of keeping the old
        // one.
        assertEquals("", text(things.getView(1, recycled, list), R.id.tv_age));
    }

    /**
     * Detail of row 9 in place: title, step counter, labels, prices, tags, read mark, step dots,
     * materials, origin page and closing; then the same from search results.
     */
    @Test
    public void detailZoomsInWithStepsTagsLabelsPriceAndZoomsOut() throws Exception {
        interests("1");
        SWMainActivity main = startApp();
        View detail = open(main, 9);
        // isShow is false while the detail is open and true again once it has closed.
        assertFalse(main.isShow());
        assertEquals("纸杯电话", text(detail, R.id.txt_title));
        // The step counter is two views, the current step and the total.
        assertEquals("1/4", text(detail, R.id.txt_postionstart) + "/" + text(detail, R.id.txt_postion));
        ViewGroup chips = (ViewGroup) detail.findViewById(R.id.labelview);
        assertEquals("手工", text(chips.getChildAt(0), R.id.txt_label));
        assertEquals("科学", text(chips.getChildAt(1), R.id.txt_label));
        assertEquals("¥19.90", text(detail, R.id.tv_discounthou));
        TextView old = (TextView) detail.findViewById(R.id.tv_discountqian);
        assertEquals("¥29.90", old.getText().toString());
        // The old price is struck through with the paint flag.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("10", text(detail, R.id.tv_yishou));
        assertEquals("2", text(detail, R.id.txt_comnum));
        ViewGroup tags = (ViewGroup) detail.findViewById(R.id.image_layout);
        assertEquals("吸管火箭25.0元", text(tags.getChildAt(0), R.id.tag_text) + text(tags.getChildAt(0), R.id.text_prtice));
        assertEquals("材料包", text(tags.getChildAt(1), R.id.tag_text));
        assertPlacedAtCorner(tags.getChildAt(0));
        // Opening the detail marks it read for this user, as the list API shows.
        assertEquals(1, thing(1, "1").getInt("isReading"));

        ViewPagerLayout steps = (ViewPagerLayout) detail.findViewById(R.id.picview);
        // After moving to step 2 the first dot shows the first drawable and the second dot the
        // second, so the current step's dot takes the second one; picview's first child holds the
        // pager and then the dots.
        steps.SetDotInfo(R.drawable.addresssetenor, R.drawable.addresssetepre);
        page(detail, 1);
        assertEquals("把棉线穿过小孔打结", text(detail, R.id.tx_depict));
        assertEquals("2", text(detail, R.id.txt_postionstart));
        ViewGroup dots = (ViewGroup) ((ViewGroup) steps.getChildAt(0)).getChildAt(1);
        assertEquals(R.drawable.addresssetenor, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.addresssetepre, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // The materials button starts MaterialActivity with the thing's id, and its list shows two
        // rows of name and quantity.
        detail.findViewById(R.id.btnmaterial).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals("1", in.getStringExtra("tid"));
        Activity materials = Robolectric.buildActivity(MaterialActivity.class, in).setup().get();
        pass(1000);
        ListView rows = (ListView) materials.findViewById(R.id.listview);
        assertEquals("纸杯2个", text(rows.getChildAt(0), R.id.txt_material) + text(rows.getChildAt(0), R.id.txt_quantity));
        assertEquals(2, rows.getCount());

        // Index 4 is the page after the four steps: there the step text area hides and the origin
        // link starts WebViewActivity with a url and a title.
        ViewPager pager = page(detail, 4);
        assertEquals(View.GONE, detail.findViewById(R.id.xqview).getVisibility());
        pager.findViewById(R.id.txt_origintwo).performClick();
        in = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("https://example.com/origin/1", in.getStringExtra("url"));
        assertEquals("蒸汽车间", in.getStringExtra("title"));

        back(main);
        // Closing the detail empties its container.
        assertEquals(0, ((ViewGroup) detail).getChildCount());
        assertTrue(main.isShow());

        // The same detail zooms in from the search results, and its close button zooms out.
        click(main, R.id.btnsearch);
        // The first label choice in search shows SearchLabelListFragment, whose row 1 zooms its
        // detail into the results' own detail_view; its btnsetting closes it again.
        click(main, R.id.ll_chooseone);
        View results = shown(main, SearchLabelListFragment.class).getView();
        ListView found = (ListView) results.findViewById(R.id.list);
        found.performItemClick(found.getChildAt(1), 1, 1);
        pass(2000);
        detail = results.findViewById(R.id.detail_view);
        assertEquals(((ThingNode) found.getItemAtPosition(1)).getTitle(), text(detail, R.id.txt_title));
        detail.findViewById(R.id.btnsetting).performClick();
        pass(1000);
        assertEquals(0, ((ViewGroup) detail).getChildCount());
        assertTrue(main.isShow());
    }

    /**
     * The detail screen opened from a QR scan result, adding to the cart there, and opened from a
     * cart row.
     */
    @Test
    public void detailScreenOpensFromQrScanAndCartRow() throws Exception {
        SWMainActivity main = startApp();
        DetailActivityView.width = 0; // the in-place view's sizes are statics left by earlier tests
        // A long press on home starts the scanner; a result whose SCAN_RESULT is JSON with a tid
        // leads to the detail screen with that id as detailid.
        main.findViewById(R.id.btnhome).performLongClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"tid\":\"1\"}"));
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals("1", in.getStringExtra("detailid"));
        Activity screen = Robolectric.buildActivity(DetailActivityViewActivity.class, in).setup().get();
        pass(1000);
        assertEquals("纸杯电话", text(screen.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("¥29.90", text(screen.getWindow().getDecorView(), R.id.tv_discountqian));
        assertPlacedAtCorner(((ViewGroup) screen.findViewById(R.id.image_layout)).getChildAt(0));

        ShadowChoreographer.setPaused(true); // the fly-to-cart picture spins without end
        screen.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar).performClick();
        pass(1500);
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
        // The cart now holds thing 1 once.
        assertEquals("{1=1}", cart().toString());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());

        // From a cart row the screen opens without its own cart button.
        main.findViewById(R.id.btnshopcar).performClick();
        Activity shopcar = Robolectric.buildActivity(ShopCarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        pass(1000);
        ListView rows = (ListView) shopcar.findViewById(R.id.mListView);
        // The cart row's detail area opens the screen, which then hides its cart button.
        rows.getChildAt(0).findViewById(R.id.ll_detailsbuju).performClick();
        screen = Robolectric.buildActivity(DetailActivityViewActivity.class, shadowOf(shopcar).getNextStartedActivity()).setup().get();
        pass(1000);
        assertEquals("纸杯电话", text(screen.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar).getVisibility());
    }

    /** Taps while the detail screen loads: the menu waits for the details, and each reply goes to its own request. */
    @Test
    public void detailScreenTappedWhileItLoads() throws Exception {
        // No visitor yet (the launcher has not run): the cart goes out for user 0, which the server refuses.
        Activity screen = Robolectric.buildActivity(DetailActivityViewActivity.class,
                new Intent().putExtra("detailid", "1")).setup().get();
        // Before the details arrive the share menu does not open; after they have loaded it does,
        // and the cart's failure toast leaves its button enabled again.
        screen.findViewById(R.id.zansharecollect).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        pass(1500);
        View button = screen.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar);
        button.performClick();
        pass(1500);
        assertEquals("失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        screen.findViewById(R.id.zansharecollect).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The cart tapped before the details are asked for: each reply is read as its own request's.
        startApp();
        ShadowChoreographer.setPaused(true); // the fly-to-cart picture spins without end
        CountDownLatch hold = new CountDownLatch(1); // no reply until both requests are out
        // The blocking task goes onto HttpManager's own executor ahead of the screen's requests;
        // an interrupt just ends it.
        HttpManager.getInstance().getHttpService().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        screen = Robolectric.buildActivity(DetailActivityViewActivity.class, new Intent().putExtra("detailid", "1")).setup().get();
        button = screen.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar);
        button.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the details' request, behind the cart's
        // Released only after the screen has sent both requests, so both replies come back
        // afterwards and each must reach its own handler.
        hold.countDown();
        pass(2000);
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
        // The cart reply re-enables the button, and the details reply still fills the title.
        assertTrue(button.isEnabled());
        assertEquals("纸杯电话", text(screen.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("{1=1}", cart().toString());
    }

    /**
     * Cart adds from a feed row during a refresh, from the in-place detail, and from its two tags.
     */
    @Test
    public void addToCartFromRowDetailAndTags() throws Exception {
        interests("1");
        SWMainActivity main = startApp();
        ListView list = list(main);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_shopcar).getVisibility()); // not sold
        View cart = row(list, 2).findViewById(R.id.iv_shopcar);
        // Scrolling to the top lets the drag in pullDown start a refresh, while the row 2 button
        // found before it is tapped with the request out.
        row(list, 0);
        pullDown(list, cart); // tapped while the pull's request is out
        TextView badge = main.getShopCarNumberView();
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The header is back to its pull-down label once the refresh is over.
        assertEquals("下拉刷新", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        View detail = open(main, 9);
        ShadowChoreographer.setPaused(true); // the fly-to-cart picture spins without end
        detail.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar).performClick();
        pass(1500);
        assertEquals("成功加入购物车！", ShadowToast.getTextOfLatestToast());
        assertEquals("2", badge.getText().toString());
        ViewGroup tags = (ViewGroup) detail.findViewById(R.id.image_layout);
        tags.getChildAt(0).findViewById(R.id.iv_shopcar).performClick(); // 吸管火箭 adds its own thing
        pass(1000);
        assertEquals("成功收入购物车！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge.getText().toString());
        ShadowToast.reset();
        tags.getChildAt(1).findViewById(R.id.iv_shopcar).performClick(); // 材料包 names no thing
        pass(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // cart() returns a TreeMap, so ids print in ascending order; the second tag added nothing.
        assertEquals("{1=1, 3=1, 16=1}", cart().toString());
        back(main);
    }

    /**
     * Collect and praise from the detail's menu, each counted once, a share recorded on the
     * server, and the thing listed in the collection.
     */
    @Test
    public void collectAndPraiseOnceEachShareAndFindInCollection() throws Exception {
        SWMainActivity main = startApp();
        ListView list = list(main);
        View detail = open(main, 1);
        assertEquals("沙漏计时器", text(detail, R.id.txt_title));
        detail.findViewById(R.id.zansharecollect).performClick();
        pass(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView collect = (TextView) popup.getContentView().findViewById(R.id.collect);
        TextView praise = (TextView) popup.getContentView().findViewById(R.id.zan);
        collect.performClick();
        pass(1000);
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        praise.performClick();
        pass(1000);
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collectdetailpre, shadowOf(collect.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.praisedetailpre, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        ShadowToast.reset();
        collect.performClick(); // a second tap sends nothing (the server would refuse it)
        pass(1000);
        praise.performClick();
        pass(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty label searches every thing; the flags and counts show one collect and one
        // praise each.
        JSONObject thing = thing(20, "");
        assertEquals("1 1 10 10", thing.getInt("isCollect") + " " + thing.getInt("isPraise") + " "
                + thing.getInt("collect") + " " + thing.getInt("praise"));

        popup.getContentView().findViewById(R.id.share).performClick();
        pass(1000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信好友
        pass(1000);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        // The key joins thing 20, this user's id and 2; the value 1 means one share was stored.
        assertEquals(1, (int) serverMap("shares").get("20/" + uid() + "/2"));
        popup.dismiss();
        back(main);
        // The feed row shows the same counts once the detail is closed.
        assertEquals("10 10", text(row(list, 1), R.id.tv_collect) + " " + text(row(list, 1), R.id.praise));

        // The collection lists it, and its detail zooms in there too.
        click(main, R.id.btnsetting);
        click(main, R.id.collection);
        View collection = shown(main, CollectFragment.class).getView();
        ListView collected = (ListView) collection.findViewById(R.id.list);
        // One collected thing between the header and the footer.
        assertEquals(1 + 2, collected.getCount());
        collected.performItemClick(collected.getChildAt(1), 1, 1);
        pass(2000);
        detail = collection.findViewById(R.id.detail_view);
        assertEquals("沙漏计时器", text(detail, R.id.txt_title));
        back(main);
        assertEquals(0, ((ViewGroup) detail).getChildCount());
    }

    /** Offline at the start: with no visitor yet a detail's cart button still answers; a detail whose request fails drops its spinner. */
    @Test
    public void detailWithoutUserThenWithoutNetwork() throws Exception {
        // The server is down while the app starts, so no visitor is set up, as the null user
        // checks.
        server.stop();
        SWMainActivity main = startApp();
        restartServer();
        assertNull(SWApplication.getInstance().getUserNode());
        click(main, R.id.btnsearch);
        click(main, R.id.ll_chooseone);
        View results = shown(main, SearchLabelListFragment.class).getView();
        ListView found = (ListView) results.findViewById(R.id.list);
        found.performItemClick(found.getChildAt(1), 1, 1);
        pass(2000);
        View detail = results.findViewById(R.id.detail_view);
        detail.findViewById(R.id.ll_bottombuju).findViewById(R.id.iv_shopcar).performClick();
        pass(1500);
        assertEquals("失败！", ShadowToast.getTextOfLatestToast()); // the backend knows no user 0
        detail.findViewById(R.id.btnsetting).performClick();
        pass(1000);

        // With the server down again the detail's request fails, and its spinner must still hide.
        server.stop();
        found.performItemClick(found.getChildAt(1), 1, 1);
        pass(2000);
        assertEquals(View.GONE, detail.findViewById(R.id.progressview).getVisibility());
        restartServer();
    }

    /**
     * The video step: no network, the mobile-data question with both answers, play and pause, full
     * screen both ways, stopping on leaving the step, Wi-Fi, Back from full screen and the
     * progress timer.
     */
    @Test
    public void videoStepAsksOnMobileDataPlaysPausesAndGoesFullScreen() throws Exception {
        interests("1");
        SWMainActivity main = startApp();
        View detail = open(main, 9);
        // Page 3 is the video step; videoPage picks the pager child whose video layout is visible.
        View video = videoPage(page(detail, 3));
        View play = video.findViewById(R.id.iv_play);
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        // A negative type removes the active network, so playing only shows the no-network toast.
        network(main, -1);
        play.performClick();
        assertEquals("您目前处于无网络状态!", ShadowToast.getTextOfLatestToast());

        network(main, ConnectivityManager.TYPE_MOBILE);
        play.performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Later closes the question and leaves the video hidden; play now then shows it and plays
        // the file from the server's file API.
        ask.getContentView().findViewById(R.id.shaohougengxin).performClick(); // later
        assertFalse(ask.isShowing());
        assertEquals(View.GONE, video.findViewById(R.id.videoview).getVisibility());
        play.performClick();
        ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.lijigengxin).performClick(); // play now
        pass(500);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoview).getVisibility());
        assertTrue(shadowOf(player).getVideoPath().endsWith("/file/getFileUrl?fileName=demo.mp4"));
        assertTrue(player.isPlaying());
        // btn_play toggles between pause and play.
        video.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
        video.findViewById(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());
        // Full screen turns the activity landscape and hides the detail's top bar; a second tap
        // undoes both.
        video.findViewById(R.id.btn_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, detail.findViewById(R.id.topview).getVisibility());
        video.findViewById(R.id.btn_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.topview).getVisibility());

        // Leaving the step stops the video; on Wi-Fi it plays again without asking.
        page(detail, 2);
        video = videoPage(page(detail, 3));
        // Coming back to the step finds the video stopped and hidden.
        assertEquals(View.GONE, video.findViewById(R.id.videoview).getVisibility());
        network(main, ConnectivityManager.TYPE_WIFI);
        video.findViewById(R.id.iv_play).performClick();
        // On Wi-Fi no new question opens: the latest popup is still the earlier one, and the video
        // plays.
        assertEquals(ask, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(player.isPlaying());
        video.findViewById(R.id.btn_full).performClick();
        back(main); // Back from full screen closes the detail upright
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, ((ViewGroup) detail).getChildCount());

        // Opened again, the new video page's progress timer takes over from the old one's.
        long timers = progressTimers();
        open(main, 9);
        // Passes once the count of timer threads is back to what it was before opening, so the old
        // page's timer is gone.
        waitFor(() -> progressTimers() == timers);
    }

    /** The video pages' progress timers: the app's only non-daemon Timer threads. */
    private static long progressTimers() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on by default.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("Timer-")).count();
    }

    /** A tag near the top-left corner of a step picture stays on the picture, 10 px from each edge. */
    private static void assertPlacedAtCorner(View tag) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) tag.getLayoutParams();
        // Both margins are read from the tag's FrameLayout params.
        assertEquals("10,10", p.leftMargin + "," + p.topMargin);
    }

    /** The interest labels as InterestFragment stores them. */
    private static void interests(String labels) {
        RuntimeEnvironment.getApplication().getSharedPreferences("laberku", Context.MODE_PRIVATE).edit()
                .putString("labercun", labels).commit();
    }

    private static ListView list(SWMainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    /** Scrolls the list to a row (position 0 is the header) and returns it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        pass(500);
        // As in CommentTest, children are counted from the first visible row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a home row and returns the container its detail zooms into. */
    private static View open(SWMainActivity main, int position) {
        ListView list = list(main);
        // The row view, position and id all follow the list position, with 0 as the header.
        list.performItemClick(row(list, position), position, position);
        pass(2000);
        return main.findViewById(R.id.detail_view);
    }

    private static ViewPager page(View detail, int index) {
        // picview's first child is a group holding the pager first and the step dots second.
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.picview)).getChildAt(0)).getChildAt(0);
        pager.setCurrentItem(index);
        pass(500);
        return pager;
    }

    private static View videoPage(ViewPager pager) {
        for (int i = 0; ; i++) {
            // Returns the first child whose video layout is visible.
            if (pager.getChildAt(i).findViewById(R.id.rl_viewbuju).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
    }

    private static void back(SWMainActivity main) {
        // Back is sent straight to onKeyDown, the path the activity uses to close a detail.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(1000);
    }

    /** Pulls the list down to refresh, and taps the views given before the replies come in. */
    private static void pullDown(ListView list, View... taps) {
        long t = SystemClock.uptimeMillis();
        // A 400 px drag down from y = 50 to 450, all events stamped with time t.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 450},
                {MotionEvent.ACTION_UP, 450}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
        // The taps come after the finger lifts but before any time passes, so their requests go
        // out while the refresh's reply is pending.
        for (View v : taps) {
            v.performClick();
        }
        pass(1000);
    }

    private static void network(Activity a, int type) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other makes a connected network of that
        // type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long uid() {
        // Needs the user node that startApp sets up; detailWithoutUserThenWithoutNetwork shows it
        // can be missing.
        return SWApplication.getInstance().getUserNode().getId();
    }

    private static String get(String path) throws Exception {
        try (Scanner s = new Scanner(new URL(server.url() + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token, read as UTF-8.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A thing as the list API gives it to this user. */
    private static JSONObject thing(int id, String label) throws Exception {
        // Walks the pages from 1 up; an empty page fails the assertion, so a thing that is never
        // found fails the test instead of looping.
        for (int page = 1; ; page++) {
            JSONArray a = new JSONObject(get("/thing/thingsApi/" + page + "?label=" + label + "&uid=" + uid())).getJSONArray("things");
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).getInt("id") == id) {
                    return a.getJSONObject(i);
                }
            }
            assertNotEquals(0, a.length());
        }
    }

    /** This user's cart on the server: thing id to number. */
    private static Map<Integer, Integer> cart() throws Exception {
        // Only page 1 of the cart is read; the TreeMap keeps ids sorted so its text is stable.
        JSONArray a = new JSONObject(get("/shopcart/shopcartsApi/" + uid() + "/1")).getJSONArray("shopcarts");
        Map<Integer, Integer> m = new TreeMap<>();
        for (int i = 0; i < a.length(); i++) {
            m.put(a.getJSONObject(i).getInt("tid"), a.getJSONObject(i).getInt("number"));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> serverMap(String name) throws Exception {
        // The map is a private field of SwServer, read from the running server instance by
        // reflection; the cast to the value type is unchecked.
        Field f = SwServer.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<String, V>) f.get(server);
    }
}
