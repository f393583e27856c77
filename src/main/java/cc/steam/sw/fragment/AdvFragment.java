/*
 * Start-up advertisement screen that counts down ten seconds and then shows HomeFragment. The ad
 * comes from the StartAdverNode stored in SWApplication under "advnode". If no node is stored, the
 * image URL cached in SharedPreferences is used instead, and tapping is disabled. A tap on the ad
 * opens a detail activity and moves to home one second later, while the skip button moves to home
 * at once. isRemovehandler prevents the countdown from also navigating once the user has acted.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.node.StartAdverNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

public class AdvFragment extends BaseFragment implements View.OnClickListener{
	private static AdvFragment fragment = null;
	ImageView imageadv;
	LinearLayout tv_jumpout;
	TextView tv_timemiao;
	StartAdverNode mStartAdverNode;
	private int seconds=10;
	private boolean isRemovehandler=false;   //是否关闭广告
	/**
	 * Trace: seconds starts at 10, so ten messages display 10 down to 1, each scheduling the next
	 * after one second. The eleventh message sees 0, schedules nothing more and navigates home
	 * unless isRemovehandler is set.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (seconds > 0) {
				tv_timemiao.setText("" + seconds);
				handler.sendEmptyMessageDelayed(0, 1000);
			} else if (!isRemovehandler) {
				SWMainActivity.getInstance().showFragment(HomeFragment.getFragment());
			}
			seconds--;
		}
	};
	
	
	
	/**
	 * The single instance is reused, so onCreateView resets seconds to 10 and clears
	 * isRemovehandler for each new view.
	 */
	public static AdvFragment getFragment(){
		if(fragment ==null)
			fragment = new AdvFragment();
		return fragment;
	}
	public void onResume() {
		super.onResume();
		// Each time the ad is resumed, the main activity is switched to visitor mode.
		SWMainActivity.getInstance().visitor();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_adv, container, false);
		mStartAdverNode=(StartAdverNode)SWApplication.getInstance().GetActivityIntent("advnode");
		
		
		
	
		 initBackGround(contentView);
		 
		tv_timemiao = (TextView)contentView.findViewById(R.id.tv_timemiao);
		seconds = 10;
		isRemovehandler = false;
		// A delay of zero makes the first number appear immediately.
		handler.sendEmptyMessageDelayed(0, 0);
		return contentView;
	}
	
	
	private void initBackGround(View mRootView){
		imageadv = (ImageView) mRootView.findViewById(R.id.img_adv);
		tv_jumpout = (LinearLayout) mRootView.findViewById(R.id.tv_jumpout);
		imageadv.setOnClickListener(this);
		tv_jumpout.setOnClickListener(this);
	
	
		// Without a node there is no action id to open, so the cached image is shown but cannot be
		// tapped.
		if (mStartAdverNode == null) {
			if(getActivity() != null){
				SharedPreferences sp = getActivity().getSharedPreferences("advnode", Context.MODE_PRIVATE);
				if(sp!=null){
					AsyncImageLoader.getInstance().displayAdvImage(Constants.getPhotoUrl(sp.getString("advpic","")), imageadv);
					imageadv.setEnabled(false);
				}
				
			}
			
		} else {
			AsyncImageLoader.getInstance().displayAdvImage(Constants.getPhotoUrl(mStartAdverNode.getImage()), imageadv);
			imageadv.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
	}
	
	
	  /**
	   * A separate handler from the countdown, used only for the delayed navigation in mRunnable.
	   */
	  Handler mHandler = new Handler();  
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_adv:
			// Only ads with a non-zero action id respond to a tap. Setting the flag stops the
			// countdown from navigating, and home is shown one second after the detail activity
			// starts.
			if (mStartAdverNode.getActionid() != 0) {
				isRemovehandler=true;
				 
				  mHandler.postDelayed(mRunnable, 1000);
				Intent intent = new Intent(getActivity(),DetailActivityViewActivity.class);
			    intent.putExtra("detailid", "" + mStartAdverNode.getActionid());
			    startActivity(intent); 
			                
			}
			break;

		case R.id.tv_jumpout:
			isRemovehandler=true;
			// Removes any navigation still pending from an earlier ad tap, so home is not shown
			// twice.
			mHandler.removeCallbacks(mRunnable);
			SWMainActivity.getInstance().showFragment(HomeFragment.getFragment());
			break;
		}
	}
	
	
	Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			SWMainActivity.getInstance().showFragment(HomeFragment.getFragment());
		}
	};
}
