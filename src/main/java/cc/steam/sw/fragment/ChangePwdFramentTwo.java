/*
 * Changes the password of the logged-in user from the account screen. Tapping confirm checks that
 * all three fields are filled, that the two new entries match and that the old password equals the
 * one stored on the current UserNode, then sends the update request. onClick keeps that node in
 * the userNode field, and onRequestEnd reads it when the reply arrives. A successful reply saves
 * the new password, logs the user out and opens the login fragment in visitor mode.
 */
package cc.steam.sw.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

public class ChangePwdFramentTwo extends BaseFragment implements View.OnClickListener,HttpCallBack{

	private static ChangePwdFramentTwo fragment;
	
	public static ChangePwdFramentTwo getFragment() {
		fragment = new ChangePwdFramentTwo();
		return fragment;
	}
	
	private EditText edit_oldpwd;
	private EditText edit_newpwd;
	private EditText edit_rnewpwd;
	private ImageView btn_back;
	private Button confirm;
	
	 /**
	  * Set by onClick just before the request is sent; onRequestEnd depends on it being set.
	  */
	 private UserNode userNode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_changepwd, container, false);
		// Passes true to hideBottom when the view is created.
		SWMainActivity.getInstance().hideBottom(true);
		edit_oldpwd=(EditText)contentView.findViewById(R.id.edit_oldpwd);
		edit_newpwd=(EditText)contentView.findViewById(R.id.edit_newpwd);
		edit_rnewpwd=(EditText)contentView.findViewById(R.id.edit_rnewpwd);
		btn_back=(ImageView)contentView.findViewById(R.id.btn_back);
		confirm=(Button)contentView.findViewById(R.id.confirm);
		
		btn_back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		
		return contentView;
	}

	@Override
	public void onRequestEnd(String buf) {
		// The boolean from parseUserNode decides success. The new password is read from the
		// confirmation field, which equals the new-password field once validation has passed.
		if(ParseJson.parseUserNode(buf)){
			userNode.setPassword(edit_rnewpwd.getText().toString().trim());
			UserAction.getInstance().updateUserNode(userNode);
			
			// The stored node is updated first and exitUserNode is called after it. The login
			// fragment's static flags are set before that fragment is shown.
			LoginFragment.isShowPsw="showno";
			UserAction.getInstance().exitUserNode();
			LoginFragment.framentType = 1;
			SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
			SWMainActivity.getInstance().visitor();
			ToastUtil.makeText(getActivity(), "更新成功！");

		}else{
			ToastUtil.makeText(getActivity(), "更新失败！");
		}
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(getActivity(), "更新失败！");
	}

	@Override
	public void onBackPressed() {
		SWMainActivity.getInstance().showFragment(AccountFragment.getFragment());
	}

	@Override
	public void onClick(View v) {
		// Same one-second tap lock as the other fragments: later taps return at once while isClick
		// is set.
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
		case R.id.confirm:
			String oldpwd=edit_oldpwd.getText().toString().trim();
			String newpwd=edit_newpwd.getText().toString().trim();
			String rnewpwd=edit_rnewpwd.getText().toString().trim();
			
			if (TextUtils.isEmpty(oldpwd)) {
				ToastUtil.makeText(getActivity(), "请输入原始密码!");
				return;
			}

			if (TextUtils.isEmpty(newpwd)) {
				ToastUtil.makeText(getActivity(), "请输入新密码!");
				return;
			}
			
			if (TextUtils.isEmpty(rnewpwd)) {
				ToastUtil.makeText(getActivity(), "请输入确认密码!");
				return;
			}

			if (!newpwd.equals(rnewpwd)) {
				ToastUtil.makeText(getActivity(), "两次输入的密码不一致!");
				return;
			}
			
			 userNode = SWApplication.getInstance().getUserNode();
			 
			 // The old password is checked locally against the stored node, so a mismatch never
			 // reaches the server.
			 if(!oldpwd.equals(userNode.getPassword())){
				 ToastUtil.makeText(getActivity(), "原密码错误!");
				 return;
			 }
			
			HttpManager.getInstance().requestGet(
					Constants.userUpdatePwd(userNode.getAccount(),rnewpwd,oldpwd,""), "正在更新...", this);
			break;

		default:
			break;
		}
	}
}
