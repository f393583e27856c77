/*
 * Singleton fragment that shows a pull-to-refresh, paged list of things from the things API,
 * filtered by the saved label plus age, keyword and the user id. onRefresh, onLoadMore and
 * addShopCar each push a request type onto httpTypes before sending. onRequestEnd and
 * onRequestFailed poll that type to decide whether the answer is a list page (1) or a cart add
 * (2). Other screens set the static refresh flags, and the next onResume refreshes the list.
 * Tapping an item expands a DetailActivityView; while it is open, back presses go to it and the
 * bottom bar stays hidden.
 */
package cc.steam.sw.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.activity.DetailActivityView;
import cc.steam.sw.adapter.ThingAdapter;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.ZoomTutorial;

import com.huewu.internal.PLA_AdapterView;
import com.huewu.view.XListView;

import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends BaseFragment implements
		XListView.IXListViewListener, HttpCallBack {
	/**
	 * Any non-empty value makes the next onResume reread the label from the "laberku" preferences
	 * and refresh, then resets it to "". InterestFragment sets it after saving interests.
	 */
	public static String RESHHOMEFR = ""; 
	/**
	 * Any non-empty value triggers one refresh on the next onResume without rereading the label.
	 */
	public static String RESHHOMEFRCOLLECTION = ""; 
	/**
	 * Together with postion, these are the arguments given to thingAdapter.startAnim when a cart
	 * add succeeds.
	 */
	public static View view = null;
	public static int postion = 0;
	private static HomeFragment fragment;
	private XListView mAdapterView = null;
	private ThingAdapter thingAdapter = null;
	private Animation crotateAnima = null;
	private Animation arotateAnima = null;
	/**
	 * The two animation listeners toggle this: it holds img_arotate after the drop animation ends
	 * and img_crotate after the rise ends.
	 */
	private int rotateRes = 0;
	private View contentView;
	private int width;
	private int height;
	/**
	 * Page of the last list request. onRefresh sets it to 1, onLoadMore raises it before building
	 * the URL, and a failed load rolls it back.
	 */
	private int currentPage = 0;
	private View progressview;
	private ValueAnimator valueAnimator ;
	private String age = "";
	private String keyword = "";
	/**
	 * Label filter sent to the things API, read from "labercun", where InterestFragment stores
	 * comma-joined label ids.
	 */
	public String label = "";
	private View vline;
	private ViewGroup anim_mask_layout;
	private ImageView buyImg;
	public static HomeFragment getFragment() {
		if (fragment == null) {
			fragment = new HomeFragment();
		}
		return fragment;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Both flags are checked independently, so if both are set the list is requested twice.
		if(!"".equals(RESHHOMEFRCOLLECTION)){
			onRefresh();
			RESHHOMEFRCOLLECTION = "";
		}
		if(!"".equals(RESHHOMEFR)){
			if(getActivity() ==null){
				// Returning here also skips the bottom-bar and video handling below.
				return;
			}
			SharedPreferences sp = getActivity().getSharedPreferences("laberku", Context.MODE_PRIVATE);
			if(sp == null){
				return;
			}
			label =sp.getString("labercun", "");
			onRefresh();
			// Cleared after the refresh so the flag fires only once.
			RESHHOMEFR = "";
		}
		
		if(getActivity() !=null){
			SharedPreferences sp2 = getActivity().getSharedPreferences("activityframent", Context.MODE_PRIVATE);
			if(sp2 == null){
				return;
			}
			
			// Bottom-bar visibility is only adjusted when the saved fragment type is
			// "HomeFragment": hidden while a detail view is open, shown otherwise.
			if("HomeFragment".equals(sp2.getString("framenttype", ""))){
				if(detailActivityView == null){
					SWMainActivity.getInstance().hideBottom(false);
				}else{
					SWMainActivity.getInstance().hideBottom(true);
				}
			}
			// Stops any playing ViewPagerLayout video and restores its play layout when this
			// screen returns.
			if(ViewPagerLayout.videoView != null){
				ViewPagerLayout.videoView.stopPlayback();
				ViewPagerLayout.videoview.setVisibility(View.GONE);
				ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
			}
			
		}
	}
	// showFragment shows an added fragment without resuming it, so the refresh flags are read here too.
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onResume();
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_home, container,
				false);
		SWMainActivity.getInstance().hideBottom(false);
		initView(contentView);
		
		DisplayMetrics dm = new DisplayMetrics();    
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		
		width = dm.widthPixels;
		// Usable height is the display height minus the top of the visible frame. For example,
		// 1920 px with a top of 63 gives 1857.
		height = dm.heightPixels -outRect.top;
		return contentView;
	}
	private void initView(View view) {
		progressview =view.findViewById(R.id.progressview);
		mAdapterView = (XListView) view.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The adapter gets this fragment plus the main activity's cart-count view and cart icon.
		thingAdapter = new ThingAdapter(getActivity(), this, SWMainActivity.getInstance().getShopCarNumberView(),SWMainActivity.getInstance().getImageviewidcar());
		mAdapterView.setAdapter(thingAdapter);
		mAdapterView.setOnItemClickListener(listener);
		vline = view.findViewById(R.id.vline);
		// 图标下落的动画
		crotateAnima = AnimationUtils.loadAnimation(getActivity(),
				R.anim.img_crotate);
		crotateAnima.setAnimationListener(canimListener);
		// 在动画执行后最后保持状态
		crotateAnima.setFillAfter(true);
		rotateRes = R.anim.img_crotate;
		// 图标上移的动画
		arotateAnima = AnimationUtils.loadAnimation(getActivity(),
				R.anim.img_arotate);
		arotateAnima.setAnimationListener(animListener);
		// 在动画执行后最后保持状态
		arotateAnima.setFillAfter(true);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The first page is requested as soon as the view is built, using the saved label.
		SharedPreferences sp = getActivity().getSharedPreferences("laberku", Context.MODE_PRIVATE);
		if(sp != null){
			label=sp.getString("labercun", "");
			onRefresh();
		}
	}
	
	/**
	 * Redraws the rows from the adapter's current data without a new request. It does nothing
	 * before initView has run.
	 */
	public void refreshThingsView() {
		if (thingAdapter != null) {
			thingAdapter.notifyDataSetChanged();
		}
	}
	private InputMethodManager imm;
	private PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(PLA_AdapterView<?> parent,View view, int position, long id) {
			// Taps are ignored while isClick is set, and UNLOCK_CLICK is posted to unlockHandler
			// 1000 ms later.
			if (!isClick) {
				isClick = true;
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
					// XListView's pull-to-refresh header occupies list position 0, so subtracting
					// 1 gives the adapter index.
					int selPos = position - 1;
					setViewPagerAndZoom(view,selPos);
			}
		}
	};
	// 图标上移动画事件监听器
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			rotateRes = R.anim.img_crotate;

		}

	};
	// 图标下落动画事件监听器
	private Animation.AnimationListener canimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {

		}
		@Override
		public void onAnimationRepeat(Animation arg0) {

		}
		@Override
		public void onAnimationEnd(Animation arg0) {
			rotateRes = R.anim.img_arotate;

		}

	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

	}
	@Override
	public void onRefresh() {
		httpType = 1;
		// A uid of 0 is sent when no user node is present.
		long uid = 0L;
		UserNode userNode = SWApplication.getInstance().getUserNode();
		if(null != userNode){
			uid = userNode.getId();
		}		
		String url = Constants.getThingsApi(1, label, age, keyword, uid);
		// Resetting to 1 makes onRequestEnd replace the list instead of appending to it.
		currentPage = 1;
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(url, "", this);
	}

	@Override
	public void onLoadMore() {
		
		httpType = 1;
		long uid = 0L;
		UserNode userNode = SWApplication.getInstance().getUserNode();
		if(null != userNode){
			uid = userNode.getId();
		}
		// Pre-increment: after page 1, the request asks for page 2.
		String url = Constants.getThingsApi(++currentPage, label, age, keyword, uid);
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(url, "", this);
	}
	
	public void addShopCar(int Id, long uid){
		// The cart-add URL is built from the item id and the user id, and the response is handled
		// as type 2.
		httpType = 2;
		String url = Constants.getJiaShopCarApi(Id, uid);
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(url, "", this);
	}

	private int httpType = 1;
	/** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
	private LinkedList<Integer> httpTypes = new LinkedList<Integer>();
	
	@SuppressLint("InlinedApi")
	@Override
	public void onRequestEnd(String buf) {
		// The oldest pending type matches this response to the request that produced it.
		httpType = httpTypes.poll();
		if(httpType == 1){
		List<ThingNode> thingNodes = ParseJson.parseThingNodes(buf);
		if (thingNodes != null) {
			// Page 1 replaces the items, but an empty first page leaves the old ones shown. Later
			// pages append, and an empty later page turns off load-more as the end of the list.
			if (currentPage == 1) {
				if (!thingNodes.isEmpty()) {
					thingAdapter.setThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				}
				mAdapterView.setPullLoadEnable(true);// 设置后显示“加载更多”，可以监听监听加载更多
				mAdapterView.stopRefresh();
			} else {
				if (!thingNodes.isEmpty()) {
					thingAdapter.addThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				}else {
					mAdapterView.setPullLoadEnable(false);
				}
				mAdapterView.stopLoadMore();
			}
		}
		//重新加载布局时将进度条设为消失
		if(progressview!=null){
			progressview.setVisibility(View.GONE);
		}
		
		//判断是否为游客的方法
		
		SWMainActivity.getInstance().visitor();
		
	}else if(httpType == 2){
		// On success, the bottom bar is shown when no detail view is open and it is not already
		// showing, or hidden while a detail view is open. The cart count is then refreshed and the
		// add animation plays.
		if(ParseJson.parseReqSuccess(buf)){
			if(detailActivityView == null){
				if(!SWMainActivity.getInstance().isShow()){
					SWMainActivity.getInstance().showBottom();
				}	
			}else{
				SWMainActivity.getInstance().hideBottom(true);
			}
			
			SWMainActivity.getInstance().getShopCarNumber();
			
			  thingAdapter.startAnim(view, postion);
		}else{
			ToastUtil.makeText(getActivity(), "加入购物车失败！");
		}
	}
		
	}

	@Override
	public void onRequestFailed() {
		// Only list failures are handled; a failed cart add just consumes its queued type.
		httpType = httpTypes.poll();
		if(httpType == 1){
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore();
			// Rolls back the page so the next load-more retries it. For example, a failed page 3
			// sets currentPage to 2, and the next onLoadMore asks for 3 again.
			if(currentPage > 1){
				currentPage--;
			}
			if(progressview!=null){
				progressview.setVisibility(View.GONE);
			}
		}
	}
	// 当点击Activity回退按钮时
	@Override
	public void onBackPressed() {
		if(detailActivityView!=null){
			detailActivityView.onBackPressed();
		}else{
			long temTime = System.currentTimeMillis();
			// Exiting takes two presses within 2000 ms. A press at 10000 with exitTime 0 shows the
			// toast and sets exitTime to 10000; a press at 11500 (1500 later) finishes the
			// activity.
			if (temTime - exitTime > 2000) {
				ToastUtil.makeText(getActivity(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				getActivity().finish();
			}	
		}
	}
	/**
	 * Non-null only while a detail view is expanded. onResume, onRequestEnd and onBackPressed read
	 * it, and onThumbed clears it.
	 */
	private static DetailActivityView detailActivityView;
	public void setViewPagerAndZoom(View view, int position){
		DetailActivityView.isShow = true;
		// Builds the detail for the item at adapter index position inside the detail_view
		// container, zooming out from the tapped thumbnail.
		final ThingNode thingNode = thingAdapter.getItem(position);
		final LinearLayout expandedView =(LinearLayout) contentView.findViewById(R.id.detail_view);
		final ZoomTutorial mZoomTutorial = new ZoomTutorial(contentView,expandedView);
		detailActivityView =  new DetailActivityView(getActivity(),thingNode,"HomeFragment");
		expandedView.addView(detailActivityView.getView(thingNode,position,mZoomTutorial));
		mZoomTutorial.zoomImageFromThumb(view);
		mZoomTutorial.setOnZoomListener(new ZoomTutorial.OnZoomListener() {
            @Override
            public void onExpanded() {
            	
            }

            @Override
            public void onThumbed() {
            	// When the zoom returns to the thumbnail, the container is emptied and the field
            	// cleared, so back presses return to this fragment.
            	expandedView.removeAllViews();
        		detailActivityView = null;
            }
		});
		
	}

}
