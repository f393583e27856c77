/*
 * Registration in two requests: an SMS code, then the account itself. httpType records which
 * request was sent last, so the shared onRequestEnd knows which reply it holds. A code reply
 * stores the code and starts a 120-second countdown that keeps the code button disabled. A
 * successful registration saves the password, may flag the cart to reload, and opens
 * InterestFragment. Back returns to a new LoginFragment in whichever host is showing this screen.
 */
package cc.steam.sw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cc.steam.sw.R;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements HttpCallBack, View.OnClickListener {

    private static RegisterFragment fragment;

    public static RegisterFragment getFragment() {
        fragment = new RegisterFragment();
        return fragment;
    }

    private Button getcode;
    private EditText edit_phone;
    private EditText edit_vevcode;
    private EditText edit_password;

    /**
     * Stays "" until a code reply arrives; an empty typed code is rejected before the comparison,
     * so registering can't pass without one.
     */
    private String verCode = "";
    private String password;
    /**
     * Reset to 120 on every code reply before the countdown starts.
     */
    private int seconds = 120;
    /**
     * 1 means the code request and 2 the register request; set just before each request.
     */
    private int httpType = 1;

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The first message comes one second after the reply, so the label shows 119 down to
            // 1. At 0 the button text is restored and it is enabled again.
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
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        edit_phone = (EditText) view.findViewById(R.id.edit_phone);
        edit_vevcode = (EditText) view.findViewById(R.id.edit_vevcode);
        edit_password = (EditText) view.findViewById(R.id.edit_password);
        getcode = (Button) view.findViewById(R.id.getcode);
        getcode.setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onBackPressed() {
        LoginActivity.showIn(getActivity(), LoginFragment.getFragment());
    }

    /**
     * The phone checks of the app's forms; returns the number, or null after a toast.
     */
    private String phone() {
        String phoneNum = edit_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.makeText(getActivity(), "请输入手机号码!");
        } else if (!Utility.isMobile(phoneNum)) {
            ToastUtil.makeText(getActivity(), "请输入有效手机号码!");
        } else if (phoneNum.length() != 11) {
            ToastUtil.makeText(getActivity(), "请输入正确的手机号码!");
        } else {
            return phoneNum;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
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
            case R.id.getcode:
                String phoneNum = phone();
                if (phoneNum == null) {
                    break;
                }
                // Disabled before sending so the code can't be requested twice. Only the end of
                // the countdown or onRequestFailed enables it again.
                getcode.setEnabled(false);
                httpType = 1;
                HttpManager.getInstance().requestGet(Constants.getVerCodeApi(phoneNum), "正在请求...", this);
                break;
            case R.id.btn_register:
                String account = phone();
                if (account == null) {
                    break;
                }
                password = edit_password.getText().toString().trim();
                String vercode = edit_vevcode.getText().toString().trim();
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
                // Exact string comparison with the code from the last code reply.
                if (!verCode.equals(vercode)) {
                    ToastUtil.makeText(getActivity(), "验证码错误!");
                    break;
                }
                httpType = 2;
                // Sends the stored visitor's id, or 0, just like the login request.
                HttpManager.getInstance().requestGet(Constants.getRegisterApi(account, password, LoginFragment.visitId(), vercode), "正在注册...", this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestEnd(String buf) {
        if (httpType == 1) {
            // Whatever parseVerCode returns is kept, and the countdown starts in any case.
            verCode = ParseJson.parseVerCode(buf);
            seconds = 120;
            handler.sendEmptyMessageDelayed(0, 1000);
        } else if ("0".equals(ParseJson.parseRegisterUserNode(buf))) {
            LoginFragment.savePassword(password);
            if (LoginFragment.framentType == 3) {
                ShopCarActivity.SHOPCARACTIVITY = "SHOPCARACTIVITY";
            }
            ToastUtil.makeText(getActivity(), "注册成功！");
            // Tells InterestFragment it was opened after registration.
            InterestFragment.fromlei = "register";
            LoginActivity.showIn(getActivity(), InterestFragment.getFragment());
        } else {
            ToastUtil.makeText(getActivity(), "注册失败，请重试！");
        }
    }

    @Override
    public void onRequestFailed() {
        ToastUtil.makeText(getActivity(), "失败！");
        // Runs after either request fails, so the code button is usable again.
        getcode.setEnabled(true);
    }
}
