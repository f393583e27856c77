/*
 * Lets the user rename the account held by SWApplication. The hint shows the current name,
 * confirm_click checks the input, URL-encodes it and sends it with a GET through HttpManager, and
 * onRequestEnd closes the screen once ParseJson.parseUserNode reports success.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpManager;

import java.net.URLEncoder;

public class NickNameActivity extends BaseActivity{

	private EditText edit_nickname;
	private UserNode userNode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		userNode = SWApplication.getInstance().getUserNode();
		// When no nickname is set, the hint shows Utility.getAccount applied to the account
		// instead.
		String hint = TextUtils.isEmpty(userNode.getNickname()) ? Utility.getAccount(userNode.getAccount()) : userNode.getNickname(); 
		edit_nickname.setHint(hint);
	}
	
	public void confirm_click(View v){
		if(!isClick){//防止重复点击
			isClick = true;
			// unlockHandler releases the lock after 1000 ms, whether or not a request goes out.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			String nickname = edit_nickname.getText().toString().trim();
			if(TextUtils.isEmpty(nickname)){
				ToastUtil.makeText(NickNameActivity.this, "请输入名称!");
			}else{
				try {
					// The name is put into the request URL, so it is encoded first; a space
					// becomes "+" and each non-ASCII character becomes its UTF-8 bytes as %XX
					// escapes.
					nickname = URLEncoder.encode(nickname, "UTF-8");
					HttpManager.getInstance().requestGet(Constants.userUpdateNickname(userNode.getAccount(), nickname), "正在更新...", this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}

	@Override
	public void onRequestEnd(String buf) {
		if (ParseJson.parseUserNode(buf)) {
			ToastUtil.makeText(this, "名称更新成功！");
			finish();
		} else {
			ToastUtil.makeText(this, "名称更新失败！");
		}
	}
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "名称更新失败！");
	}
}
