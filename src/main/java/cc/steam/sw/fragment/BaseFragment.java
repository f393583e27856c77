/*
 * Common base for these fragments. It requires an onBackPressed implementation and hides the soft
 * keyboard for a given window token. It also keeps an isClick flag that unlockHandler sets back to
 * false when it receives UNLOCK_CLICK.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseFragment extends Fragment {
	public long exitTime = 0;

	/**
	 * 解除点击限制的消息标识
	 */
	public final int UNLOCK_CLICK = 1000;
	/**
	 * 是否可以点击
	 */
	public boolean isClick = false;

	public void hideSoftInput(IBinder token) {
		// A null token is ignored, so the call does nothing when there is no focused window.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 用于解除点击限制
	 */
	public Handler unlockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	public abstract void onBackPressed();
}
