/*
 * Drives the shopping cart through checkout, address editing and both payment paths in
 * Robolectric, checking what the screens show and what the test `server` stores. A test moves
 * forward with `open`, which builds whatever activity the current screen last started from that
 * very intent. It moves back with `back`, which pauses and resumes a controller so the screen
 * reloads. The JSON helpers query the server directly by user id; the tests treat 13800000000 as
 * user 1 and 13900000000 as user 2. `reset` clears the payment flags and SureOrderActivity's
 * statics after every test.
 */
package cc.steam.sw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.steam.sw.activity.AddressActivity;
import cc.steam.sw.activity.EditAddressActivity;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.activity.SureOrderActivity;
import cc.steam.sw.activity.ZhifuTypeActivity;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, order confirmation, addresses, payment method, placing and paying an order. */
public class CartOrderTest extends AppTest {

    /** The stand-in answers unpaid again; the order screen's statics live on between tests of a JVM. */
    @After
    public void reset() {
        // Both payment entry points keep a static paid switch; setting them to false makes the
        // next test's payments answer unpaid unless that test flips them itself.
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
        // SureOrderActivity's static source, chosen address and marker are emptied so the next
        // test's order screen doesn't start with this test's address.
        SureOrderActivity.fromactivity = "";
        SureOrderActivity.addressNode = null;
        SureOrderActivity.SUREORDERACTIVITY = "";
    }

    /**
     * A visitor fills a cart, signs in at checkout, changes quantities, deletes a row, adds an
     * address in a dearer freight area, picks WeChat and pays on the second try with the saved
     * intent.
     */
    @Test
    public void newUserBuysAndPaysWithWeChat() throws Exception {
        SWMainActivity main = startApp();
        addToCart(main, 0);
        addToCart(main, 1);
        // Two different things give a badge of 2, so the badge counts rows, not quantities.
        assertEquals("2", text(main, R.id.tv_numbermain));
        click(main, R.id.fl_shopcar);
        ActivityController<ShopCarActivity> carC = open(main, ShopCarActivity.class);
        ShopCarActivity car = carC.get();
        // The visitor's rows move into the account, and the cart shows the account's rows.
        signInAtCheckout(carC, "13800000000");
        assertEquals("[吸管火箭, 水果电池, 沙漏计时器]", texts(car, R.id.cfindtitle));
        View discounted = row(car, R.id.tv_shoppricestart, 1);
        // Paint flag 16 is Paint.STRIKE_THRU_TEXT_FLAG, so the discounted row must show its old
        // price crossed out.
        assertTrue(discounted.isShown() && (((TextView) discounted).getPaintFlags() & 16) != 0);
        // The plus and the minus go out back to back, so their saves overlap; the minus on a row
        // at 1 leaves it at 1, which the texts below confirm.
        row(car, R.id.paycountjia, 0).performClick();
        row(car, R.id.paycountjian, 1).performClick(); // before the first save's reply
        pass(1000);
        // The server, not just the screen, must hold row 0 at quantity 2 once both saves are
        // answered.
        assertEquals(2, cart(1).getJSONObject(0).getInt("number"));
        assertEquals("[2, 1, 1]", texts(car, R.id.paycounttext));
        row(car, R.id.item_right, 1).performClick();
        // Deleting a row asks through a dialog; nothing reaches the server until its confirm
        // button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_determine).performClick();
        pass(1000);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, cart(1).length());
        row(car, R.id.rl_choose, 0).performClick();
        // Only row 0 is chosen, at quantity 2, so 50.00 means 25.00 each; "(1)" counts chosen
        // rows.
        assertEquals("合计:50.00元", text(car, R.id.tv_allmoney));
        assertEquals("(1)", text(car, R.id.tv_number));

        click(car, R.id.ll_jiesuan);
        ActivityController<SureOrderActivity> soC = open(car, SureOrderActivity.class);
        SureOrderActivity so = soC.get();
        // The account's default address fills the order screen, and the default marker shows
        // beside it.
        assertEquals("广东省广州市天河区体育西路1号", text(so, R.id.tv_shouhuoaddress));
        assertTrue(so.findViewById(R.id.iv_moren).isShown());
        assertEquals("[×2]", texts(so, R.id.tv_number));
        // Goods 50.00 plus 6.00 freight for the default address gives 56.00 to pay.
        assertEquals("¥50.00 +¥6.00 ¥56.00", text(so, R.id.tv_shopprice) + " " + text(so, R.id.tv_otherprice)
                + " " + text(so, R.id.tv_jieprice));

        click(so, R.id.rl_addressyes);
        ActivityController<AddressActivity> adC = open(so, AddressActivity.class);
        AddressActivity ad = adC.get();
        click(ad, R.id.ll_xinjianaddress);
        EditAddressActivity ed = open(ad, EditAddressActivity.class).get();
        fill(ed, "王五", "13600000000", "文三路3号");
        click(ed, R.id.rl_shouhuoare);
        // The area picker is a popup with three wheels; setting each to item 1 picks the second
        // province, city and district.
        View wheels = popup().getContentView();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
        wheels.findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省 宁波市 江北区", text(ed, R.id.tv_shouhuoarequ));
        click(ed, R.id.ll_commituse);
        // A valid new address is committed and the editor closes itself; `back` then makes the
        // list reload with the new row last.
        assertTrue(ed.isFinishing());
        back(adC);
        assertEquals("[张三, 李四, 王五]", texts(ad, R.id.tv_shouhuoname));
        // Tapping a row's left part chooses that address for the order and closes the list.
        row(ad, R.id.ll_left, 2).performClick();
        assertTrue(ad.isFinishing());
        back(soC);
        // The new area's freight is 8.00, so the total becomes 50.00 + 8.00 = 58.00.
        assertEquals("浙江省 宁波市 江北区文三路3号 +¥8.00 ¥58.00", text(so, R.id.tv_shouhuoaddress) + " "
                + text(so, R.id.tv_otherprice) + " " + text(so, R.id.tv_jieprice));

        click(so, R.id.rl_zhifutype);
        click(open(so, ZhifuTypeActivity.class).get(), R.id.rl_weixing);
        back(soC);
        assertEquals("微信支付", text(so, R.id.tv_zhifutype));
        click(so, R.id.ll_commit);
        assertTrue(ShadowToast.showedToast("下单成功！"));
        // peek leaves the payment intent queued for `open` to take, while keeping a copy to replay
        // once payment is switched on.
        Intent pay = shadowOf(so).peekNextStartedActivity();
        open(so, WXPayEntryActivity.class);
        // WeChat answers unpaid by default, so the result popup reports a failure.
        assertEquals("支付失败", text(popup(), R.id.title));
        JSONObject order = orders(1).getJSONObject(0);
        // The order is stored unpaid (status 0) with type 1 for WeChat, the 58.0 total, the new
        // area and thing 3 at quantity 2.
        assertEquals("0 1 58.0 浙江省 宁波市 江北区 3x2", order.getInt("status") + " " + order.getInt("type") + " "
                + order.getDouble("amount") + " " + order.getString("area") + " "
                + order.getJSONArray("things").getJSONObject(0).getInt("tid") + "x"
                + order.getJSONArray("things").getJSONObject(0).getInt("number"));
        assertEquals("2", text(main, R.id.tv_numbermain));
        // Confirming the failure popup closes the order screen; the cart then reloads without the
        // ordered row.
        popup().getContentView().findViewById(R.id.wozhidaole).performClick();
        assertTrue(so.isFinishing());
        back(carC);
        assertEquals("[沙漏计时器, 彩色盐画]", texts(car, R.id.cfindtitle));

        WXAPIFactory.setPaid(true);
        // Replaying the same payment intent after switching WeChat to paid lets the result screen
        // report success.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        pass(1000);
        assertEquals("支付成功", text(popup(), R.id.title));
    }

    /**
     * Pays with Alipay, the default method: first unpaid, then paid after the test flips the
     * switch.
     */
    @Test
    public void alipayAnswersUnpaidUnlessTheTestPays() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, "13800000000");
        click(main, R.id.fl_shopcar);
        ActivityController<ShopCarActivity> carC = open(main, ShopCarActivity.class);
        ShopCarActivity car = carC.get();
        click(car, R.id.ll_chooseall);
        // Choosing all of user 1's rows gives 104.80 after a 10.20 discount over two rows.
        assertEquals("合计:104.80元 折扣: -10.20元 (2)", text(car, R.id.tv_allmoney) + " "
                + text(car, R.id.tv_discountmoney) + " " + text(car, R.id.tv_number));
        row(car, R.id.rl_choose, 0).performClick();
        // Dropping row 0 lowers the total by 25.00 to 79.80 while the discount stays, so all of
        // the 10.20 belongs to row 1.
        assertEquals("合计:79.80元 折扣: -10.20元 (1)", text(car, R.id.tv_allmoney) + " "
                + text(car, R.id.tv_discountmoney) + " " + text(car, R.id.tv_number));
        click(car, R.id.ll_jiesuan);
        SureOrderActivity so = open(car, SureOrderActivity.class).get();
        // The order screen shows the undiscounted 90.00 (79.80 + 10.20), subtracts 10.20 and adds
        // 6.00 freight to reach 85.80.
        assertEquals("¥90.00 -¥10.20 ¥85.80 支付宝", text(so, R.id.tv_shopprice) + " "
                + text(so, R.id.tv_discountprice) + " " + text(so, R.id.tv_jieprice) + " " + text(so, R.id.tv_zhifutype));
        click(so, R.id.ll_commit);
        // The test waits for the result popup with waitFor rather than a fixed pause.
        waitFor(() -> popup() != null);
        assertEquals("支付失败", text(popup(), R.id.title));
        JSONObject order = orders(1).getJSONObject(0);
        // Type 0 marks Alipay, against 1 for WeChat in the other test; status 0 is still unpaid.
        assertEquals("0 0 85.8", order.getInt("status") + " " + order.getInt("type") + " " + order.getDouble("amount"));
        popup().getContentView().findViewById(R.id.wozhidaole).performClick();
        back(carC);
        assertEquals("[吸管火箭]", texts(car, R.id.cfindtitle));

        PayTask.setPaid(true);
        // Row 0 alone was 25.00; one more brings it to 50.00, above the 38 minimum that the
        // checkout test runs into, so checkout goes through.
        row(car, R.id.paycountjia, 0).performClick();
        pass(1000);
        row(car, R.id.rl_choose, 0).performClick();
        click(car, R.id.ll_jiesuan);
        so = open(car, SureOrderActivity.class).get();
        click(so, R.id.ll_commit);
        waitFor(() -> popup() != null && "支付成功".equals(text(popup(), R.id.title)));
    }

    /**
     * Tries checkout in each state that must refuse it and checks the toast each one gives, ending
     * with no order stored.
     */
    @Test
    public void checkoutStopsWhenClosedLoggedOutEmptyUnderMinimumOrWithoutAddress() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.fl_shopcar);
        ShopCarActivity car = open(main, ShopCarActivity.class).get();
        // An empty cart shows its empty view and hides the bottom bar with the checkout button;
        // its link closes the cart.
        assertTrue(car.findViewById(R.id.rl_moren).isShown());
        assertFalse(car.findViewById(R.id.ll_bottombuju).isShown());
        click(car, R.id.tv_see);
        assertTrue(car.isFinishing());
        addToCart(main, 0);
        click(main, R.id.fl_shopcar);
        ActivityController<ShopCarActivity> carC = open(main, ShopCarActivity.class);
        car = carC.get();
        // The cart shows the minimum order value of 38.
        assertEquals("满38起售", text(car, R.id.tv_qishouprice));

        signInAtCheckout(carC, "13900000000");

        // With the server set to shut, checkout refuses before any other check.
        server.setShutNow(true);
        click(car, R.id.ll_jiesuan);
        assertEquals("暂时不能购买该商品！", ShadowToast.getTextOfLatestToast());
        server.setShutNow(false);
        click(car, R.id.ll_jiesuan);
        // Signed in but with nothing chosen, checkout asks for a choice first.
        assertEquals("请选择结算商品！", ShadowToast.getTextOfLatestToast());
        click(car, R.id.ll_chooseall);
        click(car, R.id.ll_jiesuan);
        // One row at 26.00 is below the 38 minimum.
        assertEquals("起售金额不足！", ShadowToast.getTextOfLatestToast());
        // Plus, plus, minus, with a pause after each, so each save is answered before the next;
        // the row ends at 2.
        for (int id : new int[]{R.id.paycountjia, R.id.paycountjia, R.id.paycountjian}) {
            row(car, id, 0).performClick();
            pass(1000);
        }
        assertEquals(2, cart(2).getJSONObject(0).getInt("number"));
        // 2 × 26.00 = 52.00 clears the minimum, so checkout proceeds.
        assertEquals("合计:52.00元", text(car, R.id.tv_allmoney));
        click(car, R.id.ll_jiesuan);
        SureOrderActivity so = open(car, SureOrderActivity.class).get();
        // User 2 has no address, so the order screen shows its no-address row and placing the
        // order is refused.
        assertTrue(so.findViewById(R.id.rl_addressno).isShown());
        click(so, R.id.ll_commit);
        assertEquals("收货地址不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders(2).length());
    }

    @Test
    public void emptyCartShowsRowsWhenItReloads() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.fl_shopcar);
        ActivityController<ShopCarActivity> carC = open(main, ShopCarActivity.class);
        ShopCarActivity car = carC.get();
        assertTrue(car.findViewById(R.id.rl_moren).isShown());
        // A row comes in meanwhile, and the cart reloads when shown again (as after signing in at checkout).
        addToCart(main, 0);
        // Setting the cart's static marker to its own name is what makes its next resume reload
        // the rows.
        ShopCarActivity.SHOPCARACTIVITY = "SHOPCARACTIVITY";
        back(carC);
        assertFalse(car.findViewById(R.id.rl_moren).isShown());
        assertTrue(car.findViewById(R.id.ll_bottombuju).isShown());
        assertEquals(1, all(car.findViewById(R.id.mListView), R.id.cfindtitle).size());
    }

    /** 吸管火箭, two 水果电池 and a 纸杯电话 with 6.00 freight: Alipay is asked for 130.70 yuan, not 130.700005. */
    @Test
    @Config(shadows = AlipayOrder.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayGetsTheTotalWithTwoDecimals() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, "13800000000");
        get("/shopcart/saveApi/1/1");
        click(main, R.id.fl_shopcar);
        ShopCarActivity car = open(main, ShopCarActivity.class).get();
        click(car, R.id.ll_chooseall);
        click(car, R.id.ll_jiesuan);
        SureOrderActivity so = open(car, SureOrderActivity.class).get();
        assertEquals("¥130.70 支付宝", text(so, R.id.tv_jieprice) + " " + text(so, R.id.tv_zhifutype));
        click(so, R.id.ll_commit);
        waitFor(() -> popup() != null);
        // The order string handed to Alipay must quote the total with exactly two decimals; the
        // message shows the whole string if it doesn't.
        assertTrue(AlipayOrder.order, AlipayOrder.order.contains("&total_fee=\"130.70\"&"));
    }

    /** Alipay as the stand-in answers it when unpaid, noting the order it is handed. */
    @Implements(PayTask.class)
    public static class AlipayOrder {
        /**
         * Static, so the test can read what the app handed over after pay has returned.
         */
        static String order;

        @Implementation
        protected String pay(String orderInfo) {
            order = orderInfo;
            return "resultStatus={6001};memo={用户取消};result={}";
        }
    }

    /**
     * Walks the address editor's checks in order, then edits one address, deletes both and reaches
     * the empty list.
     */
    @Test
    public void addressFormChecksEditAndDelete() throws Exception {
        signIn(startApp(), "13800000000");
        // The address list is built on its own here rather than reached from an order screen.
        ActivityController<AddressActivity> adC = Robolectric.buildActivity(AddressActivity.class).setup();
        AddressActivity ad = adC.get();
        pass(1000);
        click(ad, R.id.ll_xinjianaddress);
        EditAddressActivity ed = open(ad, EditAddressActivity.class).get();
        // Each case is name, phone, detail and the expected toast; the checks run name, phone,
        // phone format, then area, and the first failing check decides the toast, so a 10-digit
        // number is refused before the never-set area.
        String[][] cases = {{"", "13600000000", "x", "收货人不能为空!"}, {"王五", "", "x", "联系方式不能为空!"},
                {"王五", "2360000000", "x", "请输入有效手机号码!"}, {"王五", "13600000000", "x", "请选择您所在地区!"}};
        for (String[] c : cases) {
            fill(ed, c[0], c[1], c[2]);
            click(ed, R.id.ll_commituse);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        row(ad, R.id.iv_changeaddress, 1).performClick();
        ed = open(ad, EditAddressActivity.class).get();
        // Editing row 1 fills the form from that address.
        assertEquals("李四", text(ed, R.id.et_shouhuoperson));
        // The stored address already has an area, so a blank detail is now the first failing
        // check.
        fill(ed, "李四", "13700000000", "");
        click(ed, R.id.ll_commituse);
        assertEquals("请填写您的详细地址!", ShadowToast.getTextOfLatestToast());
        fill(ed, "李四", "13700000000", "建国路9号");
        click(ed, R.id.rl_shouhuomoren);
        click(ed, R.id.ll_commituse);
        assertEquals("成功!", ShadowToast.getTextOfLatestToast());
        back(adC);
        // Making this address the default moves it to the top of the list.
        assertEquals("[李四, 张三]", texts(ad, R.id.tv_shouhuoname));
        // The list joins the stored area and the detail with no separator.
        assertEquals("北京市北京市朝阳区建国路9号", text(row(ad, R.id.tv_shouhuoaddress, 0)));

        // Row 1 is now 张三; the editor's delete button removes it and closes the editor.
        row(ad, R.id.iv_changeaddress, 1).performClick();
        ed = open(ad, EditAddressActivity.class).get();
        click(ed, R.id.btn_delete);
        assertTrue(ed.isFinishing());
        back(adC);
        assertEquals("[李四]", texts(ad, R.id.tv_shouhuoname));
        // The last address goes through the row's delete button and its dialog, after which the
        // server holds none.
        row(ad, R.id.item_right, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_determine).performClick();
        pass(1000);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, get("/address/addressApi/1/1").getJSONArray("addresses").length());

        // A fresh list with no addresses shows its empty view, whose own add button still opens
        // the editor.
        ad = Robolectric.buildActivity(AddressActivity.class).setup().get();
        pass(1000);
        assertTrue(ad.findViewById(R.id.rl_moren).isShown());
        click(ad, R.id.ll_xinjianaddresstwo);
        open(ad, EditAddressActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in from Settings' account row, then goes back home. */
    static void signIn(SWMainActivity main, String phone) {
        // Signs in through the Settings login form; the assertion fails at once if the app does
        // not report a signed-in user.
        click(main, R.id.btnsetting);
        click(main, R.id.account);
        ((TextView) main.findViewById(R.id.edit_phone)).setText(phone);
        ((TextView) main.findViewById(R.id.edit_password)).setText("123456");
        click(main, R.id.btn_login);
        assertTrue(SWApplication.isLogin());
        click(main, R.id.btnhome);
    }

    /** Checks out as a visitor and signs in on the login screen that opens; back on the cart. */
    static void signInAtCheckout(ActivityController<ShopCarActivity> carC, String phone) {
        click(carC.get(), R.id.ll_jiesuan);
        // Checking out as a visitor must set the login fragment type to 3 before the login screen
        // opens.
        assertEquals(3, LoginFragment.framentType);
        LoginActivity login = open(carC.get(), LoginActivity.class).get();
        ((TextView) login.findViewById(R.id.edit_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.edit_password)).setText("123456");
        click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        // The login screen closes after success; resuming the cart makes it load the account's
        // rows.
        back(carC);
    }

    /** Taps the cart button of the home list's n-th thing that has one. */
    static void addToCart(SWMainActivity main, int n) {
        // Scrolls the home list one position at a time from position 1, so the item under test is
        // always child 0, and counts down n only over items whose cart button is visible.
        ListView list = (ListView) main.findViewById(R.id.list);
        // The loop has no bound; it ends when the n-th visible button is tapped, or with an
        // exception once the list runs out.
        for (int pos = 1; ; pos++) {
            list.setSelection(pos);
            pass(500);
            View b = all(list.getChildAt(0), R.id.iv_shopcar).get(0);
            if (b.getVisibility() == View.VISIBLE && n-- == 0) {
                b.performClick();
                pass(1500);
                return;
            }
        }
    }

    /**
     * Fills the three text fields of the address editor; an empty string leaves a field blank for
     * the form's checks.
     */
    static void fill(Activity a, String name, String phone, String detail) {
        ((TextView) a.findViewById(R.id.et_shouhuoperson)).setText(name);
        ((TextView) a.findViewById(R.id.et_shouhuophone)).setText(phone);
        ((TextView) a.findViewById(R.id.et_shouhuodetail)).setText(detail);
    }

    /** Follows the activity's last startActivity. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // opened once, and the class check stops a test from following the wrong screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        pass(1000);
        return c;
    }

    /** Comes back to a screen from the one above it. */
    static void back(ActivityController<?> c) {
        // Pausing and resuming runs the screen's onResume, which is where the screens under test
        // reload what changed above them.
        c.pause().resume();
        pass(1000);
    }

    static PopupWindow popup() {
        // The popup most recently shown anywhere in the application, or null if none has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(PopupWindow p, int id) {
        return text(p.getContentView().findViewById(id));
    }

    static View row(Activity a, int id, int n) {
        // The n-th view with this id inside the activity's mListView, counted in screen order.
        return all(a.findViewById(R.id.mListView), id).get(n);
    }

    /**
     * Joins every matching row's text in list order in List.toString form, for example "[张三, 李四]".
     */
    static String texts(Activity a, int id) {
        List<String> l = new ArrayList<>();
        for (View v : all(a.findViewById(R.id.mListView), id)) {
            l.add(text(v));
        }
        return l.toString();
    }

    /**
     * Depth-first search that includes the starting view and visits children in order, so rows
     * come out in the order the list shows them.
     */
    static List<View> all(View v, int id) {
        List<View> l = new ArrayList<>();
        if (v.getId() == id) {
            l.add(v);
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            l.addAll(all(((ViewGroup) v).getChildAt(k), id));
        }
        return l;
    }

    /** The server's reply to a GET of path. */
    static JSONObject get(String path) throws Exception {
        // Opens a plain connection to the test server and reads the whole body as UTF-8 JSON.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONArray cart(long uid) throws Exception {
        // Page 1 of the user's cart rows as the server holds them.
        return get("/shopcart/shopcartsApi/" + uid + "/1").getJSONArray("shopcarts");
    }

    /** The user's orders, newest first. */
    static JSONArray orders(long uid) throws Exception {
        // Reads the user's orders on page 1, with -1 in the path segment before the page.
        return get("/indent/indentsApi/" + uid + "/-1/1").getJSONArray("indents");
    }
}
