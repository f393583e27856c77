/*
 * Lets the signed-in user change their password. confirm_click checks the three fields and
 * compares the old password with the cached user node, then sends the update. On a successful
 * reply it saves the new password locally, signs the user out, and switches the main activity to
 * the login fragment.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

public class ChangePwdActivity extends BaseActivity{

	private EditText edit_oldpwd;
	private EditText edit_newpwd;
	private EditText edit_rnewpwd;
	private UserNode userNode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		
		edit_oldpwd = (EditText) this.findViewById(R.id.edit_oldpwd);
		edit_newpwd = (EditText) this.findViewById(R.id.edit_newpwd);
		edit_rnewpwd = (EditText) this.findViewById(R.id.edit_rnewpwd);
	}

	public void confirm_click(View v){
		// Taps are ignored while isClick is true. It is set here, and an UNLOCK_CLICK message is
		// queued for one second later.
		if(!isClick){
			isClick = true;
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			String oldpwd = edit_oldpwd.getText().toString().trim();
			String newpwd = edit_newpwd.getText().toString().trim();
			String rnewpwd = edit_rnewpwd.getText().toString().trim();
			if(TextUtils.isEmpty(oldpwd))
				ToastUtil.makeText(this, "请输入原始密码");
			else if(TextUtils.isEmpty(newpwd))
				ToastUtil.makeText(this, "请输入新密码!");
			else if(TextUtils.isEmpty(rnewpwd))
				ToastUtil.makeText(this, "请输入确认密码!");
			else if(!newpwd.equals(rnewpwd))
				ToastUtil.makeText(this, "两次输入的密码不一致!");
			else{
				userNode = SWApplication.getInstance().getUserNode();
				// The old password is checked locally against the cached user node before any
				// request is sent. getUserNode must be non-null at this point.
				if(!oldpwd.equals(userNode.getPassword())){
					ToastUtil.makeText(this, "原密码错误!");
				}else{
					// The account, new password and old password go into the update URL, and the
					// fourth argument is an empty string.
					HttpManager.getInstance().requestGet(Constants.userUpdatePwd(userNode.getAccount(), rnewpwd, oldpwd, ""),"正在更新...",this);
				}
			}
		}
	}
	
	@Override
	public void onRequestEnd(String buf) {
		if(ParseJson.parseUserNode(buf)){
			// The stored password is taken from the confirm field again at reply time.
			userNode.setPassword(edit_rnewpwd.getText().toString().trim());
			UserAction.getInstance().updateUserNode(userNode);
			// LoginFragment's flags are set before it is shown, and exitUserNode runs only after
			// the updated node is saved.
			LoginFragment.isShowPsw = "showno";
			UserAction.getInstance().exitUserNode();
			LoginFragment.framentType = 1;
			SWMainActivity.getInstance().showFragment(LoginFragment.getFragment());
			ToastUtil.makeText(this,"更新成功");
			finish();
		}else{
			ToastUtil.makeText(this,"更新失败!");
		}
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this,"更新失败!");
	}

}
