/*
 * Launch screen. It requests the advertising data and fades its view in over 3 s; for logged-in
 * users, the background image also zooms to 1.6x over 5 s. When the fade ends it shows
 * SplashFragment or AdvFragment based on the application's preference flag, without waiting for
 * the response. If the response arrives and parses, its advert node and label map are stored in
 * SWApplication, and the advert image goes into the "advnode" preferences.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.StartAdverNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchFragment extends BaseFragment implements  HttpCallBack {

	private static LaunchFragment fragment;
	StartAdverNode mStartAdverNode = null;
	/**
	 * Interest nodes keyed by their id as a string. A repeated id keeps the later node.
	 */
	Map<String, InterestNode> map = new HashMap<String, InterestNode>();
	public static LaunchFragment getFragment() {
		if (fragment == null) {
			fragment = new LaunchFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater
				.inflate(R.layout.fragment_launch, container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		String url=Constants.getAdvApi();
		// The request runs alongside the fade; navigation never depends on it.
		HttpManager.getInstance().requestGet(url, "",this);
		if(SWApplication.isLogin()){
			// Scales from 1x to 1.6x about the image centre (pivot 0.5, 0.5 of itself), and
			// setFillAfter keeps the zoomed size.
			ScaleAnimation animation=new ScaleAnimation(1, 1.6f, 1, 1.6f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(5000);
			ImageView iv=(ImageView) view.findViewById(R.id.loginbg);
			iv.setAnimation(animation);
			animation.setFillAfter(true);
			animation.startNow();
		}
		// Alpha goes from 0.3 to 1.0 over 3000 ms, and its end drives navigation.
		final AlphaAnimation start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(3000);
		view.startAnimation(start_anima);
		
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				BaseFragment fragment;
				// A false flag leads to SplashFragment and a true flag to AdvFragment.
				if (!SWApplication.getInstance().getSharedPreference()){
					fragment = SplashFragment.getFragment();
				}else{
					fragment = AdvFragment.getFragment();
				}
						
				SWMainActivity.getInstance().showFragment(fragment);
			}
		});
	}

	/**
	 * Back presses do nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onRequestEnd(String buf) {
		mStartAdverNode=ParseJson.parseStartAdverNode(buf);
		// A null advert node means nothing is stored at all.
		if(mStartAdverNode != null){
			// The same response body is parsed a second time for the label list, which is stored
			// only when non-empty.
			List<InterestNode> interestList = ParseJson.parseInterestNodesTwo(buf);
			if(!interestList.isEmpty()){
				for(int i=0;i<interestList.size();i++){
					map.put(""+interestList.get(i).getId(), interestList.get(i));
				}
				SWApplication.getInstance().SetActivityIntent("label", map);
			}
		SWApplication.getInstance().SetActivityIntent("advnode", mStartAdverNode);	
		// The application-level data is already stored, so a detached fragment only skips the
		// preference write.
		if(getActivity() ==null){
			return;
		}
		SharedPreferences sp = getActivity().getSharedPreferences("advnode",Context.MODE_PRIVATE);
		if(sp==null){
			return;
		}
		SharedPreferences.Editor edit = sp.edit();
		// Saves the advert image value under "advpic" for later launches.
		edit.putString("advpic", mStartAdverNode.getImage());
		edit.commit();
		
		}
	
	}

	/**
	 * Failures are ignored; navigation still happens when the fade ends.
	 */
	@Override
	public void onRequestFailed() {
		
	}

}
