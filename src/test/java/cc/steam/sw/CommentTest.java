/*
 * Exercises the comment screens end to end under Robolectric against the running test server:
 * opening a thing's comments from its detail, praising, writing comments with camera and gallery
 * pictures, replying inside a thread, paging with pull gestures, and cancelling a post.
 * Robolectric only records the intents an activity starts, so each test builds the next screen
 * itself from shadowOf(...).getNextStartedActivity() and drives the previous one's lifecycle
 * through its ActivityController. A comment list built without an intent takes its thing from the
 * static CommentActivity.oid, which openComments sets first. The private helpers at the end stand
 * in for finger drags, the camera app, the gallery picker, picture files and raw server reads.
 */
package cc.steam.sw;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.steam.sw.activity.CommentActivity;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.SubCommentActivity;
import cc.steam.sw.activity.WriteCommentActivity;
import cc.steam.sw.adapter.GridViewGetPicAdapter;
import cc.steam.sw.photoview.ImagePagerActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * startApp, launch, pass, click, waitFor and server are neither declared nor statically imported
 * here, so they come from AppTest.
 */
public class CommentTest extends AppTest {

    /** From a thing's detail: its comments newest first, a praise, and a comment with two pictures. */
    @Test
    public void commentsFromTheDetail() throws Exception {
        startApp();
        // The detail screen gets its thing through the detailid extra; the same count view read
        // here is read again at the end, after a comment has been posted.
        Activity detail = Robolectric.buildActivity(DetailActivityViewActivity.class,
                new Intent().putExtra("detailid", "1")).setup().get();
        pass(1000);
        TextView count = (TextView) detail.findViewById(R.id.txt_comnum);
        assertEquals("2", count.getText().toString());
        click(detail, R.id.comment);
        // The intent the detail started carries the extras CommentActivity needs, so building from
        // it opens the comments of thing 1.
        ActivityController<CommentActivity> cc = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        pass(1000);
        ListView list = (ListView) cc.get().findViewById(R.id.mListView);
        // Rows come newest first, so the later of the two seeded comments is row 0.
        assertEquals("材料很好找，推荐。", text(row(list, 0), R.id.txt_comment));
        assertEquals("孩子玩了一下午，特别开心！", text(row(list, 1), R.id.txt_comment));

        // Two taps still leave a count of 1 with the pressed icon, so a repeated praise is not
        // counted a second time.
        row(list, 0).findViewById(R.id.iv_zanpic).performClick();
        pass(1000);
        row(list, 0).findViewById(R.id.iv_zanpic).performClick();
        pass(1000);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(list, 0), R.id.txt_praisenum));
        ImageView zan = (ImageView) row(list, 0).findViewById(R.id.iv_zanpic);
        assertEquals(R.drawable.zan_pre, shadowOf(zan.getDrawable()).getCreatedFromResId());

        click(cc.get(), R.id.iv_write);
        // The list is paused and stopped while the writer is in front; only the restart, start and
        // resume further down make it show the new comment.
        cc.pause().stop();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
                shadowOf(cc.get()).getNextStartedActivity()).setup().get();
        ((EditText) write.findViewById(R.id.edit_comment)).setText("做好了，很好玩");
        // One camera photo plus one gallery pick gives the two thumbnails counted below.
        camera(write);
        File picked = pick(write, 1)[0];
        assertEquals(2, ((LinearLayout) write.findViewById(R.id.imgviews)).getChildCount());
        click(write, R.id.btn_commit);
        waitFor(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(write.isFinishing());
        cc.restart().start().resume();
        pass(1000);
        // The two seeded comments plus the new one; the new one is row 0 because the list is
        // newest first.
        assertEquals(3, list.getCount());
        assertEquals("做好了，很好玩", text(row(list, 0), R.id.txt_comment));
        GridView pics = (GridView) row(list, 0).findViewById(R.id.comment_gridviews);
        assertEquals(2, pics.getCount());
        byte[] sent = Files.readAllBytes(picked.toPath());
        // Both grid positions are tried because the test does not fix the order of the two
        // uploaded pictures; the picked file's bytes must come back from the server unchanged.
        assertTrue(Arrays.equals(sent, get((String) pics.getItemAtPosition(0)))
                || Arrays.equals(sent, get((String) pics.getItemAtPosition(1))));
        assertEquals("3", count.getText().toString());
    }

    /** A comment's thread: praise it, reply to it and to a reply, delete one's own reply, see a picture. */
    @Test
    public void commentThread() throws Exception {
        launch();
        CommentActivity comments = openComments(1).get();
        ListView list = (ListView) comments.findViewById(R.id.mListView);
        // Row 1 is the older seeded comment; tapping its reply count opens its thread.
        row(list, 1).findViewById(R.id.txt_commentnum).performClick();
        SubCommentActivity sub = Robolectric.buildActivity(SubCommentActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        pass(1000);
        ListView thread = (ListView) sub.findViewById(R.id.mListView);
        // Row 0 of a thread is the comment itself, and the replies follow; a reply to a reply
        // shows both nicknames in one label.
        View head = row(thread, 0);
        assertEquals("乐乐爸爸", text(head, R.id.txt_nickname));
        assertEquals("孩子玩了一下午，特别开心！", text(head, R.id.txt_comment));
        assertEquals("小明妈妈", text(row(thread, 1), R.id.txt_nickname));
        assertEquals("乐乐爸爸回复小明妈妈", text(row(thread, 2), R.id.txt_nickname));

        // praised while a pull-down reload is on its way: each answer is read as its own
        row(thread, 0);
        // Unlike pull, drag returns without passing time, so the praise below is sent while the
        // reload's reply is still pending.
        drag(sub.findViewById(R.id.main_pull_refresh_view), 300);
        head.findViewById(R.id.iv_zanpic).performClick();
        pass(1000);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(thread, 0), R.id.txt_praisenum));
        ImageView zan = (ImageView) row(thread, 0).findViewById(R.id.iv_zanpic);
        assertEquals(R.drawable.zan_pre, shadowOf(zan.getDrawable()).getCreatedFromResId());

        EditText edit = (EditText) sub.findViewById(R.id.edit_subcomment);
        send(edit, "我也想试试");
        // A reply to the comment itself shows under the visitor's nickname alone and lands on row
        // 3, after the two existing replies.
        assertEquals("游客: 我也想试试", line(row(thread, 3)));
        // Tapping a reply makes it the target, which the hint shows; after the send the hint goes
        // back to the plain one.
        row(thread, 2).performClick();
        assertEquals("回复:乐乐爸爸", edit.getHint().toString());
        send(edit, "好的");
        assertEquals("评论", edit.getHint().toString());
        assertEquals("游客回复乐乐爸爸: 好的", line(row(thread, 3)));
        // The comment plus four replies; the newest reply now holds row 3 and pushes the first one
        // down.
        assertEquals(5, thread.getCount());

        // Tapping one's own reply asks before deleting it; after the confirm the popup closes, one
        // row is gone and the earlier own reply is back on row 3.
        row(thread, 3).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("是否删除评论", ((TextView) pop.getContentView().findViewById(R.id.logoutip)).getText().toString());
        pop.getContentView().findViewById(R.id.txt_confirm).performClick();
        pass(1000);
        assertFalse(pop.isShowing());
        assertEquals(4, thread.getCount());
        assertEquals("游客: 我也想试试", line(row(thread, 3)));

        GridView pics = (GridView) row(thread, 0).findViewById(R.id.subcomment_gridviews);
        // The second picture of the head's grid opens the pager at index 1, so its indicator reads
        // 2/2.
        pics.getChildAt(1).findViewById(R.id.ItemImage).performClick();
        Intent viewer = shadowOf(sub).getNextStartedActivity();
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.indicator));
        assertTrue(viewer.getStringArrayExtra("image_urls")[1].contains("fileName=blue.png"));
        String[] urls = viewer.getStringArrayExtra("image_urls"); // a grid made from one array opens the viewer on it
        // getView with a null convertView builds a fresh cell, whose click must start the viewer
        // with the very array the adapter was given.
        new GridViewGetPicAdapter(urls, urls.length).getView(1, null, pics).findViewById(R.id.ItemImage).performClick();
        assertArrayEquals(urls, shadowOf(sub).getNextStartedActivity().getStringArrayExtra("image_urls"));
    }

    /** Pulling up brings the next page of comments (an empty one keeps the rows), and of a comment's replies; pulling down starts again. */
    @Test
    public void pageByPage() throws Exception {
        launch();
        // Fifteen extra comments on thing 1, which already has two, make seventeen: the first page
        // shows fifteen and one pull up at the bottom adds the other two.
        for (int k = 1; k <= 15; k++) {
            get(server.url() + "/comment/saveApi?oid=1&uid=1&type=0&comment=c" + k);
        }
        CommentActivity comments = openComments(1).get();
        ListView list = (ListView) comments.findViewById(R.id.mListView);
        assertEquals(15, list.getCount());
        // Scrolling to the last row first lets the upward drag (negative dy) ask for the next page
        // instead of moving the list.
        row(list, 14);
        pull(comments.findViewById(R.id.main_pull_refresh_view), -300);
        assertEquals(17, list.getCount());
        // Row 16, the oldest comment, is the seeded one with replies.
        row(list, 16).performClick();
        SubCommentActivity sub = Robolectric.buildActivity(SubCommentActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        pass(1000);
        // The replies are added after the thread has loaded, so only the pull down at row 0 brings
        // them in.
        for (int k = 1; k <= 15; k++) {
            get(server.url() + "/comment/saveCommentZiApi?oid=" + SubCommentActivity.commentNode.getId()
                    + "&uid=1&comment=r" + k);
        }
        View pull = sub.findViewById(R.id.main_pull_refresh_view);
        ListView thread = (ListView) sub.findViewById(R.id.mListView);
        row(thread, 0);
        pull(pull, 300);
        assertEquals(17, thread.getCount()); // the comment, 15 replies and one answer to the first
        // At the bottom a pull up fetches the next page of replies, whose single row is the last
        // reply added.
        row(thread, 16);
        pull(pull, -300);
        assertEquals(18, thread.getCount());
        assertEquals("r15", text(row(thread, 17), R.id.txt_comment));
        // Pulling down again starts from the first page, dropping the extra row.
        row(thread, 0);
        pull(pull, 300);
        assertEquals(17, thread.getCount());
        row(list, 0);
        // The comment list restarts from its first page too, back to fifteen rows.
        pull(comments.findViewById(R.id.main_pull_refresh_view), 300);
        assertEquals(15, list.getCount());

        // Thing 4 has exactly a page: the empty next page keeps the rows.
        for (int k = 2; k <= 15; k++) {
            get(server.url() + "/comment/saveApi?oid=4&uid=1&type=0&comment=d" + k);
        }
        comments = openComments(4).get();
        list = (ListView) comments.findViewById(R.id.mListView);
        row(list, 14);
        pull(comments.findViewById(R.id.main_pull_refresh_view), -300);
        // rl_moren is the no-comments view shown in writeRules; an empty next page leaves it
        // hidden.
        assertEquals(View.GONE, comments.findViewById(R.id.rl_moren).getVisibility());
        assertEquals(15, list.getCount());
    }

    /** No comments yet; the camera needs storage; pictures stop at six, a tapped one can be deleted; text is needed. */
    @Test
    public void writeRules() throws Exception {
        launch();
        ActivityController<CommentActivity> cc = openComments(2);
        CommentActivity comments = cc.get();
        ListView list = (ListView) comments.findViewById(R.id.mListView);
        // Thing 2 has no comments, so the empty view shows and the pull-to-refresh list is hidden.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.rl_moren).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.main_pull_refresh_view).getVisibility());

        click(comments, R.id.iv_write);
        // Only paused here; the resume at the end reloads the list with the new comment.
        cc.pause();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        // With storage removed the camera choice shows a toast instead of starting the camera;
        // camera below mounts it again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        addMenu(write).getContentView().findViewById(R.id.txt_pai).performClick();
        assertEquals("未检测到SD卡，无法保存图片", ShadowToast.getTextOfLatestToast());
        pass(1000);
        camera(write);
        // A camera photo plus six picks offers seven pictures, yet six thumbnails are kept and the
        // add button hides.
        pick(write, 6);
        LinearLayout thumbs = (LinearLayout) write.findViewById(R.id.imgviews);
        assertEquals(6, thumbs.getChildCount());
        assertEquals(View.GONE, write.findViewById(R.id.btn_add).getVisibility());
        // Tapping a thumbnail opens its menu with the delete row visible; deleting one brings the
        // add button back.
        thumbs.getChildAt(0).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.deleteview).getVisibility());
        menu.findViewById(R.id.txt_delete).performClick();
        pass(1000);
        assertEquals(5, thumbs.getChildCount());
        assertEquals(View.VISIBLE, write.findViewById(R.id.btn_add).getVisibility());

        click(write, R.id.btn_commit);
        // Committing with empty text shows a toast and keeps the writer open.
        assertEquals("要偷懒～，写些内容吧", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.edit_comment)).setText("第一条");
        click(write, R.id.btn_commit);
        waitFor(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
        cc.resume();
        pass(1000);
        assertEquals(View.GONE, comments.findViewById(R.id.rl_moren).getVisibility());
        assertEquals(1, list.getCount());
        // All five remaining pictures were uploaded with the comment.
        assertEquals(5, ((GridView) row(list, 0).findViewById(R.id.comment_gridviews)).getCount());
    }

    /** Pictures keep their own upload after a deletion or a replacement; a cancel before sending posts nothing, one after shows it posted. */
    @Test
    public void picturesAfterDeleteAndReplaceAndCancel() throws Exception {
        launch();
        ActivityController<CommentActivity> cc = openComments(2);
        click(cc.get(), R.id.iv_write);
        cc.pause();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
                shadowOf(cc.get()).getNextStartedActivity()).setup().get();
        ((EditText) write.findViewById(R.id.edit_comment)).setText("拍了三张");
        LinearLayout thumbs = (LinearLayout) write.findViewById(R.id.imgviews);
        // Two photos, then the first deleted, leaves one; a third photo makes two, of which
        // thumbnail 0 is the second photo.
        camera(write);
        camera(write);
        thumb(thumbs, 0, R.id.txt_delete);
        camera(write);
        thumb(thumbs, 0, R.id.txt_select); // the second photo is replaced by a gallery picture
        // The gallery answer is MultiImageSelectorActivity's result list, here one path of a
        // picture saved in the cache directory.
        ArrayList<String> paths = new ArrayList<String>(List.of(save(new File(write.getCacheDir(), "pic.jpg")).getPath()));
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        thumb(thumbs, 0, R.id.txt_delete);
        // After the replacement and another deletion one picture remains, the one that is posted.
        assertEquals(1, thumbs.getChildCount());

        // Cleared so that the null check below sees only toasts from this send.
        ShadowToast.reset();
        CollectFeedbackTest.sendAndCancel(write, R.id.btn_commit, true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        CollectFeedbackTest.sendAndCancel(write, R.id.btn_commit, false); // too late: it is posted, and shown so
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(write.isFinishing());
        cc.resume();
        pass(1000);
        ListView list = (ListView) cc.get().findViewById(R.id.mListView);
        assertEquals(1, list.getCount());
        // The posted comment carries only the one remaining picture.
        assertEquals(1, ((GridView) row(list, 0).findViewById(R.id.comment_gridviews)).getCount());
    }

    /** Taps a picture and the row of the menu that it opens. */
    private static void thumb(LinearLayout thumbs, int i, int row) {
        thumbs.getChildAt(i).performClick();
        // The menu is the application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        pass(1000);
    }

    /**
     * Returns the controller so a test can pause and resume the list around the writer.
     */
    private static ActivityController<CommentActivity> openComments(int tid) {
        // oid is static and the activity is built without an intent, so it must be set before
        // setup.
        CommentActivity.oid = tid;
        ActivityController<CommentActivity> cc = Robolectric.buildActivity(CommentActivity.class).setup();
        pass(1000);
        return cc;
    }

    /** Scrolls the list to the position and returns its row. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        pass(100);
        // Children are indexed from the first visible row, so the position is shifted by it; for
        // example position 16 with row 10 first visible is child 6.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String line(View row) {
        // Joins nickname and text the way the thread assertions expect them.
        return text(row, R.id.txt_nickname) + ": " + text(row, R.id.txt_comment);
    }

    private static void send(EditText edit, String s) {
        edit.setText(s);
        // The send action of the keyboard posts the reply; every call then requires the success
        // toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        pass(1000);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A finger drags the view by dy pixels and lets go. */
    private static void pull(View v, int dy) {
        drag(v, dy);
        pass(1000);
    }

    /** The same drag, without waiting for what it asks for. */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t; the finger starts at (100, 200), so a positive dy
        // pulls down and a negative one pulls up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten equal steps of dy/10; for dy = 300 the moves go 230, 260 and so on up to 500,
            // and the lift happens at 500.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 100, 200 + dy * k / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    private static PopupWindow addMenu(Activity write) {
        click(write, R.id.btn_add);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The camera app answers by writing a photo where it was asked to. */
    private static void camera(Activity write) throws Exception {
        // The camera choice checks storage first, so it is mounted before the menu row is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addMenu(write).getContentView().findViewById(R.id.txt_pai).performClick();
        IntentForResult cam = shadowOf(write).getNextStartedActivityForResult();
        // The writer names the photo's file in EXTRA_OUTPUT; a picture is written there before the
        // result comes back, so the writer finds a real file, and the result intent is null as a
        // camera's is when it writes to that file.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(new File(out.getPath()));
        shadowOf(write).receiveResult(cam.intent, Activity.RESULT_OK, null);
        pass(1000);
    }

    /** Puts n pictures in the phone's gallery and ticks them all in the image picker. */
    private static File[] pick(Activity write, int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".jpg");
            // Each insert makes a gallery entry; the path in its _data column then gets a real
            // JPEG so the picker can show it.
            Uri img = write.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            try (Cursor c = write.getContentResolver().query(img, new String[] {"_data"}, null, null, null)) {
                c.moveToNext();
                // The written files are returned so callers can compare their bytes with what the
                // server serves.
                files[i] = save(new File(c.getString(0)));
            }
        }
        addMenu(write).getContentView().findViewById(R.id.txt_select).performClick();
        IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        pass(500);
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < n; i++) {
            // Clicking cell i ticks the picture at position i in the picker's grid.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        // button1 confirms the selection; the picker's result code and intent are then handed back
        // to the writer as its answer.
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(write).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(1000);
        return files;
    }

    private static File save(File f) throws Exception {
        // The parent directories may not exist yet, for example for a camera path.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 90 by 60 bitmap stored as JPEG at quality 90 is enough to be a valid picture
            // file.
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body, as used to compare an uploaded picture with the file
            // sent.
            return in.readAllBytes();
        }
    }
}
