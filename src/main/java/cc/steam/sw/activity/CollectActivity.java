/*
 * Shows the user's saved items in a paged pull-to-refresh list with an edit mode. Tapping an item
 * opens a zoomed detail view, and the screen also sends add-to-cart and remove-saved-item
 * requests. All requests use this activity as the callback, and httpType records the pending kind:
 * 1 for a list page, 2 for a removal, 3 for a cart add. currentPage tells the list reply where it
 * belongs: page 1 replaces the adapter contents, later pages append, and an empty later page turns
 * off load-more. The adapter is static so refreshThingsView can redraw it from other code.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.adapter.CollectThingAdapter;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.ZoomTutorial;

import com.huewu.internal.PLA_AdapterView;
import com.huewu.view.XListView;
import com.huewu.view.XListView.IXListViewListener;

import java.util.List;

public class CollectActivity extends BaseActivity implements IXListViewListener,OnClickListener
{
	/**
	 * Static so refreshThingsView works without an instance. Each onCreate replaces it.
	 */
	private static CollectThingAdapter thingAdapter = null;
	private XListView mAdapterView = null;
	private int currentPage = 0;
	private View progressview;
	/**
	 * Non-null while a detail view is open. onKeyDown uses it to send Back to the detail view.
	 */
	private DetailActivityView detailActivityView;
	private int httpType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		progressview = findViewById(R.id.progressview);
		findViewById(R.id.btneditt).setOnClickListener(this);
		findViewById(R.id.btncancel).setOnClickListener(this);
		mAdapterView = (XListView)findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		thingAdapter = new CollectThingAdapter(this, SWMainActivity.getInstance().getShopCarNumberView(),
				SWMainActivity.getInstance().getImageviewidcar());
		mAdapterView.setAdapter(thingAdapter);
		mAdapterView.setOnItemClickListener(listener);
		onRefresh();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.btneditt:
			// Edit mode starts only when the adapter has items. It swaps the two buttons and tells
			// the adapter to show its edit state.
			if (thingAdapter.getCount() > 0) {
				((TextView) findViewById(R.id.btneditt)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.btncancel)).setVisibility(View.VISIBLE);
				thingAdapter.setIsShow(true);
			}
			break;
		case R.id.btncancel:
			((TextView) findViewById(R.id.btneditt)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.btncancel)).setVisibility(View.GONE);
			thingAdapter.setIsShow(false);
			break;
		}
	}


	public static void refreshThingsView(){
		if(thingAdapter != null){
			thingAdapter.notifyDataSetChanged();
		}
	}
	
	private PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// An item opens only outside edit mode and only while isClick is not locking taps.
			if (findViewById(R.id.btncancel).getVisibility() != View.VISIBLE
					&& !isClick) {
				isClick = true;
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				// The adapter index is the list position minus one, so a tap at position 1 reads
				// adapter item 0.
				int selPos = position - 1;
				ThingNode thingNode = thingAdapter.getItem(position - 1);
				setViewPagerAndZoom(view, selPos,  thingNode);
			}
		}
	};

	public void setViewPagerAndZoom(View v, int position , ThingNode thingNode){
		final LinearLayout expandedView = (LinearLayout) findViewById(R.id.detail_view);
		// The detail view is built inside detail_view and zoomed from the tapped cell. When the
		// zoom collapses, onThumbed empties the container and clears detailActivityView, which
		// ends the Back routing.
		final ZoomTutorial mZoomTutorial = new ZoomTutorial(getWindow().getDecorView().findViewById(android.R.id.content), expandedView);
		detailActivityView = new DetailActivityView(this,thingNode,"CollectActivity");
		expandedView.addView(detailActivityView.getView(thingNode,position,mZoomTutorial));
		mZoomTutorial.zoomImageFromThumb(v);
		mZoomTutorial.setOnZoomListener(new ZoomTutorial.OnZoomListener() {

			@Override
			public void onExpanded() {
				
			}

			@Override
			public void onThumbed() {
				expandedView.removeAllViews();
				detailActivityView = null;
			}
		});
	}
	
	public void addShopCar(int Id,long uid){
		httpType = 3;
		HttpManager.getInstance().requestGet(Constants.getJiaShopCarApi(Id,uid),"正在加入",this);
	}
	
	//删除收藏
	public void deleteCollection(int collectionId){
		httpType = 2;
		long uId = (SWApplication.getInstance().getUserNode()!= null ? SWApplication.getInstance().getUserNode().getId() : 0);
		HttpManager.getInstance().requestGet(Constants.cancelCollectSaveApi(collectionId,uId),"",this);
	}
	
	@Override
	public void onRefresh() {
		httpType = 1;
		long uId = (SWApplication.getInstance().getUserNode()!= null ? SWApplication.getInstance().getUserNode().getId() : 0);
		// A refresh resets to page 1, so its reply replaces the whole list.
		currentPage = 1;
		HttpManager.getInstance().requestGet(Constants.mythingsApi(1,uId),"",this);
	}
	
	@Override
	public void onLoadMore() {
		httpType = 1;
		long uId = (SWApplication.getInstance().getUserNode()!= null ? SWApplication.getInstance().getUserNode().getId() : 0);
		// Pre-increment: on page 3 this asks for page 4, and currentPage is already 4 when the
		// reply arrives.
		HttpManager.getInstance().requestGet(Constants.mythingsApi(++currentPage,uId),"",this);
	}
	
	@Override
	public void onRequestEnd(String buf) {
		if(httpType == 1){
			List<ThingNode> thingNodes = ParseJson.parseThingNodes(buf);
			if (thingNodes == null)
				return;
			if (currentPage == 1) {	
				
				// rl_moren is shown only when the first page comes back empty.
				if(thingNodes.size() == 0){
					findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.rl_moren).setVisibility(View.GONE);
				}
				thingAdapter.setThingNodes(thingNodes);
				thingAdapter.notifyDataSetChanged();
				// Load-more is re-enabled on every refresh, because an earlier empty page may have
				// turned it off.
				mAdapterView.setPullLoadEnable(true);
				mAdapterView.stopRefresh();
			} else {
				if (!thingNodes.isEmpty()) {
					thingAdapter.addThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				} else {
					// An empty later page marks the end. Load-more stays off until the next
					// refresh, and currentPage keeps the empty page's number.
					mAdapterView.setPullLoadEnable(false);
				}
				mAdapterView.stopLoadMore();
			}
		}else if(httpType == 2){
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "操作成功!");
				// After a successful removal, the list reloads from page 1 and HomeFragment's
				// refresh flag is raised.
				onRefresh();
				HomeFragment.RESHHOMEFRCOLLECTION = "RESHHOMEFRCOLLECTION";
			} else {
				ToastUtil.makeText(this, "操作失败!");
			}
		}else if(httpType == 3){
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "成功");
    			// A successful cart add makes the main activity's cart count view visible.
    			SWMainActivity.getInstance().getShopCarNumberView().setVisibility(View.VISIBLE);
			} else {
				ToastUtil.makeText(this, "失败!");
			}
		}
		progressview.setVisibility(View.GONE);
	}
	
	@Override
	public void onRequestFailed() {
		// As the reply does: the list stops refreshing or loading, and a failed load-more takes back its page.
		if (httpType == 1) {
			// Example: a load-more from page 2 asks for page 3 and fails, so currentPage drops
			// back to 2 and the next load-more asks for page 3 again. A failed refresh keeps page
			// 1.
			if (currentPage > 1) {
				currentPage--;
			}
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore();
		}
		progressview.setVisibility(View.GONE);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While a detail view is open, Back closes it instead of the activity.
			if (detailActivityView != null) {
				detailActivityView.onBackPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
