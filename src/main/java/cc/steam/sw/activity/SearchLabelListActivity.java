/*
 * Shows paged search results for the keyword, label, age and static type passed in, with
 * pull-to-refresh and load-more on an XListView. Both onRefresh and onLoadMore send a search
 * request, and onRequestEnd either replaces the items for page 1 or appends later pages. httpType
 * records which kind of request was sent last, so the same callback can also report the result of
 * addShopCar. Tapping an item zooms a detail view over the list, and the back key closes that view
 * before it leaves the screen.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.adapter.ThingAdapter;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.ZoomTutorial;

import com.huewu.internal.PLA_AdapterView;
import com.huewu.view.XListView;

import java.util.List;

public class SearchLabelListActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * These stay empty strings when an extra is missing, as when a history entry starts this
	 * screen with only a keyword.
	 */
	private String label = "";
	private String age = "";
	private String keyword = "";
	private String keywordtitle = "";
	private XListView mAdapterView = null;
	/**
	 * Static so refreshThingsView can notify the adapter of the newest instance without holding a
	 * reference to it.
	 */
	private static ThingAdapter thingAdapter = null;
	/**
	 * Shared by every instance and sent with each search request.
	 */
	public static int type = 0;
	private int currentPage = 0;
	private DetailActivityView detailActivityView;
	ImageView btnbacksearch;
	private View progressview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searhlist);
		progressview = findViewById(R.id.progressview);
		if (getIntent().getStringExtra("keyword") != null) {
			keyword = getIntent().getStringExtra("keyword");
		}
		if (getIntent().getStringExtra("keywordtitle") != null) {
			keywordtitle =getIntent().getStringExtra("keywordtitle");
		}
		if (getIntent().getStringExtra("label") != null) {
			label =getIntent().getStringExtra("label");
		}
		if (getIntent().getStringExtra("age") != null) {
			age =getIntent().getStringExtra("age");
		}
		TextView tv_titlename = (TextView) findViewById(R.id.tv_titlename);
		tv_titlename.setText(keywordtitle);
		btnbacksearch = (ImageView)findViewById(R.id.btnbacksearch);
		btnbacksearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				backHome();
			}
		});
		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		thingAdapter = new ThingAdapter(this, null, null, null, 0);
		mAdapterView.setAdapter(thingAdapter);
		mAdapterView.setOnItemClickListener(listener);
		onRefresh();
	}

	public void backHome() {		
		finish();
	}
	public void setViewPagerAndZoom(View v, int position, ThingNode thingNode) {
		final LinearLayout expandedView = (LinearLayout) findViewById(R.id.detail_view);
		final ZoomTutorial mZoomTutorial = new ZoomTutorial(getWindow().getDecorView().findViewById(android.R.id.content), expandedView);
		detailActivityView = new DetailActivityView(this,thingNode,"SearchLabelListActivity");
		// The detail view is added into detail_view and removed again in onThumbed, so only one
		// detail is present at a time.
		expandedView.addView(detailActivityView.getView(thingNode,position, mZoomTutorial));

		mZoomTutorial.zoomImageFromThumb(v);
		mZoomTutorial.setOnZoomListener(new ZoomTutorial.OnZoomListener() {
			@Override
			public void onThumbed() {
				expandedView.removeAllViews();
				// Clearing this hands the back key to onKeyDown's default path.
				detailActivityView = null;
			}
			@Override
			public void onExpanded() {
			}
		});
	}
	public static void refreshThingsView() {
		if (thingAdapter != null) {
			thingAdapter.notifyDataSetChanged();
		}
	}

	public void edit_click(View view) {
	
	}
	
	public void addShopCar(int Id,long uid){
		httpType = 2;
		HttpManager.getInstance().requestGet(Constants.getJiaShopCarApi(Id,uid), "正在加入", this);
	}
	
	/**
	 * 1 means a search page, 2 means an add-to-cart reply; whichever request was sent last decides
	 * how onRequestEnd reads the response.
	 */
	private int httpType = 1;
	public void onRefresh() {
		httpType = 1;
		long uid = 0;
		if(SWApplication.getInstance().getUserNode()!= null){
			 uid = SWApplication.getInstance().getUserNode().getId();
		}
		// Page numbering starts at 1, and onLoadMore pre-increments from here, asking for 2, 3 and
		// so on.
		currentPage = 1;
		HttpManager.getInstance().requestGet(Constants.getThingsSearchApi(currentPage, label, age, keyword,uid,type), "", this);
	}

	public void onLoadMore() {
		httpType = 1;
		long uid = 0;
		if(SWApplication.getInstance().getUserNode()!= null){
			 uid = SWApplication.getInstance().getUserNode().getId();
		}
		HttpManager.getInstance().requestGet(Constants.getThingsSearchApi(++currentPage, label, age, keyword,uid,type), "", this);
	}

	public void onRequestEnd(String buf) {
		if(httpType == 1 ){
			List<ThingNode> thingNodes = ParseJson.parseThingNodes(buf);
			// An unparsable reply returns before the refresh or load-more indicator is stopped and
			// before the progress view is hidden.
			if (thingNodes == null) {
				return;
			}
			// For page 1, an empty result shows rl_moren but keeps the items already listed; a
			// non-empty one replaces them and enables load-more again.
			if (currentPage == 1) {
				if(thingNodes.size() == 0){
					findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.rl_moren).setVisibility(View.GONE);
				}
				if (!thingNodes.isEmpty()) {
					thingAdapter.setThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				}
				mAdapterView.setPullLoadEnable(true);
				mAdapterView.stopRefresh();
			} else {
				if (!thingNodes.isEmpty()) {
					thingAdapter.addThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				} else {
					// An empty later page means no more results, so pulling to load is turned off
					// until the next refresh.
					mAdapterView.setPullLoadEnable(false);
				}
				mAdapterView.stopLoadMore();
			}
			progressview.setVisibility(View.GONE);
		}else if(httpType == 2){
			if(ParseJson.parseReqSuccess(buf))
				ToastUtil.makeText(SearchLabelListActivity.this, "成功！");
			else
				ToastUtil.makeText(SearchLabelListActivity.this, "失败！");
		}
	}
	
	public void onRequestFailed() {
		// A failed load-more gives its page back, so the next pull asks for it again.
		if (httpType == 1 && currentPage > 1) {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}

	private PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// Taps are ignored while isClick is set; the delayed UNLOCK_CLICK message is posted
			// 1000 ms later.
			if (!isClick) {
				isClick = true;
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				// List positions sit one above adapter indexes, so tapping position 1 opens item
				// 0.
				int selPos = position - 1;
				ThingNode thingNode = thingAdapter.getItem(position - 1);
				setViewPagerAndZoom(view, selPos, thingNode);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(detailActivityView != null){
				detailActivityView.onBackPressed();
				return true;
			}else
				backHome();
		}
		return super.onKeyDown(keyCode, event);
	}
}
