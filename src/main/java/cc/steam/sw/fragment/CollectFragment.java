/*
 * Shows the user's saved items as a paged pull-to-refresh list, with an edit mode for removing
 * entries, an add-to-cart action and a zoomed detail view. onRefresh and onLoadMore fetch pages,
 * while deleteCollection and addShopCar send single actions. Each one pushes its type (1 list, 2
 * delete, 3 cart) onto httpTypes before calling HttpManager, and onRequestEnd and onRequestFailed
 * pop the oldest type to decide how to read each reply. A successful delete triggers a fresh
 * first-page load. detailActivityView is non-null only while a detail view is expanded, and it
 * steers both the back key and the bottom-bar handling.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.activity.DetailActivityView;
import cc.steam.sw.adapter.CollectThingAdapter;
import cc.steam.sw.node.ThingNode;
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

public class CollectFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener, HttpCallBack {

	private static CollectFragment fragment;
	private View contentView;
	private DetailActivityView detailActivityView;
	private XListView mAdapterView = null;
	/**
	 * Static so that refreshThingsView can redraw the list from a static call; replaced each time
	 * the view is created.
	 */
	private static CollectThingAdapter thingAdapter = null;

	/**
	 * The view and index that the cart animation starts from when an add-to-cart reply succeeds.
	 */
	public static View view = null;
	public static int postion = 0;

	/**
	 * Last page requested: onRefresh sets it to 1, onLoadMore increments it, and a failed list
	 * request decrements it again.
	 */
	private int currentPage = 0;
	private int httpType = 1;
	/** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
	private LinkedList<Integer> httpTypes = new LinkedList<Integer>();

	private View progressview;
	RelativeLayout rl_moren;

	ImageView btnbackcollect;
	TextView btneditt;
	TextView btncancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.activity_collect, container,
				false);
		SWMainActivity.getInstance().hideBottom(false);
		progressview = contentView.findViewById(R.id.progressview);
		rl_moren = (RelativeLayout) contentView.findViewById(R.id.rl_moren);

		btneditt = (TextView) contentView.findViewById(R.id.btneditt);
		btncancel = (TextView) contentView.findViewById(R.id.btncancel);
		btneditt.setOnClickListener(this);
		btncancel.setOnClickListener(this);
		mAdapterView = (XListView) contentView.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);

		btnbackcollect = (ImageView) contentView
				.findViewById(R.id.btnbackcollect);
		btnbackcollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backHome();
			}
		});

		thingAdapter = new CollectThingAdapter(getActivity(), this,
				SWMainActivity.getInstance().getShopCarNumberView(),
				SWMainActivity.getInstance().getImageviewidcar());
		mAdapterView.setAdapter(thingAdapter);
		mAdapterView.setOnItemClickListener(listener);
		onRefresh();
		return contentView;
	}

	private PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// While edit mode is on (the cancel button is showing), taps do not open details.
			if (btncancel.getVisibility() == View.VISIBLE) {
				return;
			}
			if (!isClick) {
				isClick = true;
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			} else {
				return;
			}
			// Shifted down by one before indexing the adapter, so a reported position of 1 reads
			// item 0.
			position = position - 1;
			ThingNode thingNode = thingAdapter.getItem(position);
			setViewPagerAndZoom(view, position, thingNode);
		}
	};

	public void onResume() {
		super.onResume();
		// Stops any video playing in ViewPagerLayout's static player and shows its placeholder
		// layout in its place.
		if (ViewPagerLayout.videoView != null) {
			ViewPagerLayout.videoView.stopPlayback();
			ViewPagerLayout.videoview.setVisibility(View.GONE);
			ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
		}

		if (getActivity() != null) {
			SharedPreferences sp = getActivity().getSharedPreferences(
					"activityframent", Context.MODE_PRIVATE);
			if (sp != null) {
				String type = sp.getString("framenttype", "");
				// Acts only when the saved type is "CollectFragment": hideBottom gets true while a
				// detail view is open and false otherwise.
				if ("CollectFragment".equals(type)) {
					if (detailActivityView == null) {
						SWMainActivity.getInstance().hideBottom(false);
					} else {
						SWMainActivity.getInstance().hideBottom(true);
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btneditt:
			// Edit mode is entered only when the list has items.
			if (thingAdapter.getCount() > 0) {
				btneditt.setVisibility(View.GONE);
				btncancel.setVisibility(View.VISIBLE);
				thingAdapter.setIsShow(true);
			}
			break;
		case R.id.btncancel:
			btneditt.setVisibility(View.VISIBLE);
			btncancel.setVisibility(View.GONE);
			thingAdapter.setIsShow(false);
			break;
		default:
			break;
		}
	}

	public static void refreshThingsView() {
		if (thingAdapter != null) {
			thingAdapter.notifyDataSetChanged();
		}
	}

	public void setViewPagerAndZoom(View v, int position, ThingNode thingNode) {
		// The detail view is added to the detail_view container, and ZoomTutorial expands it from
		// the tapped thumbnail over the activity's content root.
		DetailActivityView.isShow = true;
		final LinearLayout expandedView = (LinearLayout) contentView
				.findViewById(R.id.detail_view);
		final ZoomTutorial mZoomTutorial = new ZoomTutorial(this
				.getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content), expandedView);

		detailActivityView = new DetailActivityView(getActivity(), thingNode,
				"CollectFragment");
		expandedView.addView(detailActivityView.getView(thingNode, position,
				mZoomTutorial));

		mZoomTutorial.zoomImageFromThumb(v);

		mZoomTutorial.setOnZoomListener(new ZoomTutorial.OnZoomListener() {
			@Override
			public void onThumbed() {
				// Once the view has zoomed back to the thumbnail, the detail view is removed and
				// the field cleared, so back presses and onResume treat the detail as closed.
				expandedView.removeAllViews();
				detailActivityView = null;
			}

			@Override
			public void onExpanded() {
			}
		});
	}

	public void addShopCar(int Id, long uid) {
		httpType = 3;
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(
				Constants.getJiaShopCarApi(Id, uid), "", this);
	}

	public void deleteCollection(int collectionId) {
		httpType = 2;
		// Sends uid 0 when no user is logged in; onRefresh and onLoadMore do the same.
		long uid = 0;
		if (SWApplication.getInstance().getUserNode() != null) {
			uid = SWApplication.getInstance().getUserNode().getId();
		}

		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(
				Constants.cancelCollectSaveApi(collectionId, uid), "", this);
	}

	@Override
	public void onRefresh() {
		httpType = 1;
		long uid = 0;
		if (SWApplication.getInstance().getUserNode() != null) {
			uid = SWApplication.getInstance().getUserNode().getId();
		}

		// Restarting at page 1 makes the reply replace the list instead of adding to it.
		currentPage = 1;
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(
				Constants.mythingsApi(currentPage, uid), "", this);
	}

	@Override
	public void onLoadMore() {
		httpType = 1;
		long uid = 0;
		if (SWApplication.getInstance().getUserNode() != null) {
			uid = SWApplication.getInstance().getUserNode().getId();
		}

		httpTypes.add(httpType);
		// Pre-increment: after page 1 this requests page 2 and leaves currentPage at 2.
		HttpManager.getInstance().requestGet(
				Constants.mythingsApi(++currentPage, uid), "", this);
	}

	@Override
	public void onRequestEnd(String buf) {
		// The oldest queued type is the one that belongs to this reply.
		httpType = httpTypes.poll();
		if (httpType == 1) {
			List<ThingNode> thingNodes = ParseJson.parseThingNodes(buf);
			// A null parse result only stops the refresh and load-more indicators and hides the
			// progress view.
			if (thingNodes == null) {
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				progressview.setVisibility(View.GONE);
				return;
			}
			// Page 1 replaces the adapter's items, shows the empty placeholder when there are none
			// and enables load-more again. Later pages are appended, and an empty later page turns
			// load-more off.
			if (currentPage == 1) {
				if (0 == thingNodes.size()) {
					rl_moren.setVisibility(View.VISIBLE);
				} else {
					rl_moren.setVisibility(View.GONE);
				}
				thingAdapter.setThingNodes(thingNodes);
				thingAdapter.notifyDataSetChanged();

				mAdapterView.setPullLoadEnable(true);
				mAdapterView.stopRefresh();
			} else {
				if (!thingNodes.isEmpty()) {
					thingAdapter.addThingNodes(thingNodes);
					thingAdapter.notifyDataSetChanged();
				} else {
					mAdapterView.setPullLoadEnable(false);
				}
				mAdapterView.stopLoadMore();
			}
		} else if (httpType == 2) {
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(getActivity(), "操作成功！");
				// Reloads from page 1, which queues another list request, and sets HomeFragment's
				// static flag.
				onRefresh();
				HomeFragment.RESHHOMEFRCOLLECTION = "RESHHOMEFRCOLLECTION";
			} else {
				ToastUtil.makeText(getActivity(), "操作失败！");
			}
		} else if (httpType == 3) {
			if (ParseJson.parseReqSuccess(buf)) {
				// With no detail open, the bottom bar is shown if it is not already visible; with
				// a detail open, hideBottom(true) is called. The cart count is then reloaded and
				// the item animation played.
				if (detailActivityView == null) {
					if (!SWMainActivity.getInstance().isShow()) {
						SWMainActivity.getInstance().showBottom();
					}
				} else {
					SWMainActivity.getInstance().hideBottom(true);
				}
				SWMainActivity.getInstance().getShopCarNumber();
				thingAdapter.startAnim(view, postion);
			} else {
				ToastUtil.makeText(getActivity(), "加入购物车失败！");
			}
		}
		progressview.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFailed() {
		httpType = httpTypes.poll();
		if (httpType == 1) {
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore();
			// Undoes the increment from onLoadMore so the next load-more asks for the same page
			// again; a failed page 3, for example, returns currentPage to 2. Only list requests
			// are handled here.
			if (currentPage > 1) {
				currentPage--;
			}
			progressview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// An open detail view gets the back key first; otherwise backHome shows SetFragment.
		if (detailActivityView != null) {
			detailActivityView.onBackPressed();
		} else {
			backHome();
		}
	}

	public void backHome() {
		// Called by the back arrow and by onBackPressed when no detail view is open.
		SWMainActivity.getInstance().showFragment(SetFragment.getFragment());
	}
}
