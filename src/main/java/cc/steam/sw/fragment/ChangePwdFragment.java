/*
 * Runs the forgotten-password reset: the user enters a phone number, asks for an SMS code, then
 * submits that code with a new password. onClick checks the input and sends one of two GET
 * requests through HttpManager, and records in httpType which one is pending so onRequestEnd knows
 * how to read the reply. A code reply stores the expected code in verCode and starts a countdown,
 * driven by handler, that keeps the send button disabled. A reset reply updates the saved user
 * password and returns to the login screen. A reset can only pass after a code reply, because the
 * typed code is checked against verCode before any request goes out.
 */
package cc.steam.sw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

/**
 * @Description 忘记密码及重置密码
 *
 */
public class ChangePwdFragment extends BaseFragment implements HttpCallBack, View.OnClickListener {

    private static ChangePwdFragment fragment;

    /**
     * Builds a new instance on every call and keeps it in the static field.
     */
    public static ChangePwdFragment getFragment() {
        fragment = new ChangePwdFragment();
        return fragment;
    }

    private Button getcode = null;
    private EditText edit_phone;
    private EditText edit_vevcode;
    private EditText edit_password;

    private String verCode = "";
    /**
     * Countdown length in seconds for the resend button; onRequestEnd sets it back to 120 before
     * each countdown starts.
     */
    private int seconds = 120;
    /**
     * Which request is pending: 1 for the SMS code, 2 for the password reset; onRequestEnd
     * branches on it.
     */
    private int httpType = 1;

    public Handler handler = new Handler() {
        // Each message takes one second off and reposts itself 1000 ms later while time remains.
        // After a code reply sets seconds to 120, the first tick shows "重发验证码(119)". The 120th
        // tick reaches 0, restores the "短信验证" label and enables the button again.
        public void handleMessage(Message msg) {
            seconds--;
            if (seconds > 0) {
                getcode.setText(String.format("重发验证码(%d)", seconds));
                getcode.setEnabled(false);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getcode.setText("短信验证");
                getcode.setEnabled(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_changepwd, container, false);

        initView(contentView);

        return contentView;
    }

    private void initView(View view) {
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_vevcode = (EditText) view.findViewById(R.id.edit_vevcode);
        edit_password = (EditText) view.findViewById(R.id.edit_password);

        getcode = (Button) view.findViewById(R.id.getcode);
        view.findViewById(R.id.btn_reset_password).setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.getcode).setOnClickListener(this);

        // Slowly scales the background image from 100% to 130% about its centre over 10 seconds;
        // fillAfter keeps it at the enlarged size when the animation ends.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10000);
        ImageView iv_login = (ImageView) view.findViewById(R.id.loginbg);
        iv_login.setAnimation(animation);
        animation.setFillAfter(true);
        animation.startNow();
    }

    @Override
    public void onBackPressed() {
        // Chooses the host by its type because this fragment is shown either inside SWMainActivity
        // or inside LoginActivity, and each one shows the login fragment through its own
        // singleton.
        if (getActivity() instanceof SWMainActivity) {
            SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
        } else {
            LoginActivity.getInstance().showFragment(LoginFragment.getFragment());
        }
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored while isClick is set. The first tap sets it and queues UNLOCK_CLICK on
        // unlockHandler 1000 ms later, so a double tap does not send duplicate requests.
        if (!isClick) {
            isClick = true;
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
        } else {
            return;
        }

        switch (v.getId()) {
            case R.id.getcode:
                String phoneNum = edit_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.makeText(getActivity(), "请输入手机号码!");
                    break;
                }
                if (!Utility.isMobile(phoneNum)) {
                    ToastUtil.makeText(getActivity(), "请输入有效手机号码!");
                    break;
                }
                // Runs after Utility.isMobile, so a number must pass that check and also be
                // exactly 11 characters long.
                if (phoneNum.length() != 11) {
                    ToastUtil.makeText(getActivity(), "请输入正确的手机号码!");
                    break;
                }

                // Disabled here so the code cannot be requested again while the reply is pending;
                // onRequestFailed or the end of the countdown enables it again.
                getcode.setEnabled(false);
                httpType = 1;
                HttpManager.getInstance().requestGet(Constants.getVerCodeApi(phoneNum), "正在请求...", this);
                break;
            case R.id.btn_reset_password:
                String account = edit_phone.getText().toString().trim();
                String vercode = edit_vevcode.getText().toString().trim();
                String password = edit_password.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.makeText(getActivity(), "请输入手机号码!");
                    break;
                }
                if (!Utility.isMobile(account)) {
                    ToastUtil.makeText(getActivity(), "请输入有效手机号码!");
                    break;
                }
                if (account.length() != 11) {
                    ToastUtil.makeText(getActivity(), "请输入正确的手机号码!");
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.makeText(getActivity(), "请输入登录密码!");
                    break;
                }
                if (password.length() < 6) {
                    ToastUtil.makeText(getActivity(), "密码不能少于6位!");
                    break;
                }
                if (TextUtils.isEmpty(vercode)) {
                    ToastUtil.makeText(getActivity(), "请输入验证码!");
                    break;
                }
                // The typed code must equal the one parsed from the latest SMS-code reply.
                if (!verCode.equals(vercode)) {
                    ToastUtil.makeText(getActivity(), "验证码错误!");
                    break;
                }

                httpType = 2;
                // ChangePwdFramentTwo passes the old password third and an empty fourth argument;
                // this call leaves the third empty and sends the verification code fourth.
                HttpManager.getInstance().requestGet(Constants.userUpdatePwd(account, password, "", vercode), "正在请求...", this);
                break;
            case R.id.btn_login:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestEnd(String buf) {
        if (httpType == 1) {
            // Keeps the parsed code for the comparison in onClick, then restarts the countdown
            // from 120 with its first tick one second away.
            verCode = ParseJson.parseVerCode(buf);
            seconds = 120;
            handler.sendEmptyMessageDelayed(0, 1000);
        } else if (httpType == 2) {
            if (ParseJson.parseReqSuccess(buf)) {
                ToastUtil.makeText(getActivity(), "修改成功！");

                UserNode userNode = SWApplication.getInstance().getUserNode();
                // A stored node exists only for a logged-in user; its saved password is replaced
                // with the text still in the password field.
                if (userNode != null) {
                    userNode.setPassword(edit_password.getText().toString().trim());
                    UserAction.getInstance().updateUserNode(userNode);
                }

                onBackPressed();
            } else {
                ToastUtil.makeText(getActivity(), "修改失败，请重试！");
            }
        }
    }

    @Override
    public void onRequestFailed() {
        // Shared by both kinds of request; enabling the code button again lets the user retry
        // after a failed code request.
        ToastUtil.makeText(getActivity(), "修改失败，请重试！");
        getcode.setEnabled(true);
    }
}
