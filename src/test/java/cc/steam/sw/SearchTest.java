/*
 * Drives the Search tab and its results screen against the test server the way a user would:
 * labels, the four fixed lists, keyword search and its history, paging and pull-to-refresh, detail
 * and cart from a result, and the error paths. search() or startApp() must run first, because
 * results() and back() go through the main field they set. Each results() call returns the shown
 * results fragment's view and also asserts its title. titles() and history() turn the lists on
 * screen into plain strings, so each test compares whole lists at once.
 */
package cc.steam.sw;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.action.SearchHisAction;
import cc.steam.sw.activity.SearchActivity;
import cc.steam.sw.activity.SearchLabelListActivity;
import cc.steam.sw.adapter.ThingAdapter;
import cc.steam.sw.fragment.SearchFragment;
import cc.steam.sw.fragment.SearchLabelListFragment;
import cc.steam.sw.node.SearchHisNode;
import cc.steam.sw.node.ThingNode;

import com.huewu.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {
    /**
     * Set by search() or by a test's own startApp(). back() and results() read it, so one of those
     * must have run before them.
     */
    private SWMainActivity main;

    /**
     * Opens the app at home, taps the Search tab and returns the search fragment's root view,
     * which the tests use to find its views.
     */
    private View search() {
        main = startApp();
        click(main, R.id.btnsearch);
        return shown(main, SearchFragment.class).getView();
    }

    /**
     * Looks up the shown results fragment and fails the test unless its title bar reads title,
     * e.g. "科学" after tapping that label. Every call therefore also proves which results are on
     * top.
     */
    private View results(String title) {
        View v = shown(main, SearchLabelListFragment.class).getView();
        assertEquals(title, ((TextView) v.findViewById(R.id.tv_titlename)).getText().toString());
        return v;
    }

    private static List<String> titles(View results) {
        XListView list = (XListView) results.findViewById(R.id.list);
        // The list's adapter wraps the ThingAdapter together with the pull header and the
        // load-more footer. Titles come from the wrapped adapter, so they never include those
        // rows.
        List<ThingNode> nodes = ((ThingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getThingNodes();
        List<String> l = new ArrayList<>();
        // Null nodes read as no titles, giving an empty list rather than a failure.
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            l.add(nodes.get(i).getTitle());
        }
        return l;
    }

    private void back() {
        // Sends the back key straight to the main activity's onKeyDown, which decides what closes,
        // then passes time before the next step reads the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(1000);
    }

    private static List<String> history(View s) {
        ListView his = (ListView) s.findViewById(R.id.class_historyList);
        List<String> l = new ArrayList<>();
        // The visibility check runs on every pass of the loop. While the history panel is hidden
        // this gives an empty list whatever the adapter holds, so an empty result covers both a
        // hidden and a cleared history.
        for (int i = 0; s.findViewById(R.id.historyview).getVisibility() == View.VISIBLE && i < his.getCount(); i++) {
            l.add(((SearchHisNode) his.getAdapter().getItem(i)).getKeyword());
        }
        return l;
    }

    private static void focus(View s) {
        // Clearing first makes the request a real change of focus even if the box already had it,
        // since Android reports no change for a view that keeps focus. The tests then expect the
        // history panel and the cancel button to appear.
        s.findViewById(R.id.edit_subcomment).clearFocus();
        s.findViewById(R.id.edit_subcomment).requestFocus();
        pass(100);
    }

    @Test
    public void searchByLabelAndByTheFourLists() {
        View s = search();
        ListView labels = (ListView) s.findViewById(R.id.mListView);
        // The labels have loaded: the progress view is gone and the list holds seven rows, with
        // "科学" at position 1 and "套装" at 6.
        assertEquals(View.GONE, s.findViewById(R.id.progressview).getVisibility());
        assertEquals(7, labels.getCount());
        assertEquals("科学", ((TextView) labels.getAdapter().getView(1, null, labels).findViewById(R.id.tv_name)).getText());
        assertEquals("套装", ((TextView) labels.getAdapter().getView(6, null, labels).findViewById(R.id.tv_name)).getText());

        // Clicks go by adapter position; 1 is the "科学" row read above.
        labels.performItemClick(null, 1, 1);
        pass(1000);
        assertEquals(List.of("沙漏计时器", "水果电池", "气球小车", "吸管火箭", "彩虹雨", "纸杯电话"), titles(results("科学")));
        // The results' own back button returns to the search screen, whose label list stays usable
        // for the next click.
        results("科学").findViewById(R.id.btnbacksearch).performClick();
        pass(1000);
        assertNotNull(shown(main, SearchFragment.class));
        labels.performItemClick(null, 6, 6);
        pass(1000);
        assertEquals(11, titles(results("套装")).size());

        // Each fixed list is opened from the search screen after back() leaves the previous
        // results, which are the "套装" ones on the first pass. sizes[i] and fourth[i] give the
        // expected count and the fourth title, and names[i] doubles as the failure message.
        int[] lists = {R.id.ll_chooseone, R.id.ll_choosetwo, R.id.ll_choosethree, R.id.ll_choosefour};
        String[] names = {"最新", "最热", "推荐", "热卖"};
        String[] fourth = {"纸箱城堡", "手工风车", "树叶拓印", "瓶盖乐器"};
        int[] sizes = {15, 15, 7, 7};
        for (int i = 0; i < 4; i++) {
            back();
            s.findViewById(lists[i]).performClick();
            pass(1000);
            List<String> got = titles(results(names[i]));
            assertEquals(names[i], sizes[i], got.size());
            assertEquals(names[i], fourth[i], got.get(3));
        }
        assertTrue(main.isShow());
    }

    @Test
    public void resultsPageOnLoadMoreAndRefreshOnPull() throws Exception {
        View s = search();
        s.findViewById(R.id.ll_chooseone).performClick();
        pass(1000);
        View r = results("最新");
        XListView list = (XListView) r.findViewById(R.id.list);
        // The load-more footer is the last row of the wrapped adapter. The same view is clicked
        // and read throughout, so its text shows the paging state.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The first page holds 15 things; one load-more adds the next 5, making 20, with "纸杯电话"
        // last.
        footer.performClick();
        pass(1000);
        assertEquals(20, titles(r).size());
        assertEquals("纸杯电话", titles(r).get(19));
        // A second load-more finds nothing more: the count stays at 20 and the footer text says
        // there is no more.
        footer.performClick();
        pass(1000);
        assertEquals(20, titles(r).size());
        assertEquals("没有更多了", ((TextView) footer).getText());

        // Down at y 50, a move to y 400 and up again: a 350-pixel drag down that refreshes. The
        // refresh reloads only the first page, back to 15, and resets the footer text.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
        pass(1000);
        assertEquals(15, titles(r).size());
        assertEquals("查看更多", ((TextView) footer).getText());

        // A load-more that fails ends, and the next one asks for the same page.
        server.stop();
        footer.performClick();
        pass(1000);
        // The failed request leaves the footer offering more again rather than stuck.
        assertEquals("查看更多", ((TextView) footer).getText());
        restartServer();
        footer.performClick();
        pass(1000);
        assertEquals(20, titles(r).size());
    }

    @Test
    public void keywordSearchKeepsHistory() {
        View s = search();
        // Signed in after Search was first shown: the history is the account's.
        CartOrderTest.signIn(main, "13800000000");
        click(main, R.id.btnsearch);
        EditText box = (EditText) s.findViewById(R.id.edit_subcomment);
        focus(s);
        // Focus on the box shows the cancel button, and this account starts with no history.
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_btncancel).getVisibility());
        assertEquals(List.of(), history(s));

        // A keyword of only spaces counts as none, so sending it opens no results screen.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        pass(1000);
        assertNull(shown(main, SearchLabelListFragment.class));

        // A match returns one thing, hides the no-results view rl_moren and empties the box for
        // the next search.
        box.setText("纸杯");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        pass(1000);
        assertEquals(List.of("纸杯电话"), titles(results("纸杯")));
        assertEquals(View.GONE, results("纸杯").findViewById(R.id.rl_moren).getVisibility());
        assertEquals("", box.getText().toString());
        back();

        // Enter from the keyboard is the second way to send. With no match the results list is
        // empty and rl_moren is shown.
        box.setText("飞船");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pass(1000);
        assertEquals(View.VISIBLE, results("飞船").findViewById(R.id.rl_moren).getVisibility());
        assertEquals(List.of(), titles(results("飞船")));
        back();

        focus(s);
        // History lists the newest first. The store under "1" holds the same two entries, so each
        // search was saved once.
        assertEquals(List.of("飞船", "纸杯"), history(s));
        assertEquals(2, SearchHisAction.getInstance().getSearchHisNodes("1").size());
        ((ListView) s.findViewById(R.id.class_historyList)).performItemClick(null, 1, 1);
        pass(1000);
        assertEquals(List.of("纸杯电话"), titles(results("")));
        back();
        focus(s);
        assertEquals(List.of("纸杯", "飞船"), history(s));

        // Cancel hides both the panel and itself. Clear hides the panel and empties the history,
        // as the refocus after it shows.
        s.findViewById(R.id.tv_btncancel).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.historyview).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tv_btncancel).getVisibility());
        focus(s);
        s.findViewById(R.id.class_history_clear).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.historyview).getVisibility());
        focus(s);
        assertEquals(List.of(), history(s));
    }

    @Test
    public void detailAndCartFromResults() throws Exception {
        View s = search();
        ((ListView) s.findViewById(R.id.mListView)).performItemClick(null, 6, 6);
        pass(1000);
        View r = results("套装");
        XListView list = (XListView) r.findViewById(R.id.list);
        ViewGroup detail = (ViewGroup) r.findViewById(R.id.detail_view);
        // Opening a thing adds its detail as the only child of detail_view. Back removes that
        // child and leaves the results shown.
        list.performItemClick(list.getChildAt(1), 1, 1);
        pass(2000);
        assertEquals(1, detail.getChildCount());
        assertFalse(main.isShow());
        back();
        pass(1000);
        assertEquals(0, detail.getChildCount());
        assertTrue(main.isShow());
        assertNotNull(shown(main, SearchLabelListFragment.class));

        // Tapped while a pull's request is out: each reply goes to its own request.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
        // No pass comes between the pull and the cart tap, so both requests are out at once.
        // Afterwards there is no toast, the cart badge reads 1 and the pull header is back to its
        // idle text.
        list.getChildAt(1).findViewById(R.id.iv_shopcar).performClick();
        pass(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_numbermain)).getText().toString());
        assertEquals("下拉刷新", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        long uid = SWApplication.getInstance().getUserNode().getId();
        // Adapter position 0 is the pull header, whose text is read above, so row 1 is
        // ThingAdapter item 0. The cart fetched from the server for this user must therefore name
        // that thing's tid.
        try (InputStream in = new URL(server.url() + "/shopcart/shopcartsApi/" + uid + "/1").openStream()) {
            String cart = new String(in.readAllBytes(), "UTF-8");
            assertTrue(cart, cart.contains("\"tid\":" + titlesTid(r, 0)));
        }
    }

    private static int titlesTid(View results, int i) {
        XListView list = (XListView) results.findViewById(R.id.list);
        // Id of ThingAdapter item i, counted without the header row.
        return ((ThingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(i).getId();
    }

    /** The search and results screens started on their own: age rows toggle, a keyword opens its results. */
    @Test
    public void searchScreenAndResultsAsActivities() throws Exception {
        main = startApp();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        pass(1000);
        assertEquals(7, ((ListView) s.findViewById(R.id.mListView)).getCount());
        // Each age row toggles. chooseone and choosefour together select ages 2, 6 and 18, which
        // are compared as a set because their order is not checked; a second click on each clears
        // them back to "".
        click(s, R.id.ll_chooseone);
        click(s, R.id.ll_choosefour);
        assertEquals(Set.of("2", "6", "18"), Set.of(SearchActivity.GetAge().split(",")));
        click(s, R.id.ll_chooseone);
        click(s, R.id.ll_choosefour);
        assertEquals("", SearchActivity.GetAge());

        EditText box = (EditText) s.findViewById(R.id.edit_subcomment);
        box.setText("纸杯");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        pass(1000);
        // Sending a keyword starts the results activity with an empty label. The same intent then
        // builds that activity, whose titles are read from its decor view.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals("", i.getStringExtra("label"));
        SearchLabelListActivity r = Robolectric.buildActivity(SearchLabelListActivity.class, i).setup().get();
        pass(1000);
        assertEquals(List.of("纸杯电话"), titles(r.getWindow().getDecorView()));

        // Signed in on another phone: the labels answer an error, not a list.
        CartOrderTest.signIn(main, "13800000000");
        new URL(server.url() + "/user/loginApi?account=13800000000&password=123456&visitid=0").openStream().close();
        Robolectric.buildActivity(SearchActivity.class).setup();
        pass(1000);
        assertEquals("该账号已在别处登录!", ShadowToast.getTextOfLatestToast());
    }

    /** A load-more that fails asks for the same page again on the next pull. */
    @Test
    public void resultsLoadMoreAfterAFailure() throws Exception {
        startApp();
        // Built from an Intent with no extras.
        SearchLabelListActivity r = Robolectric.buildActivity(SearchLabelListActivity.class, new Intent()).setup().get();
        pass(1000);
        XListView list = (XListView) r.findViewById(R.id.list);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        server.stop();
        footer.performClick();
        pass(1000);
        restartServer();
        assertEquals("查看更多", ((TextView) footer).getText());
        footer.performClick();
        pass(1000);
        // 15 from the first page plus 5 from page two gives 20, ending in "纸杯电话" as in the earlier
        // load-more.
        assertEquals(20, titles(r.getWindow().getDecorView()).size());
        assertEquals("纸杯电话", titles(r.getWindow().getDecorView()).get(19));
    }

    @Test
    public void labelsAfterSigningInElsewhere() throws Exception {
        main = startApp();
        // The account signs in on another phone; Search then asks for its labels and hears so.
        CartOrderTest.signIn(main, "13800000000");
        // A second login for the same account, made straight against the server, comes before the
        // Search tap that loads the labels.
        new URL(server.url() + "/user/loginApi?account=13800000000&password=123456").openStream().close();
        click(main, R.id.btnsearch);
        assertEquals("该账号已在别处登录!", ShadowToast.getTextOfLatestToast());
        // The progress view is hidden on this error just as it is on success.
        assertEquals(View.GONE, shown(main, SearchFragment.class).getView().findViewById(R.id.progressview).getVisibility());
    }

    @Test
    public void labelsFailureShowsMessage() {
        main = startApp();
        // With the server down the label request fails: a toast appears, the progress view is
        // hidden and there are no label rows.
        server.stop();
        click(main, R.id.btnsearch);
        View s = shown(main, SearchFragment.class).getView();
        assertEquals("失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.progressview).getVisibility());
        assertEquals(0, ((ListView) s.findViewById(R.id.mListView)).getCount());
    }
}
