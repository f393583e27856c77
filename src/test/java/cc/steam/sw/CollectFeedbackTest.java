/*
 * Drives the collection, feedback, contact and update screens of the app against the test
 * `server`. Rows of a ListView are reached by laying the list out at 1080×1920 so its children
 * exist; position 0 is a header and the last position is a load-more footer. The server's state is
 * read back over HTTP, and stored feedback by reflection on SwServer's private opinions list. To
 * tap the upload dialog's cancel at a chosen moment, the cancel test holds the upload thread
 * inside the JVM-wide ProxySelector or CookieHandler, then restores both.
 */
package cc.steam.sw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.activity.CollectActivity;
import cc.steam.sw.activity.ContactusUsActivity;
import cc.steam.sw.activity.FeedBackActivity;
import cc.steam.sw.activity.VersionUpActivity;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.fragment.SetFragment;
import cc.steam.sw.node.ThingNode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.SwServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectFeedbackTest extends AppTest {

    /** Signs in through Settings → account → LoginFragment, which returns to Settings. */
    private static SWMainActivity signIn(String account) {
        // Signs in through the Settings login fragment, then checks that the app went back to
        // Settings.
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        click(main, R.id.account);
        View login = shown(main, LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        pass(1000);
        assertNotNull(shown(main, SetFragment.class));
        return main;
    }

    private static View row(ListView list, int row) {
        // Measuring and laying out at a fixed size makes the list create its child views without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The +1 skips the header; with the first visible position at 0, row 0 is child 1.
        return list.getChildAt(row + 1 - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, int row) {
        // Clicks at adapter position row + 1, the same header offset, and gives the detail two
        // seconds to load.
        list.performItemClick(row(list, row), row + 1, 0);
        pass(2000);
    }

    private static void back(SWMainActivity main) {
        // Sends the back key straight to the activity's onKeyDown, which handles the back steps
        // between its fragments.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(1500);
    }

    private static String get(String path) throws Exception {
        try (Scanner s = new Scanner(new URL(server.url() + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The things the server holds in the user's collection, by id. */
    private static String collected(long uid) throws Exception {
        // The search below looks for "\"id\":N," with the trailing comma, so checking id 1 cannot
        // match id 12.
        return new JSONObject(get("/thing/mythingsApi/1/" + uid)).getJSONArray("things").toString();
    }

    /** Settings row → the activity it starts, created. */
    private static <T extends Activity> T open(SWMainActivity main, int row, Class<T> type) {
        click(main, R.id.btnsetting);
        click(main, row);
        // Consumes the intent the Settings row started and builds that activity from it.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void collectThenDeleteAndBuyFromCollection() throws Exception {
        SWMainActivity main = signIn("13900000000");
        click(main, R.id.btnhome);
        ListView home = (ListView) shown(main, HomeFragment.class).getView().findViewById(R.id.list);
        // Collects the first two home items, each through the share-and-collect popup, going back
        // to the list after each.
        for (int i = 0; i < 2; i++) {
            tap(home, i);
            click(main, R.id.zansharecollect);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.collect).performClick();
            pass(1500);
            assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
            back(main);
        }
        // Positions 1 and 2 are the first two items, because position 0 is the header.
        ThingNode first = (ThingNode) home.getItemAtPosition(1), second = (ThingNode) home.getItemAtPosition(2);

        click(main, R.id.btnsetting);
        click(main, R.id.collection);
        View screen = shown(main, CollectFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The most recent collection comes first, so the second item is row 0.
        assertEquals(second.getTitle(), ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(first.getTitle(), ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        // Delete icons stay hidden until edit mode is turned on.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_deletecollect).getVisibility());

        click(main, R.id.btneditt);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btncancel).getVisibility());
        row(list, 0).findViewById(R.id.iv_deletecollect).performClick();
        pass(1500);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        // A delete also sets HomeFragment's static marker to its own name.
        assertEquals("RESHHOMEFRCOLLECTION", HomeFragment.RESHHOMEFRCOLLECTION);
        // The adapter count minus the header and the footer leaves the rows, one after the delete.
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertFalse(collected(2).contains("\"id\":" + second.getId() + ","));
        assertTrue(collected(2).contains("\"id\":" + first.getId() + ","));
        click(main, R.id.btncancel);

        // The cart icon of the row left (things with suitflag 1 can be bought).
        ThingNode left = (ThingNode) list.getItemAtPosition(1);
        // Only things with suitflag 1 show a cart icon, so the test checks the row left qualifies
        // before tapping it.
        assertEquals(1, left.getSuitflag());
        row(list, 0).findViewById(R.id.iv_shopcar).performClick();
        pass(2000);
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_numbermain)).getText().toString());
        assertTrue(get("/shopcart/shopcartsApi/2/1").contains("\"tid\":" + left.getId() + ","));

        // A row opens the detail in place; the bar stays hidden over it when the app comes back.
        tap(list, 0);
        // The detail opens inside the fragment's detail_view instead of in a new screen.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.detail_view)).getChildCount());
        // Pausing and resuming the main screen must leave the bar hidden while the detail is open;
        // the fragment type kept in preferences records that the collection was showing.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        pass(500);
        assertFalse(main.isShow());
        assertEquals("CollectFragment", main.getSharedPreferences("activityframent", Context.MODE_PRIVATE)
                .getString("framenttype", ""));
        // The first back closes the detail and brings the bar back; the second goes to Settings.
        back(main);
        assertTrue(main.isShow());
        back(main);
        assertNotNull(shown(main, SetFragment.class));
    }

    @Test
    public void emptyCollectionAndRefusedDelete() throws Exception {
        // User 1 starts with three collected things.
        SWMainActivity main = signIn("13800000000");
        click(main, R.id.collection);
        View screen = shown(main, CollectFragment.class).getView();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount() - 2);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_moren).getVisibility());
        // A load-more that fails ends.
        server.stop();
        TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        more.performClick();
        pass(1000);
        assertEquals("查看更多", more.getText().toString());
        restartServer();
        click(main, R.id.btneditt);
        get("/collect/cancelApi/" + ((ThingNode) list.getItemAtPosition(1)).getId() + "/1");
        row(list, 0).findViewById(R.id.iv_deletecollect).performClick();
        pass(1500);
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
        // Positions 2 and 3 are the other two rows, cancelled on the server so the collection
        // becomes empty.
        for (int i = 2; i <= 3; i++) {
            get("/collect/cancelApi/" + ((ThingNode) list.getItemAtPosition(i)).getId() + "/1");
        }
        // Back to Settings, then in again: the empty view, and 编辑 does nothing.
        back(main);
        click(main, R.id.collection);
        screen = shown(main, CollectFragment.class).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_moren).getVisibility());
        click(main, R.id.btneditt);
        // With no rows, the edit button does not enter edit mode, so no cancel button appears.
        assertEquals(View.GONE, screen.findViewById(R.id.btncancel).getVisibility());
    }

    /** The collection as a screen of its own: its rows, edit mode, a delete and a row's cart icon. */
    @Test
    public void collectionScreenListsDeletesAndBuys() throws Exception {
        SWMainActivity main = signIn("13800000000");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        pass(1000);
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount() - 2);
        click(screen, R.id.btneditt);
        ThingNode gone = (ThingNode) list.getItemAtPosition(1);
        row(list, 0).findViewById(R.id.iv_deletecollect).performClick();
        pass(1500);
        // This screen's success toast ends in an ASCII !, while the collection fragment's uses a
        // full-width one.
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount() - 2);
        assertFalse(collected(1).contains("\"id\":" + gone.getId() + ","));
        click(screen, R.id.btncancel);
        ThingNode left = (ThingNode) list.getItemAtPosition(1);
        assertEquals(1, left.getSuitflag());
        row(list, 0).findViewById(R.id.iv_shopcar).performClick();
        pass(2000);
        // The cart icon here reports success with a toast instead of a badge.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("/shopcart/shopcartsApi/1/1").contains("\"tid\":" + left.getId() + ","));
    }

    @Test
    public void sendFeedbackWithPicture() throws Exception {
        SWMainActivity main = startApp();
        FeedBackActivity feed = open(main, R.id.feedback, FeedBackActivity.class);
        click(feed, R.id.ckandupdate);
        // Sending with no text is refused with a toast before anything is uploaded.
        assertEquals("不要偷懒～，写些反馈吧", ShadowToast.getTextOfLatestToast());

        // The picture's bytes are the text "picture", so downloading the stored file later must
        // return that same text.
        File pic = new File(feed.getCacheDir(), "IMG_1.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write("picture".getBytes());
        }
        click(feed, R.id.btn_add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txt_select).performClick();
        pass(1000);
        Intent pick = shadowOf(feed).getNextStartedActivity();
        // Choosing from the gallery opens the multi-image selector, whose result list the test
        // delivers as select_result.
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(pic.getPath());
        shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(1, ((ViewGroup) feed.findViewById(R.id.imgviews)).getChildCount());

        ((EditText) feed.findViewById(R.id.edit_yijian)).setText("很好玩的手工");
        click(feed, R.id.ckandupdate);
        // The upload ends off the main thread, so the test polls for the success toast.
        waitFor(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feed.isFinishing());
        Field f = SwServer.class.getDeclaredField("opinions");
        f.setAccessible(true);
        JSONObject o = ((List<JSONObject>) f.get(server)).get(0);
        assertEquals("很好玩的手工", o.getString("content"));
        // The stored picture field is a file name the server serves back unchanged.
        assertEquals("picture", get("/file/getFileUrl?fileName=" + o.getString("picture")));
    }

    /** Pictures keep their own upload after a deletion or a replacement; a cancel before sending sends nothing, one after shows it sent. */
    @Test
    public void feedbackPicturesAndCancel() throws Exception {
        FeedBackActivity feed = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feed.findViewById(R.id.edit_yijian)).setText("拍了三张");
        LinearLayout thumbs = (LinearLayout) feed.findViewById(R.id.imgviews);
        View add = feed.findViewById(R.id.btn_add);
        // Two photos, delete the first, a third photo: the thumbnails are now the second and third
        // photos.
        camera(feed, add);
        camera(feed, add);
        menu(feed, thumbs.getChildAt(0), R.id.txt_delete);
        camera(feed, add);
        File pic = new File(feed.getCacheDir(), "IMG_1.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write("picture".getBytes());
        }
        menu(feed, thumbs.getChildAt(0), R.id.txt_select); // replaces the second photo
        ArrayList<String> paths = new ArrayList<String>(List.of(pic.getPath()));
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        // Deleting child 0 removes the replacement, leaving only the third photo.
        menu(feed, thumbs.getChildAt(0), R.id.txt_delete);
        assertEquals(1, thumbs.getChildCount());

        // Clearing toasts lets the next assertion prove a cancel before sending shows none.
        ShadowToast.reset();
        // Cancelled before the request goes out: no toast, the screen stays and the server stores
        // nothing.
        sendAndCancel(feed, R.id.ckandupdate, true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());
        assertEquals(0, opinions().size());
        // Cancelled after the request has gone out: the server stores it and the screen reports
        // success and closes.
        sendAndCancel(feed, R.id.ckandupdate, false);
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(feed.isFinishing());
        assertEquals(1, opinions().size());
        String stored = opinions().get(0).getString("picture");
        // A stored value without a comma holds exactly one picture name, so a deleted or replaced
        // photo would fail the match.
        assertTrue(stored, stored.matches("[^,]+")); // the third photo alone
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> opinions() throws Exception {
        // Reads SwServer's private opinions list by reflection, since the tests read no endpoint
        // for it.
        Field f = SwServer.class.getDeclaredField("opinions");
        f.setAccessible(true);
        return (List<JSONObject>) f.get(server);
    }

    /** Opens the picture menu from the view and taps the row. */
    private static void menu(Activity a, View from, int row) {
        // Tapping the view opens the picture popup; the row id chooses its action.
        from.performClick();
        pass(1000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        pass(1000);
    }

    /** The camera, asked from the view's menu, answers with a photo. */
    private static void camera(Activity a, View from) throws Exception {
        // Marks external storage as mounted, then asks for a photo through the menu's camera row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(a, from, R.id.txt_pai);
        IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        // The app names the photo file through EXTRA_OUTPUT; the test writes a 90×60 JPEG there in
        // place of a camera.
        Uri photo = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app has to read the photo from the file it named.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        pass(1000);
    }

    /**
     * Sends with the button and taps the progress dialog's 取消 while the upload's thread waits: at its
     * connection, before anything goes out, or at its cookies, as the request goes out.
     */
    static void sendAndCancel(Activity a, int send, boolean beforeSending) throws Exception {
        // waiting opens when the upload thread reaches the hold point; go keeps that thread there
        // until the test has tapped cancel.
        CountDownLatch waiting = new CountDownLatch(1), go = new CountDownLatch(1);
        Thread[] upload = new Thread[1];
        Runnable hold = () -> {
            upload[0] = Thread.currentThread();
            waiting.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
            }
        };
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // The ProxySelector is asked at connect time, before any request bytes go out; the
                // /saveApi suffix holds only the feedback save.
                if (beforeSending && uri.getPath().endsWith("/saveApi")) {
                    hold.run();
                }
                return List.of(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // The CookieHandler is asked while the request headers are built, so holding here
                // means the request is already on its way.
                if (!beforeSending && uri.getPath().endsWith("/saveApi")) {
                    hold.run();
                }
                // An empty map adds no cookies to the request.
                return Map.of();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            a.findViewById(send).performClick();
            // Fails after ten seconds if the upload never reaches the chosen hold point.
            assertTrue(waiting.await(10, TimeUnit.SECONDS));
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main-thread work the cancel posted before the upload thread is let go.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Runs even when an assertion fails, so the upload thread never stays blocked; the
            // proxy default is restored and the cookie handler cleared.
            go.countDown();
            ProxySelector.setDefault(proxies);
            CookieHandler.setDefault(null);
        }
        // Waits up to ten seconds for the released upload to finish, then gives its reply time to
        // reach the screen.
        upload[0].join(10000);
        pass(1000);
    }

    @Test
    public void contactUsDialsTheShop() {
        SWMainActivity main = startApp();
        ContactusUsActivity contact = open(main, R.id.contactus, ContactusUsActivity.class);
        TextView phone = (TextView) contact.findViewById(R.id.txt_phone);
        assertEquals("400-000-0000", phone.getText().toString());
        click(contact, R.id.txt_phone);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btv_call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // The call button opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    @Test
    public void checkForUpdate() throws Exception {
        SWMainActivity main = startApp();
        VersionUpActivity up = open(main, R.id.ckupdate, VersionUpActivity.class);
        assertEquals("version 1.0", ((TextView) up.findViewById(R.id.txt_version)).getText().toString());
        // The check row has no id here, so it is found as child 3 of the version label's parent.
        View check = ((ViewGroup) up.findViewById(R.id.txt_version).getParent()).getChildAt(3);

        // Equal to the app's: no dialog, the answer says so; asked again, the kept answer says so.
        check.performClick();
        pass(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The server's version equals the app's, so no dialog shows and a toast says it is
        // current.
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
        // No pause here: the second answer comes from the one kept by the first check.
        check.performClick();
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

        server.setVersion("1.1");
        // A fresh screen has no kept answer, so it asks the server again and sees 1.1.
        up = Robolectric.buildActivity(VersionUpActivity.class).setup().get();
        check = ((ViewGroup) up.findViewById(R.id.txt_version).getParent()).getChildAt(3);
        check.performClick();
        pass(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
        // The dialog's message joins a fixed prompt with the release notes from the server.
        assertEquals("发现新版本,建议立即更新使用.\n\n首个版本", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting opens the APK's download URL on the test server with ACTION_VIEW.
        Intent view = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/file/getFileUrl?fileName=sw.apk", view.getData().toString());
        check.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }
}
