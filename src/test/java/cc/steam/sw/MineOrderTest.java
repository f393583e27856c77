/*
 * Robolectric tests of the signed-in user's order list, driven through the real screens against
 * the test server that AppTest supplies. openOrders signs in and keeps the order list's controller
 * in a field. follow pauses that list before it opens a child screen, so each later
 * orders.resume() makes the list reload from the server. The tests change orders through the UI
 * and then read the server's copy with the api and order helpers. The view helpers rebuild rows
 * straight from the adapters, so assertions see the current data and not stale on-screen views.
 */
package cc.steam.sw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.activity.CancelOrderActivity;
import cc.steam.sw.activity.CommodityListActivity;
import cc.steam.sw.activity.MineOrderActivity;
import cc.steam.sw.activity.OrderDetailsActivity;
import cc.steam.sw.activity.SureOrderActivity;
import cc.steam.sw.activity.ViewLogisticsActivity;
import cc.steam.sw.adapter.MineOrderAdapter;
import cc.steam.sw.adapter.MineOrderDaiFaHuoAdapter;
import cc.steam.sw.adapter.MineOrderDaiFuKuanAdapter;
import cc.steam.sw.adapter.MineOrderDaiShouHuoAdapter;
import cc.steam.sw.node.OrderNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的订单 (Settings, signed in as the seed user, whose orders cover every status): the tabs and
 * paging, the order actions from the list and from the details, the goods list, the courier
 * events and the refund request.
 */
public class MineOrderTest extends AppTest {
    /**
     * Set by openOrders and used by follow and the tests to pause and resume the list, so
     * openOrders must run before either.
     */
    private ActivityController<MineOrderActivity> orders;

    /** Signs in as the seed user from Settings and opens 我的订单. */
    private MineOrderActivity openOrders() {
        // The first tap on ordermine is made while signed out, so it leads to the login fields;
        // after btn_login the same tap starts MineOrderActivity, whose intent is taken from the
        // shadow and built by hand.
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        click(main, R.id.ordermine);
        ((EditText) main.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) main.findViewById(R.id.edit_password)).setText("123456");
        click(main, R.id.btn_login);
        click(main, R.id.ordermine);
        Intent i = shadowOf(main).getNextStartedActivity();
        orders = Robolectric.buildActivity(MineOrderActivity.class, i).setup();
        pass(1000);
        return orders.get();
    }

    /** The list of the order page whose adapter is of the given type. */
    private static ListView page(MineOrderActivity a, Class<?> type) {
        // The pager's children are not matched to tabs by position, so each page is told apart by
        // its adapter type. A page the ViewPager has not created yet is not a child, which is why
        // the tests move to a tab before they look it up.
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.mListView);
            if (type.isInstance(l.getAdapter())) {
                return l;
            }
        }
        // Failing here names the missing adapter type in the test report.
        throw new AssertionError(type);
    }

    private static View row(ListView l, int i) {
        // A null convertView makes the adapter inflate a new row on every call, so the result
        // shows the adapter's data at this moment. Clicks on it reach the listeners the adapter
        // attaches.
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Drags a finger over a list's pull view from y0 to y1 and lets go. */
    private static void drag(ListView l, float y0, float y1) {
        // The touches go to the list's parent, the view that handles the pull gesture, not to the
        // list itself.
        View v = (View) l.getParent();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Ten moves, 10 ms apart, spread evenly along the path; for y0 = 5 and y1 = 995, move k =
        // 5 lands at y = 500, and the release follows at t + 200 ms.
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y1, 0));
        pass(1000);
    }

    private static void pullUp(ListView l) {
        // The list must be at its last row before the upward drag counts as a pull for the next
        // page; the oversized scrollListBy pushes it past any partly shown last row.
        l.setSelection(l.getCount() - 1);
        pass(500);
        l.scrollListBy(100000);
        pass(500);
        drag(l, l.getHeight() - 5, 5);
    }

    private static JSONObject api(String path) throws Exception {
        // A plain GET on the test server, with the whole body parsed as one JSON object. Some
        // calls are made only for their side effect, such as adding orders or signing in
        // elsewhere.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The seed user's orders by id (pages 1 to 3 of 全部). */
    private static JSONObject order(int id) throws Exception {
        // Only the first three pages of the 全部 listing are searched, so an order beyond them also
        // reads as missing.
        for (int p = 1; p <= 3; p++) {
            JSONArray l = api("/indent/indentsApi/1/-1/" + p).getJSONArray("indents");
            for (int i = 0; i < l.length(); i++) {
                if (l.getJSONObject(i).getInt("id") == id) {
                    return l.getJSONObject(i);
                }
            }
        }
        // Null means the server no longer lists the id, which the delete check relies on.
        return null;
    }

    private static OrderNode node(ListView l, int i) {
        return (OrderNode) l.getAdapter().getItem(i);
    }

    /** Taps a button of a row, checks the dialog's question and confirms it. */
    private static void act(ListView l, int i, int button, String question) {
        row(l, i).findViewById(button).performClick();
        confirm(question);
    }

    private static void confirm(String question) {
        // Only the newest dialog is checked, so each action must open its dialog before any other
        // dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_exit_dialogcontent)).getText().toString());
        d.findViewById(R.id.bt_exit_determine).performClick();
        pass(1000);
    }

    /** Starts the screen the given activity asked for, the list pausing under it. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Pausing the list here is what lets a later orders.resume() stand for the user's return
        // to it.
        orders.pause();
        T next = Robolectric.buildActivity(type, i).setup().get();
        pass(1000);
        return next;
    }

    /** Opens a row's details. */
    private OrderDetailsActivity details(ListView all, int i) {
        row(all, i).findViewById(R.id.ll_orderall).performClick();
        // The list's context is the activity that started the details screen, so its next started
        // intent is read from there.
        return follow((Activity) all.getContext(), OrderDetailsActivity.class);
    }

    @Test
    public void tabsShowOrdersAndPageDown() throws Exception {
        String area = URLEncoder.encode("广东省广州市天河区", "UTF-8");
        // Thirteen new unpaid orders on top of the seed orders give 31 in all. The list then shows
        // them in pages of 15, 15 and 1, and the newest order heads the list.
        for (int i = 0; i < 13; i++) {
            api("/indent/addApi?uid=1&uname=x&phone=13800000000&area=" + area + "&address=x&indentdetail=3-25-0-1&type=1&amount=31");
        }
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        assertEquals(15, all.getCount());
        View r = row(all, 0);
        assertEquals("待付款", text(r, R.id.tv_orderstatus));
        assertEquals("吸管火箭", text(r, R.id.cfindtitle));
        assertEquals("×1", text(r, R.id.tv_number));
        // The amount of 31 sent with addApi comes back formatted to two decimals.
        assertEquals("实付: ¥31.00", text(r, R.id.tv_price));
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_fukaun).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_cancelorder).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.tv_confirmreceipt).getVisibility());
        pullUp(all);
        assertEquals(30, all.getCount());
        pullUp(all);
        assertEquals(31, all.getCount());
        assertEquals("待发货", text(row(all, 30), R.id.tv_orderstatus));
        assertEquals("手工风车", text(row(all, 30), R.id.cfindtitle));
        all.setSelection(0);
        pass(500);
        // 待付款 opened while 全部 reloads: each answer fills its own page
        a.findViewById(R.id.tv_orderdaifukuan).performClick();
        // A downward drag from the top reloads 全部 from its first page, so the count falls back to
        // 15.
        drag(all, 5, all.getHeight() - 5);
        assertEquals(15, all.getCount());

        click(a, R.id.tv_orderdaifukuan);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_daifukuan).getVisibility());
        assertEquals(15, page(a, MineOrderDaiFuKuanAdapter.class).getCount());
        ((ViewPager) a.findViewById(R.id.vp_main)).setCurrentItem(2);
        pass(1000);
        // The remaining tabs filter the same seed orders: 3 awaiting shipment and 2 awaiting
        // receipt.
        assertEquals(3, page(a, MineOrderDaiFaHuoAdapter.class).getCount());
        ((ViewPager) a.findViewById(R.id.vp_main)).setCurrentItem(3);
        pass(1000);
        ListView shipped = page(a, MineOrderDaiShouHuoAdapter.class);
        assertEquals(2, shipped.getCount());
        assertEquals("自制万花筒", text(row(shipped, 0), R.id.cfindtitle));
        assertEquals("影子剧场", text(row(shipped, 1), R.id.cfindtitle));

        // Signed in on another phone: the next page answers an error, not a list.
        api("/user/loginApi?account=13800000000&password=123456&visitid=0");
        click(a, R.id.tv_orderall);
        pullUp(all);
        assertEquals("该账号已在别处登录!", ShadowToast.getTextOfLatestToast());
        // A refused page leaves the rows already loaded in place.
        assertEquals(15, all.getCount());
    }

    @Test
    public void listActionsChangeTheOrderAndReload() throws Exception {
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        OrderNode unpaid = node(all, 0);
        row(all, 0).findViewById(R.id.tv_fukaun).performClick();
        // Paying does not change the order; it only starts the confirm screen with the order
        // number and the name of the calling screen.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.getOrderno(), pay.getStringExtra("strOrderNumber"));
        assertEquals("MineOrderActivity", pay.getStringExtra("activity"));

        act(all, 0, R.id.tv_cancelorder, "确定要取消订单吗？");
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        // Status 4 is the server's value behind 交易关闭, read back after the list reloads.
        assertEquals(4, order(unpaid.getId()).getInt("status"));
        assertEquals("交易关闭", text(row(all, 0), R.id.tv_orderstatus));

        assertEquals("待收货", text(row(all, 4), R.id.tv_orderstatus));
        int shipped = node(all, 4).getId();
        act(all, 4, R.id.tv_confirmreceipt, "是否要确认收货？");
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
        // Confirming receipt sets status 3, which the row shows as 交易成功.
        assertEquals(3, order(shipped).getInt("status"));
        assertEquals("交易成功", text(row(all, 4), R.id.tv_orderstatus));

        assertEquals("退款中", text(row(all, 9), R.id.tv_orderstatus));
        int refunding = node(all, 9).getId();
        act(all, 9, R.id.tv_canceltuikuan, "确定要取消退款吗？");
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        // Cancelling a refund returns the order to status 1, shown as 待发货.
        assertEquals(1, order(refunding).getInt("status"));
        assertEquals("待发货", text(row(all, 9), R.id.tv_orderstatus));

        int closed = node(all, 8).getId();
        act(all, 8, R.id.iv_deleteshop, "确定要删除吗？");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(order(closed));
        // After the delete, the list reloads and another order moves into row 8.
        assertNotEquals(closed, node(all, 8).getId());
    }

    @Test
    public void refundNeedsAReasonAndShowsRefunding() throws Exception {
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        OrderNode paid = node(all, 2);
        assertEquals("待发货", text(row(all, 2), R.id.tv_orderstatus));
        // For a paid order the cancel button opens the refund form instead of a confirmation
        // dialog.
        row(all, 2).findViewById(R.id.tv_cancelorder).performClick();
        CancelOrderActivity c = follow(a, CancelOrderActivity.class);
        // The form shows the order amount formatted to two decimals after ¥.
        assertEquals("¥" + String.format("%.2f", paid.getAmount()), text(c.getWindow().getDecorView(), R.id.tv_price));
        click(c, R.id.ll_committuikaun);
        assertEquals("请至少选择一个原因!", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the order's status on the server unchanged.
        assertEquals(1, order(paid.getId()).getInt("status"));
        click(c, R.id.rl_choosetwo);
        assertTrue(((CheckBox) c.findViewById(R.id.cb_choosetwo)).isChecked());
        ((EditText) c.findViewById(R.id.et_info)).setText("尺码&颜色 都不对");
        click(c, R.id.ll_committuikaun);
        assertEquals("成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
        JSONObject refund = order(paid.getId()).getJSONObject("refund");
        // Choosing the second row stores 买错了 as the reason, separate from the typed cause.
        assertEquals("买错了", refund.getString("reason"));
        assertEquals("尺码&颜色 都不对", refund.getString("cause"));
        assertEquals(5, order(paid.getId()).getInt("status"));
        // The list was paused by follow; resuming it reloads the rows, so row 2 now shows the
        // refund in progress and its cancel button.
        orders.resume();
        pass(1000);
        View r = row(all, 2);
        assertEquals("退款中", text(r, R.id.tv_orderstatus));
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_canceltuikuan).getVisibility());
    }

    @Test
    public void detailsShowTheOrderGoodsAndCourier() throws Exception {
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        OrderNode shipped = node(all, 4);
        row(all, 4).findViewById(R.id.ll_orderall).performClick();
        OrderDetailsActivity d = follow(a, OrderDetailsActivity.class);
        View v = d.getWindow().getDecorView();
        assertEquals("待收货", text(v, R.id.tv_orderstatus));
        // The countdown only has to be a positive whole number of days, since its value depends on
        // the current time.
        assertTrue(text(v, R.id.tv_orderstatustime).matches("[1-9]\\d*天后自动确认收货"));
        assertEquals("¥32.00", text(v, R.id.tv_shopprice));
        assertEquals("¥6.00", text(v, R.id.tv_otherprice));
        // The goods total of 32 plus 6 for the other charges makes the 38 shown as the actual
        // price.
        assertEquals("¥38.00", text(v, R.id.tv_shijiprice));
        assertEquals(shipped.getOrderno(), text(v, R.id.tv_ordernumber));
        assertEquals("收货人:张三", text(v, R.id.tv_shouhuoname));
        assertEquals("收货地址:广东省广州市天河区体育西路1号", text(v, R.id.tv_shouhuoaddress));
        assertEquals("【广州市】快件已到达广州中转场", text(v, R.id.tv_epresscontent));
        // The details show the latest courier event, which is also row 1 of the full event list
        // below.
        assertEquals("2024-03-06 06:05:00", text(v, R.id.tv_epresstime));

        click(d, R.id.rl_shoplist);
        CommodityListActivity goods = follow(d, CommodityListActivity.class);
        ListView gl = (ListView) goods.findViewById(R.id.mListView);
        View g = row(gl, 0);
        assertEquals("自制万花筒", text(g, R.id.cfindtitle));
        g.performClick();
        // Tapping a goods row starts a screen with that item's id passed as a string.
        assertEquals("5", shadowOf(goods).getNextStartedActivity().getStringExtra("detailid"));

        click(d, R.id.tv_viewlogistics);
        ViewLogisticsActivity w = follow(d, ViewLogisticsActivity.class);
        v = w.getWindow().getDecorView();
        assertEquals("顺丰速运", text(v, R.id.tv_expressname));
        assertEquals("运单编号:SF1000000001", text(v, R.id.tv_expressnumber));
        assertEquals("物流状态:在途中", text(v, R.id.tv_expressstate));
        ListView wl = (ListView) w.findViewById(R.id.mListView);
        // Four event rows for this waybill; rows 1 and 3 pin both the order of events and the text
        // shown in each place.
        assertEquals(4, wl.getCount());
        assertEquals("【广州市】快件已到达广州中转场", text(row(wl, 1), R.id.tv_place));
        assertEquals("【深圳市】快件已被顺丰速运揽收", text(row(wl, 3), R.id.tv_place));

        click(d, R.id.tv_confirmreceipt);
        confirm("是否要确认收货？");
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
        // An action taken from the details closes that screen, and the list shows the change only
        // after it resumes.
        assertTrue(d.isFinishing());
        assertEquals(3, order(shipped.getId()).getInt("status"));
        orders.resume();
        pass(1000);
        assertEquals("交易成功", text(row(all, 4), R.id.tv_orderstatus));
    }

    @Test
    public void detailsActionsChangeTheOrder() throws Exception {
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        OrderNode unpaid = node(all, 0), paid = node(all, 2), refunding = node(all, 9);
        OrderDetailsActivity d = details(all, 0);
        assertEquals("待付款", text(d.getWindow().getDecorView(), R.id.tv_orderstatus));
        // An unpaid order has no courier data, so a fixed notice takes the place of the events.
        assertEquals("无快递信息", text(d.getWindow().getDecorView(), R.id.tv_wuwuliu));
        click(d, R.id.tv_fukaun);
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.getOrderno(), pay.getStringExtra("strOrderNumber"));
        click(d, R.id.tv_cancelorder);
        confirm("确定要取消订单吗？");
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        assertEquals(4, order(unpaid.getId()).getInt("status"));
        orders.resume();
        pass(1000);
        assertEquals("交易关闭", text(row(all, 0), R.id.tv_orderstatus));

        d = details(all, 2);
        click(d, R.id.tv_cancelorder);
        CancelOrderActivity c = follow(d, CancelOrderActivity.class);
        click(c, R.id.rl_chooseone);
        click(c, R.id.ll_committuikaun);
        // A submitted refund closes both the form and the details screen that opened it.
        assertTrue(c.isFinishing());
        assertTrue(d.isFinishing());
        assertEquals(5, order(paid.getId()).getInt("status"));
        orders.resume();
        pass(1000);
        assertEquals("退款中", text(row(all, 2), R.id.tv_orderstatus));

        d = details(all, 9);
        // A refunding order shows a fixed refund notice in place of the countdown.
        assertEquals("3-10个工作日自动退还支付账户", text(d.getWindow().getDecorView(), R.id.tv_orderstatustime));
        click(d, R.id.tv_canceltuikuan);
        confirm("确定要取消退款吗？");
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        assertEquals(1, order(refunding.getId()).getInt("status"));
        orders.resume();
        pass(1000);
        assertEquals("待发货", text(row(all, 9), R.id.tv_orderstatus));
    }

    @Test
    public void staleActionsFailAndEmptyTabsSaySo() throws Exception {
        MineOrderActivity a = openOrders();
        ListView all = page(a, MineOrderAdapter.class);
        // Cancelling through the API first makes the row's own cancel act on an order that is
        // already closed.
        api("/indent/cancelApi/" + node(all, 0).getId());
        act(all, 0, R.id.tv_cancelorder, "确定要取消订单吗？");
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
        // A failed action leaves the server's closed status as it was.
        assertEquals(4, order(node(all, 0).getId()).getInt("status"));

        row(all, 5).findViewById(R.id.tv_viewlogistics).performClick();
        ViewLogisticsActivity w = follow(a, ViewLogisticsActivity.class);
        assertEquals("物流状态:暂无记录", text(w.getWindow().getDecorView(), R.id.tv_expressstate));
        // With no courier record the events list still holds one row.
        assertEquals(1, ((ListView) w.findViewById(R.id.mListView)).getCount());
        orders.resume();

        click(a, R.id.tv_orderdaishouhuo);
        ListView shipped = page(a, MineOrderDaiShouHuoAdapter.class);
        View empty = ((View) shipped.getParent().getParent()).findViewById(R.id.rl_moren);
        // Each confirmed receipt removes the row from 待收货, so the count goes from 2 to 1 to 0.
        for (int n = 2; n > 0; n--) {
            act(shipped, 0, R.id.tv_confirmreceipt, "是否要确认收货？");
            assertEquals(n - 1, shipped.getCount());
        }
        // Once the tab's list is empty, the placeholder beside it shows instead.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A change made from one tab also appears in 全部 when the row is rebuilt.
        assertEquals("交易成功", text(row(all, 4), R.id.tv_orderstatus));
    }
}
