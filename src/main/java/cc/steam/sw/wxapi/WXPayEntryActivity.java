/*
 * Receives WeChat payment results: onCreate and onNewIntent hand the launching intent to an IWXAPI
 * created with ZhiFuUtil.WX_APP_ID, and the SDK then calls onResp. onResp reports success or
 * failure to a listener and closes the activity.
 */
package cc.steam.sw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.steam.sw.R;
import cc.steam.sw.pay.ZhiFuUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	ZhiFuWXResultListerner	   mListerner = null;
	/**
	 * Being static, this can be set without an activity instance; onResp uses it only when
	 * mListerner is null.
	 */
	public static ZhiFuWXResultListerner mListernertwo = null;
	public static String mstrOderNum;
	
	public void SetResultListerner( ZhiFuWXResultListerner	 Listerner )
	{
		mListerner = Listerner;
	}
	
		 @Override
	 public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_splash);
			
		api = WXAPIFactory.createWXAPI(this, ZhiFuUtil.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return the latest result, not the
		// original launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	
		// Only errCode 0 counts as success; -2, -4 and any other code call OnZhiFuFail.
		switch (resp.errCode) {
		case 0:
			if( mListerner == null )
				mListerner =  mListernertwo;	
			// With neither listener set, onResp returns here and finish() is skipped, so the
			// activity stays open.
			if(  mListerner == null )
				return;
			mListerner.OnZhiFuSuccess();
			break;
		default:
			if( mListerner == null )
				mListerner =  mListernertwo;	
			if(  mListerner == null )
				return;
			mListerner.OnZhiFuFail();
			break;
		case -2:
			if( mListerner == null )
				mListerner =  mListernertwo;	
			if(  mListerner == null )
				return;
			mListerner.OnZhiFuFail();
			break;
		case -4:
			if( mListerner == null )
				mListerner =  mListernertwo;	
			if(  mListerner == null )
				return;
			mListerner.OnZhiFuFail();
			break;
		}
		
		finish();
	}

	public interface ZhiFuWXResultListerner {

		public void OnZhiFuSuccess();

		public void OnZhiFuFail();
	}

}
