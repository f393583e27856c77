/*
 * Drives the app's account flows end to end under Robolectric against the backend object held in
 * the inherited server field. Tests start the app and click through settings, login, registration,
 * password reset and the account screen, then check the latest toast and the backend's own
 * records. tap and popup click a view and then call pass(1000) before the caller reads anything.
 * serverUser, smsCode and serverField read the backend's private maps by reflection. The tests
 * rely on backend data in which PHONE has password 123456 and a photo named pink.png.
 */
package cc.steam.sw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cc.steam.sw.activity.AccountActivity;
import cc.steam.sw.activity.ContactusUsActivity;
import cc.steam.sw.activity.FeedBackActivity;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.activity.MineOrderActivity;
import cc.steam.sw.activity.NickNameActivity;
import cc.steam.sw.activity.VersionUpActivity;
import cc.steam.sw.fragment.AccountFragment;
import cc.steam.sw.fragment.ChangePwdFragment;
import cc.steam.sw.fragment.ChangePwdFramentTwo;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.InterestFragment;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.fragment.RegisterFragment;
import cc.steam.sw.fragment.SetFragment;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.UserNode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, sign-in, registration with interests, forgotten password, the account screen. */
public class AccountTest extends AppTest {
    /**
     * Account the backend already has; it matches Utility.isMobile's pattern of a 1 followed by
     * ten digits.
     */
    static final String PHONE = "13800000000";

    @Test
    public void settingsRowsOpenTheirScreens() {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        SetFragment set = shown(main, SetFragment.class);
        // While signed out, the settings screen hides its interest row.
        assertEquals(View.GONE, set.getView().findViewById(R.id.interest).getVisibility());
        tap(set, R.id.feedback);
        assertStarted(main, FeedBackActivity.class);
        tap(set, R.id.contactus);
        assertStarted(main, ContactusUsActivity.class);
        tap(set, R.id.ckupdate);
        assertStarted(main, VersionUpActivity.class);
        tap(set, R.id.ordermine);
        // While signed out, the order row opens the login fragment with framentType 2 instead of
        // the order screen; back returns to settings.
        assertEquals(2, LoginFragment.framentType);
        tap(shown(main, LoginFragment.class), R.id.btn_back);
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, LoginFragment.class), R.id.btn_back);
        tap(shown(main, SetFragment.class), R.id.collection);
        assertNotNull(shown(main, CollectFragment.class));
    }

    @Test
    public void signInFromSettingsThenSignOut() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.ordermine);
        LoginFragment login = shown(main, LoginFragment.class);
        // Login checks the fields in this order: empty phone, a phone that fails the mobile
        // pattern (7 digits here), empty password, then the backend's rejection.
        tap(login, R.id.btn_login);
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, "1380000");
        tap(login, R.id.btn_login);
        assertEquals("请输入有效手机号码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, PHONE);
        tap(login, R.id.btn_login);
        assertEquals("请输入登录密码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_password, "654321");
        tap(login, R.id.btn_login);
        assertEquals("账号或密码错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(SWApplication.isLogin());

        type(login, R.id.edit_password, "123456");
        tap(login, R.id.btn_login);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isShow());
        UserNode user = SWApplication.getInstance().getUserNode();
        // The stored user keeps the typed password, and its token is the one the backend issued
        // for that account.
        assertEquals("123456", user.getPassword());
        assertEquals(serverUser("account", PHONE).getString("token"), user.getToken());
        SetFragment set = shown(main, SetFragment.class);
        tap(set, R.id.ordermine);
        // Once signed in, the same row starts MineOrderActivity.
        assertStarted(main, MineOrderActivity.class);
        tap(set, R.id.account);

        tap(shown(main, AccountFragment.class), R.id.btn_tuichu);
        // Signing out asks for confirmation in a popup window.
        popup(R.id.txt_confirm);
        assertNotNull(shown(main, LoginFragment.class));
        assertFalse(SWApplication.isLogin());
        UserNode visitor = SWApplication.getInstance().getUserNode();
        // After sign-out the app holds a visitor user with an empty account and a token the
        // backend records for that visitor's id.
        assertEquals("", visitor.getAccount());
        assertEquals(visitor.getToken(), serverUser("id", visitor.getId()).getString("token"));
    }

    @Test
    public void registerThenPickInterests() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, LoginFragment.class), R.id.btn_caccount);
        RegisterFragment reg = shown(main, RegisterFragment.class);
        type(reg, R.id.edit_phone, "13700000001");
        tap(reg, R.id.getcode);
        TextView getcode = (TextView) reg.getView().findViewById(R.id.getcode);
        // After the code request and its pass(1000), the button shows 119 and stays disabled while
        // it counts down.
        assertEquals("重发验证码(119)", getcode.getText().toString());
        assertFalse(getcode.isEnabled());
        // The code is read from the backend's record of what it sent, so the test needs no fixed
        // code.
        type(reg, R.id.edit_vevcode, smsCode("13700000001"));
        type(reg, R.id.edit_password, "abcdef");
        tap(reg, R.id.btn_register);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

        InterestFragment interest = shown(main, InterestFragment.class);
        assertEquals(6, ((GridView) interest.getView().findViewById(R.id.gridviews)).getAdapter().getCount());
        View music = tile(interest, "音乐");
        // The first touch selects the tile and the second deselects it, so completing with nothing
        // selected is refused.
        touch(music);
        touch(music);
        tap(interest, R.id.btn_complete);
        assertEquals("请至少选择一个兴趣！", ShadowToast.getTextOfLatestToast());
        // A third touch selects the tile again.
        touch(music);
        tap(interest, R.id.btn_complete);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // The home list then holds only the thing matching the chosen interest.
        assertEquals(Arrays.asList("瓶盖乐器"), homeTitles(main));
        JSONObject account = serverUser("account", "13700000001");
        assertEquals("abcdef", account.getString("password"));
        // The backend stored the registration password and the chosen interest value.
        assertEquals("4", account.getString("interest"));
        assertEquals("abcdef", SWApplication.getInstance().getUserNode().getPassword());
        assertTrue(SWApplication.isLogin());
    }

    /** Two visitors register at checkout in turn: each interest screen lists the labels. */
    @Test
    public void interestsAgainOnALaterRegistration() throws Exception {
        SWMainActivity main = startApp();
        for (String phone : new String[]{"13700000001", "13700000002"}) {
            // A fresh LoginActivity each round, so the second registration reaches a new interest
            // screen.
            ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
            tap(current(host.get()), R.id.btn_caccount);
            Fragment reg = current(host.get());
            type(reg, R.id.edit_phone, phone);
            tap(reg, R.id.getcode);
            type(reg, R.id.edit_vevcode, smsCode(phone));
            type(reg, R.id.edit_password, "abcdef");
            tap(reg, R.id.btn_register);
            InterestFragment interest = (InterestFragment) current(host.get());
            assertEquals(6, ((GridView) interest.getView().findViewById(R.id.gridviews)).getAdapter().getCount());
            touch(tile(interest, "音乐"));
            tap(interest, R.id.btn_complete);
            assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
            // Completing interests finishes the hosting activity; destroying it before the next
            // round leaves at most one host alive.
            assertTrue(host.get().isFinishing());
            host.pause().stop().destroy();
            // signed out again, as the next visitor
            click(main, R.id.btnsetting);
            tap(shown(main, SetFragment.class), R.id.account);
            tap(shown(main, AccountFragment.class), R.id.btn_tuichu);
            popup(R.id.txt_confirm);
        }
        // The second round's interest reached the backend, so the later interest screen worked as
        // well.
        assertEquals("4", serverUser("account", "13700000002").getString("interest"));
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, LoginFragment.class), R.id.btn_forgotpwd);
        ChangePwdFragment reset = shown(main, ChangePwdFragment.class);
        type(reset, R.id.edit_phone, PHONE);
        tap(reset, R.id.getcode);
        type(reset, R.id.edit_vevcode, smsCode(PHONE));
        type(reset, R.id.edit_password, "reset9");
        tap(reset, R.id.btn_reset_password);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The backend holds the new password before any login uses it.
        assertEquals("reset9", serverUser("account", PHONE).getString("password"));

        // After a reset the app returns to the login fragment, where the new password signs in.
        LoginFragment login = shown(main, LoginFragment.class);
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, "reset9");
        tap(login, R.id.btn_login);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(SWApplication.isLogin());
    }

    /** The reply to the nickname change replaces the stored user: its password must stay. */
    @Test
    public void nicknameThenPassword() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        tap(shown(main, SetFragment.class), R.id.account);
        AccountFragment account = shown(main, AccountFragment.class);
        tap(account, R.id.txt_name);
        NickNameActivity nick = startedActivity(main, NickNameActivity.class);
        EditText name = (EditText) nick.findViewById(R.id.edit_nickname);
        // The hint shows the current nickname.
        assertEquals("小明妈妈", name.getHint().toString());
        name.setText("新名字");
        ((ViewGroup) name.getParent()).getChildAt(2).performClick();
        pass(1000);
        assertEquals("名称更新成功！", ShadowToast.getTextOfLatestToast());
        // Success closes the nickname screen, and the backend holds the new name.
        assertTrue(nick.isFinishing());
        assertEquals("新名字", serverUser("account", PHONE).getString("nickname"));
        // Reopening from the same account screen shows the new name as the hint, so the app's
        // stored user took the reply's nickname.
        tap(account, R.id.txt_name);
        nick = startedActivity(main, NickNameActivity.class);
        assertEquals("新名字", ((EditText) nick.findViewById(R.id.edit_nickname)).getHint().toString());

        tap(account, R.id.txt_password);
        ChangePwdFramentTwo change = shown(main, ChangePwdFramentTwo.class);
        type(change, R.id.edit_oldpwd, "123456");
        type(change, R.id.edit_newpwd, "654321");
        type(change, R.id.edit_rnewpwd, "654321");
        tap(change, R.id.confirm);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // A password change signs the user out and reopens login with the phone kept and the
        // password cleared.
        assertFalse(SWApplication.isLogin());
        LoginFragment login = shown(main, LoginFragment.class);
        assertEquals(PHONE, text(login, R.id.edit_phone));
        assertEquals("", text(login, R.id.edit_password));
        type(login, R.id.edit_password, "654321");
        tap(login, R.id.btn_login);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(SWApplication.isLogin());
        // Signing in from there lands on the home screen.
        assertNotNull(shown(main, HomeFragment.class));
    }

    @Test
    public void avatarByCameraThenByPicture() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        tap(shown(main, SetFragment.class), R.id.account);
        AccountFragment account = shown(main, AccountFragment.class);
        // The camera flow needs mounted storage; without it the app shows a no-SD-card toast, as
        // accountFormsCheckTheirFields checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String first = avatarByCamera(main, account, "pink.png");
        // The backend stores an upload under a new name, not the existing one.
        assertNotEquals("pink.png", first);
        assertEquals(first, SWApplication.getInstance().getUserNode().getPhoto());
        // The upload reply must leave other user fields, such as the nickname, unchanged.
        assertEquals("小明妈妈", SWApplication.getInstance().getUserNode().getNickname());
        ImageView head = (ImageView) account.getView().findViewById(R.id.headpic);
        assertEquals(64 / 3, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        tap(account, R.id.headpic);
        popup(R.id.txt_select);
        // Choosing a picture starts a GET_CONTENT intent. The test answers it with a content URI
        // whose stream is a registered local file.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new FileInputStream("stubs/server/img/green.png"));
        // The reset makes waitFor wait for this upload's toast rather than an earlier one.
        ShadowToast.reset();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());
        String second = serverUser("account", PHONE).getString("photo");
        assertNotEquals(first, second);
        assertEquals(second, SWApplication.getInstance().getUserNode().getPhoto());

        // Each change uploads only its own picture: the fourth stores pink again, not the third's green.
        avatarByCamera(main, account, "green.png");
        Map<?, ?> files = (Map<?, ?>) serverField("files");
        // files maps stored names to bytes. files.get(first) is evaluated before the fourth upload
        // runs and the other get after it, so the live map is read twice.
        assertArrayEquals((byte[]) files.get(first), (byte[]) files.get(avatarByCamera(main, account, "pink.png")));
    }

    /**
     * The screen has left its activity (as a destroyed activity's fragments do) before the backend
     * answers the upload: the reply still updates the user.
     */
    @Test
    public void avatarUploadOutlivesTheScreen() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        tap(shown(main, SetFragment.class), R.id.account);
        AccountFragment account = shown(main, AccountFragment.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app reads the camera's photo from image.jpg in external storage, so the picture is
        // copied there first.
        Files.copy(Path.of("stubs/server/img/green.png"), new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        tap(account, R.id.headpic);
        popup(R.id.txt_pai);
        synchronized (server) {   // the backend's handler waits until the screen has gone
            // The result is delivered and the fragment removed while the monitor is still held.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
            main.getSupportFragmentManager().beginTransaction().remove(account).commit();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Waits until the stored user's photo leaves the original name, then checks it matches the
        // backend's.
        waitFor(() -> !"pink.png".equals(SWApplication.getInstance().getUserNode().getPhoto()));
        assertEquals(serverUser("account", PHONE).getString("photo"), SWApplication.getInstance().getUserNode().getPhoto());
    }

    /** The account screen (an activity) also uploads only the picture of each change. */
    @Test
    public void accountScreenAvatarUploadsOnlyTheNewPicture() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AccountActivity, built directly, is a second avatar path, driven through its own head
        // picture view by the same helper.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View headpic = account.findViewById(R.id.headpic);
        String first = avatarByCamera(account, headpic, "pink.png");
        avatarByCamera(account, headpic, "green.png");
        avatarByCamera(account, headpic, "green.png");
        // The fourth stores pink again, not a picture of an earlier change.
        Map<?, ?> files = (Map<?, ?>) serverField("files");
        String last = avatarByCamera(account, headpic, "pink.png");
        assertArrayEquals((byte[]) files.get(first), (byte[]) files.get(last));
        assertEquals("小明妈妈", SWApplication.getInstance().getUserNode().getNickname());
        // The camera says done but wrote no photo: the avatar stays.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new File(Environment.getExternalStorageDirectory(), "image.jpg").delete();
        headpic.performClick();
        pass(1000);
        popup(R.id.txt_pai);
        // No toast is expected here, so pass is used instead of waitFor; the backend still holds
        // the last uploaded name.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK, null);
        pass(1000);
        assertEquals(last, serverUser("account", PHONE).getString("photo"));
    }

    /** Changes the avatar to a photo the camera took of the picture; the name the backend stored it under. */
    static String avatarByCamera(SWMainActivity main, AccountFragment account, String picture) throws Exception {
        return avatarByCamera(main, account.getView().findViewById(R.id.headpic), picture);
    }

    static String avatarByCamera(Activity screen, View headpic, String picture) throws Exception {
        // The camera result carries no data, and the app reads the photo from image.jpg in
        // external storage, so each picture is copied there before the click.
        Files.copy(Path.of("stubs/server/img/" + picture), new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        headpic.performClick();
        pass(1000);
        popup(R.id.txt_pai);
        // Without this reset, waitFor could see the previous upload's toast and return early.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());
        // Always reads PHONE's record, whichever screen was used; callers compare uploads by this
        // name or through the files map.
        return serverUser("account", PHONE).getString("photo");
    }

    @Test
    public void signedInElsewhereOpensSignIn() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        String old = SWApplication.getInstance().getUserNode().getToken();
        // Signing in again directly at the backend gives the account a new token and leaves the
        // app's token stale.
        new URL(server.url() + "/user/loginApi?account=" + PHONE + "&password=123456&visitid=0").openStream().close();
        click(main, R.id.btnhome);
        // The refresh sends the stale token. Task's handler passes the reply's errorCode to
        // TokenControl, and the test then expects the signed-elsewhere toast and a started
        // LoginActivity.
        shown(main, HomeFragment.class).onRefresh();
        pass(1000);
        assertEquals("该账号已在别处登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, LoginFragment.framentType);
        LoginActivity host = startedActivity(main, LoginActivity.class);
        LoginFragment login = (LoginFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Login succeeds without typing anything, so the form arrives filled in.
        tap(login, R.id.btn_login);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
        String token = SWApplication.getInstance().getUserNode().getToken();
        // The new token differs from the stale one and matches the backend's.
        assertNotEquals(old, token);
        assertEquals(serverUser("account", PHONE).getString("token"), token);
    }

    /** Registration and reset check their fields in the same order; the code button counts down 120 s. */
    @Test
    public void smsFormsCheckTheirFields() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, LoginFragment.class), R.id.btn_caccount);
        RegisterFragment reg = shown(main, RegisterFragment.class);
        // The same six failing inputs as the reset form below.
        checkFields(reg, R.id.btn_register);
        type(reg, R.id.edit_phone, PHONE);
        tap(reg, R.id.getcode);
        type(reg, R.id.edit_vevcode, smsCode(PHONE));
        tap(reg, R.id.btn_register);
        // PHONE is already registered, so a form that passes the app's checks still fails at the
        // backend.
        assertEquals("注册失败，请重试！", ShadowToast.getTextOfLatestToast());
        // With the pass(1000) of each of the two taps, 121000 have passed since the code request;
        // the countdown is over and the button is enabled with its idle label.
        pass(119000);
        TextView getcode = (TextView) reg.getView().findViewById(R.id.getcode);
        assertEquals("短信验证", getcode.getText().toString());
        assertTrue(getcode.isEnabled());

        tap(reg, R.id.btn_back);
        tap(shown(main, LoginFragment.class), R.id.btn_forgotpwd);
        checkFields(shown(main, ChangePwdFragment.class), R.id.btn_reset_password);
    }

    @Test
    public void accountFormsCheckTheirFields() throws Exception {
        SWMainActivity main = startApp();
        signIn(main, PHONE, "123456");
        tap(shown(main, SetFragment.class), R.id.account);
        AccountFragment account = shown(main, AccountFragment.class);
        tap(account, R.id.txt_name);
        NickNameActivity nick = startedActivity(main, NickNameActivity.class);
        // Calls the click handler directly with a null view; an empty name is refused.
        nick.confirm_click(null);
        assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());

        tap(account, R.id.headpic);
        popup(R.id.txt_pai);
        // Storage is not mounted yet in this test, so the camera option stops with a toast.
        assertEquals("未检测到SD卡，无法保存图片", ShadowToast.getTextOfLatestToast());
        // The camera says done but wrote no photo (which decodes to null, as on a device): the
        // avatar stays and nothing is sent.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "image.jpg").delete();
        tap(account, R.id.headpic);
        popup(R.id.txt_pai);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        pass(1000);
        // Nothing was uploaded, so the backend keeps the original photo.
        assertEquals("pink.png", serverUser("account", PHONE).getString("photo"));

        tap(account, R.id.txt_password);
        ChangePwdFramentTwo change = shown(main, ChangePwdFramentTwo.class);
        // Each row holds old, new, confirm and the expected toast, in this order: empty old, empty
        // new, empty confirm, mismatch, then a wrong old password.
        String[][] cases = {{"", "", "", "请输入原始密码!"}, {"123456", "", "", "请输入新密码!"},
                {"123456", "654321", "", "请输入确认密码!"}, {"123456", "654321", "654320", "两次输入的密码不一致!"},
                {"123450", "654321", "654321", "原密码错误!"}};
        for (String[] c : cases) {
            type(change, R.id.edit_oldpwd, c[0]);
            type(change, R.id.edit_newpwd, c[1]);
            type(change, R.id.edit_rnewpwd, c[2]);
            tap(change, R.id.confirm);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case succeeded, so the user is still signed in.
        assertTrue(SWApplication.isLogin());
    }

    /** The backend checks the code it sent to the phone, and the old password, not only the app. */
    @Test
    public void backendChecksCodeAndOldPassword() throws Exception {
        SWMainActivity main = startApp();
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, LoginFragment.class), R.id.btn_caccount);
        RegisterFragment reg = shown(main, RegisterFragment.class);
        type(reg, R.id.edit_phone, "13700000001");
        tap(reg, R.id.getcode);
        // The code went to 13700000001, but the form now names 13700000002; only the backend can
        // tell, so registration fails.
        type(reg, R.id.edit_phone, "13700000002");
        type(reg, R.id.edit_vevcode, smsCode("13700000001"));
        type(reg, R.id.edit_password, "abcdef");
        tap(reg, R.id.btn_register);
        assertEquals("注册失败，请重试！", ShadowToast.getTextOfLatestToast());

        tap(reg, R.id.btn_back);
        tap(shown(main, LoginFragment.class), R.id.btn_forgotpwd);
        ChangePwdFragment reset = shown(main, ChangePwdFragment.class);
        type(reset, R.id.edit_phone, "13700000001");
        tap(reset, R.id.getcode);
        type(reset, R.id.edit_phone, PHONE);
        type(reset, R.id.edit_vevcode, smsCode("13700000001"));
        type(reset, R.id.edit_password, "reset9");
        tap(reset, R.id.btn_reset_password);
        assertEquals("修改失败，请重试！", ShadowToast.getTextOfLatestToast());
        // The reset is refused the same way, and the password is unchanged.
        assertEquals("123456", serverUser("account", PHONE).getString("password"));

        // btn_login on the reset form returns to login.
        tap(reset, R.id.btn_login);
        signIn(main, PHONE, "123456");
        serverUser("account", PHONE).put("password", "changed1");   // changed on another phone
        tap(shown(main, SetFragment.class), R.id.account);
        tap(shown(main, AccountFragment.class), R.id.txt_password);
        ChangePwdFramentTwo change = shown(main, ChangePwdFramentTwo.class);
        type(change, R.id.edit_oldpwd, "123456");
        type(change, R.id.edit_newpwd, "654321");
        type(change, R.id.edit_rnewpwd, "654321");
        // The app's own old-password check passes with 123456, so the request reaches the backend,
        // which compares against changed1 and refuses.
        tap(change, R.id.confirm);
        assertEquals("更新失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("changed1", serverUser("account", PHONE).getString("password"));
    }

    // ---------------------------------------------------------------- helpers

    /** Phone, code and password of the SMS forms, each wrong in turn. */
    static void checkFields(Fragment f, int button) {
        // Each row holds phone, code, password and the expected toast. The order shows that the
        // password, with its 6-character minimum, is checked before the code, and that 0000x is
        // rejected as a code.
        String[][] cases = {{"", "", "", "请输入手机号码!"}, {"1380000", "", "", "请输入有效手机号码!"},
                {PHONE, "", "", "请输入登录密码!"}, {PHONE, "", "abc", "密码不能少于6位!"},
                {PHONE, "", "abcdef", "请输入验证码!"}, {PHONE, "0000x", "abcdef", "验证码错误!"}};
        for (String[] c : cases) {
            // All three fields are set each round, so a value left over from an earlier row can't
            // hide the field being checked.
            type(f, R.id.edit_phone, c[0]);
            type(f, R.id.edit_vevcode, c[1]);
            type(f, R.id.edit_password, c[2]);
            tap(f, button);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Settings → 我的账户 → sign in (the app returns to Settings). */
    static void signIn(SWMainActivity main, String phone, String password) {
        click(main, R.id.btnsetting);
        tap(shown(main, SetFragment.class), R.id.account);
        LoginFragment login = shown(main, LoginFragment.class);
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, password);
        tap(login, R.id.btn_login);
        // Fails at once if sign-in was refused.
        assertTrue(SWApplication.isLogin());
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static Fragment current(LoginActivity host) {
        // The fragment currently in LoginActivity's container.
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Every tap is followed by pass(1000) before the caller reads toasts or screens.
        pass(1000);
    }

    static void popup(int id) {
        // Clicks inside the application's latest popup window, such as the sign-out confirmation
        // or the avatar's camera and picture choices.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        pass(1000);
    }

    static void touch(View v) {
        // A down and an up at (1,1); the interest tiles are driven by touch events here rather
        // than by performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static View tile(InterestFragment f, String label) {
        GridView grid = (GridView) f.getView().findViewById(R.id.gridviews);
        // Only grid children that are laid out are searched; a label not among them fails with
        // AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return grid.getChildAt(i).findViewById(R.id.ll_linearbuju);
            }
        }
        throw new AssertionError(label);
    }

    static List<String> homeTitles(SWMainActivity main) {
        ListAdapter a = ((android.widget.ListView) shown(main, HomeFragment.class).getView().findViewById(R.id.list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Adapter items that are not ThingNode are skipped, so only thing titles are returned.
            if (a.getItem(i) instanceof ThingNode) {
                titles.add(((ThingNode) a.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    static void assertStarted(Activity from, Class<?> type) {
        // Takes the next started intent, so successive asserts check successive starts.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds and sets up the started activity with the same intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SMS code the backend sent to the phone. */
    static String smsCode(String phone) throws Exception {
        // Null when no code was sent to that phone.
        return (String) ((Map<?, ?>) serverField("codes")).get(phone);
    }

    /** The backend's record of the user whose key has the value. */
    static JSONObject serverUser(String key, Object value) throws Exception {
        for (Object u : ((Map<?, ?>) serverField("users")).values()) {
            // Compares as text, so numeric ids match too. The first match is returned as the
            // backend's own object, so put on it changes the backend's record.
            if (String.valueOf(value).equals(((JSONObject) u).optString(key))) {
                return (JSONObject) u;
            }
        }
        throw new AssertionError(key + "=" + value);
    }

    static Object serverField(String name) throws Exception {
        // getDeclaredField finds only fields declared by the server's own class, and setAccessible
        // opens private ones.
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(server);
    }
}
