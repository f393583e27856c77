/*
 * Login form. On opening it fills in the stored account, and the password too unless isShowPsw is
 * "showno". The login button checks the fields and sends account, password and visitor id. The
 * reply arrives in onRequestEnd: on success the typed password is saved onto the stored user, the
 * cart may be flagged to reload, and leave picks the next screen from the host and framentType.
 * visitId and savePassword are static so RegisterFragment can use them.
 */
package cc.steam.sw.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements HttpCallBack, View.OnClickListener {

    private static LoginFragment fragment;
    /**
     * Where the screen was opened from: 1 after logout or a password change, 2 from Settings
     * (both in SWMainActivity), 3 from the cart's checkout, 4 signed in elsewhere (both in
     * LoginActivity).
     */
    public static int framentType = 0;
    /**
     * "showno" after a password change: the saved password is not filled in.
     */
    public static String isShowPsw = "";

    public static LoginFragment getFragment() {
        // A new instance on each call, so LoginActivity.showFragment's identity check always
        // replaces the shown screen.
        fragment = new LoginFragment();
        return fragment;
    }

    private EditText edit_phone;
    private EditText edit_password;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_password = (EditText) view.findViewById(R.id.edit_password);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_caccount).setOnClickListener(this);
        view.findViewById(R.id.btn_forgotpwd).setOnClickListener(this);

        UserNode userNode = SWApplication.getInstance().getUserNode();
        // A visitor (empty account) gets nothing filled in.
        if (userNode != null && !TextUtils.isEmpty(userNode.getAccount())) {
            edit_phone.setText(userNode.getAccount());
            if (!"showno".equals(isShowPsw)) {
                edit_password.setText(userNode.getPassword());
            }
        }
        return view;
    }

    /**
     * Leaves the screen: LoginActivity is closed (back to the cart or the screen below);
     * in SWMainActivity type 1 goes to Home, any other type to Settings.
     */
    private void leave() {
        // framentType is not consulted when hosted in LoginActivity.
        if (getActivity() instanceof LoginActivity) {
            getActivity().finish();
            return;
        }
        SWMainActivity main = SWMainActivity.getInstance();
        // framentType 1 passes 1 and shows Home; every other value, 0 included, passes 4 and shows
        // Settings.
        main.showPostionBac(framentType == 1 ? 1 : 4);
        main.showFragment(framentType == 1 ? HomeFragment.getFragment() : SetFragment.getFragment());
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    public void onClick(View v) {
        // The lock is taken before the switch, so any second tap within a second is ignored, back
        // included.
        if (!isClick) {
            isClick = true;
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
        } else {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_caccount:
                LoginActivity.showIn(getActivity(), RegisterFragment.getFragment());
                break;
            case R.id.btn_forgotpwd:
                LoginActivity.showIn(getActivity(), ChangePwdFragment.getFragment());
                break;
            case R.id.btn_login:
                String account = edit_phone.getText().toString().trim();
                password = edit_password.getText().toString().trim();
                // Checks run in order and each break stops at its toast, so only the first problem
                // is reported.
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.makeText(getActivity(), "请输入手机号码!");
                    break;
                }
                if (!Utility.isMobile(account)) {
                    ToastUtil.makeText(getActivity(), "请输入有效手机号码!");
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.makeText(getActivity(), "请输入登录密码!");
                    break;
                }
                // The answer comes back to this fragment's onRequestEnd or onRequestFailed.
                HttpManager.getInstance().requestGet(Constants.getLoginApi(account, password, visitId()), "正在登录...", this);
                break;
            default:
                break;
        }
    }

    /**
     * The id of the stored visitor (empty account), else 0.
     */
    static int visitId() {
        UserNode userNode = SWApplication.getInstance().getUserNode();
        // Returns 0 both when no user is stored and when the stored user has an account.
        return userNode != null && TextUtils.isEmpty(userNode.getAccount()) ? (int) (long) userNode.getId() : 0;
    }

    /**
     * Keeps the typed password in the user the reply stored.
     */
    static void savePassword(String password) {
        // Updates the node held in memory and writes it through UserAction; with no stored user
        // nothing is saved.
        UserNode userNode = SWApplication.getInstance().getUserNode();
        if (userNode != null) {
            userNode.setPassword(password);
            UserAction.getInstance().updateUserNode(userNode);
        }
    }

    @Override
    public void onRequestEnd(String buf) {
        // When parseUserNode returns false, no password is saved and the screen stays open.
        if (ParseJson.parseUserNode(buf)) {
            savePassword(password);
            // Cleared so the saved password is filled in again the next time this screen opens.
            isShowPsw = "";
            if (framentType == 3) {
                // The visitor's rows moved into the account: the cart reloads when shown again.
                ShopCarActivity.SHOPCARACTIVITY = "SHOPCARACTIVITY";
            }
            ToastUtil.makeText(getActivity(), "登录成功！");
            leave();
            // Checked after leave, so visitor() runs only when the screen sits in SWMainActivity.
            if (getActivity() instanceof SWMainActivity) {
                SWMainActivity.getInstance().visitor();
            }
        } else {
            ToastUtil.makeText(getActivity(), "账号或密码错误!");
        }
    }

    @Override
    public void onRequestFailed() {
        // Kept apart from the wrong-credentials toast: this path means the request itself failed.
        ToastUtil.makeText(getActivity(), "登录失败，请重试！");
    }
}
