/*
 * Shows a paged search-result list for the static filters label, age, keyword and type, through
 * one lazily created shared instance. onCreateView builds the list and adapter, then calls
 * onRefresh. onRefresh, onLoadMore and addShopCar each push a request type (1 for a list page, 2
 * for adding to the cart) onto httpTypes before sending a GET, and onRequestEnd and
 * onRequestFailed poll that queue to learn which kind of reply arrived. Tapping a row zooms a
 * DetailActivityView into detail_view; while that view exists, back presses go to it and the
 * bottom bar is kept hidden.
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
import cc.steam.sw.adapter.ThingAdapter;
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

public class SearchLabelListFragment extends BaseFragment implements HttpCallBack,XListView.IXListViewListener {
    /**
     * Returned by getFragment on every call, so the list state and the static filters survive when
     * the fragment is shown again.
     */
    private static SearchLabelListFragment fragment;
    private View contentView;
    private XListView mAdapterView = null;
    /**
     * Page of the last list request: set to 1 by onRefresh, increased before each load-more
     * request, and stepped back when a later page fails.
     */
    private int currentPage = 0;
    /**
     * These filters are read each time a request is built, so a change takes effect on the next
     * onRefresh; keywordtitle is only copied into the title in onCreateView.
     */
    public static String label ="";
    public static String age = "";
    public static String keyword="";
    public static String keywordtitle ="";
    public static int type = 0;
    /**
     * Set just before a request is queued, then overwritten in each callback with the type polled
     * from httpTypes.
     */
    private int httpType = 1;
    /** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
    private LinkedList<Integer> httpTypes = new LinkedList<Integer>();
    /**
     * Static so refreshThingsView can reach it without the fragment; a new adapter replaces it on
     * each onCreateView.
     */
    private static ThingAdapter thingAdapter = null;
    public static SearchLabelListFragment getFragment(){
        if(fragment==null){
            fragment = new SearchLabelListFragment();
        }
        return fragment;
    }

    private View progressview;
    @Override
    public void onResume() {
        super.onResume();
        if (ViewPagerLayout.videoView != null) {
            ViewPagerLayout.videoView.stopPlayback();
            ViewPagerLayout.videoview.setVisibility(View.GONE);
            ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("activityframent",
                    Context.MODE_PRIVATE);
            if (sp != null && "SearchLabelListFragment".equals(sp.getString("framenttype", ""))) {
                if (detailActivityView == null) {
                    SWMainActivity.getInstance().hideBottom(false);
                } else {
                    SWMainActivity.getInstance().hideBottom(true);
                }
            }
        }
    }
    RelativeLayout rl_moren;
    ImageView btnbacksearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_searhlist,
                container, false);
        SWMainActivity.getInstance().hideBottom(false);
        progressview =  contentView.findViewById(R.id.progressview);
        TextView tv_titlename = (TextView)contentView.findViewById(R.id.tv_titlename);
        tv_titlename.setText(keywordtitle);
        rl_moren = (RelativeLayout)contentView.findViewById(R.id.rl_moren);
        btnbacksearch = (ImageView)contentView.findViewById(R.id.btnbacksearch);
        btnbacksearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backHome();
            }
        });
        mAdapterView = (XListView) contentView.findViewById(R.id.list);
        // Pull-to-load stays on until a later page comes back empty.
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        // Each view creation builds a new, empty adapter, which gets this fragment and the main
        // activity's cart views.
        thingAdapter = new ThingAdapter(getActivity(), this,SWMainActivity.getInstance().getShopCarNumberView(),SWMainActivity.getInstance().getImageviewidcar(),0);
        mAdapterView.setAdapter(thingAdapter);
        mAdapterView.setOnItemClickListener(listener);
        // Loads page 1 at once; the reply takes the currentPage == 1 branch of onRequestEnd.
        onRefresh();
        return contentView;
    }
    public void backHome() {
        SWMainActivity.getInstance().showFragment(SearchFragment.getFragment());
    }
    private DetailActivityView detailActivityView;
    private PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int superPosition,
                                long id) {
            // isClick stays set until UNLOCK_CLICK arrives 1000 ms later, so any further taps
            // within that second are ignored.
            if (!isClick) {
                isClick = true;
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
                // the list header takes position 0
                int selPos = superPosition - 1;
                // For example, tapping the first data row gives superPosition 1, so selPos 0 is
                // the adapter's first item.
                ThingNode thingNode = thingAdapter.getItem(selPos);
                setViewPagerAndZoom(view, selPos, thingNode);
            }
        }

    };

    /**
     * Builds a DetailActivityView for the item, puts it into detail_view and zooms it out from the
     * tapped view. When the zoom returns to the thumbnail, the container is emptied and
     * detailActivityView is set to null. onResume and onBackPressed test that field to tell
     * whether a detail view is open.
     */
    public void setViewPagerAndZoom(View v, int position,ThingNode thingNode) {
        // Static flag on DetailActivityView; nothing here sets it back to false.
        DetailActivityView.isShow = true;
        final LinearLayout expandedView = (LinearLayout) contentView
                .findViewById(R.id.detail_view);
        ZoomTutorial mZoomTutorial = new ZoomTutorial(getActivity().getWindow()
                .getDecorView().findViewById(android.R.id.content), expandedView);
        detailActivityView = new DetailActivityView(getActivity(),thingNode,"SearchLabelListFragment");
        expandedView.addView(detailActivityView.getView(thingNode, position, mZoomTutorial));
        mZoomTutorial.zoomImageFromThumb(v);
        mZoomTutorial.setOnZoomListener(new ZoomTutorial.OnZoomListener() {
            @Override
            public void onThumbed() {
                expandedView.removeAllViews();
                // After this, back presses return to SearchFragment again instead of going to the
                // detail view.
                detailActivityView = null;
            }

            @Override
            public void onExpanded() {

            }
        });

    }
    /**
     * Lets other code redraw the current list without holding the fragment; it does nothing before
     * the first onCreateView.
     */
    public static void refreshThingsView() {
        if (thingAdapter != null) {
            thingAdapter.notifyDataSetChanged();
        }
    }

    public void edit_click(View view) {

    }
    /**
     * Queues type 2 before sending the GET, so the reply is handled by the cart branch of
     * onRequestEnd.
     */
    public void addShopCar(int Id,long uid) {
        httpType = 2;
        httpTypes.add(httpType);
        HttpManager.getInstance().requestGet(
                Constants.getJiaShopCarApi(Id,uid), "正在加入", this);
    }
    /**
     * Restarts at page 1; when no user is logged in, uid stays 0 in the query.
     */
    public void onRefresh() {
        httpType = 1;
        long uid = 0;
        if (SWApplication.getInstance().getUserNode() != null) {
            uid = SWApplication.getInstance().getUserNode().getId();
        }
        // Set before the request, so the reply replaces the list instead of being appended to it.
        currentPage = 1;
        httpTypes.add(httpType);
        HttpManager.getInstance().requestGet(
                Constants.getThingsSearchApi(1,label,age, keyword,uid,type), "", this);
    }

    /**
     * Pre-increments the page, so after page 1 it asks for page 2; if that fails, onRequestFailed
     * puts it back to 1.
     */
    public void onLoadMore() {
        httpType = 1;
        long uid = 0;
        if (SWApplication.getInstance().getUserNode() != null) {
            uid = SWApplication.getInstance().getUserNode().getId();
        }
        httpTypes.add(httpType);
        HttpManager.getInstance().requestGet(
                Constants.getThingsSearchApi(++currentPage,label,age,keyword,uid,type), "", this);
    }

    @Override
    public void onRequestEnd(String buf) {
        // Takes the oldest queued type, which pairs this reply with the earliest request still
        // waiting.
        httpType = httpTypes.poll();
        if (httpType == 1) {
            List<ThingNode> thingNodes = ParseJson.parseThingNodes(buf);
            // When parsing gives null, the list, the refresh indicators and the progress view are
            // all left as they were.
            if (thingNodes != null) {
                if (currentPage == 1) {
                    // On an empty first page the placeholder is shown over the emptied list.
                    if(thingNodes.size()==0){
                        rl_moren.setVisibility(View.VISIBLE);
                    }else{
                        rl_moren.setVisibility(View.GONE);
                    }
                    // A first page replaces the whole list, and load-more is turned back on in
                    // case an earlier empty page turned it off.
                    thingAdapter.setThingNodes(thingNodes);
                    thingAdapter.notifyDataSetChanged();
                    mAdapterView.setPullLoadEnable(true);
                    mAdapterView.stopRefresh();
                } else {
                    // An empty later page turns off pull-to-load, so no more pages are asked for
                    // until the next refresh.
                    if (!thingNodes.isEmpty()) {
                        thingAdapter.addThingNodes(thingNodes);
                        thingAdapter.notifyDataSetChanged();
                    } else {
                        mAdapterView.setPullLoadEnable(false);
                    }
                    mAdapterView.stopLoadMore();
                }
                progressview.setVisibility(View.GONE);
            }
        } else if (httpType == 2) {
            // After a successful add, the bottom bar is shown if no detail view is open and it
            // isn't already showing; while a detail view is open, it stays hidden.
            if (ParseJson.parseReqSuccess(buf)) {
                if(detailActivityView == null){
                    if(!SWMainActivity.getInstance().isShow()){
                        SWMainActivity.getInstance().showBottom();
                    }
                }else{
                    SWMainActivity.getInstance().hideBottom(true);
                }
                // Animates from the static view and postion as they stand when the reply arrives,
                // not when the request was made.
                thingAdapter.startAnim(view,postion);
                SWMainActivity.getInstance().getShopCarNumber();
            } else {
                ToastUtil.makeText(getActivity(), "加入购物车失败！");
            }
        }
    }
    @Override
    public void onRequestFailed() {
        // Polls even on failure so the queue stays paired with the replies. A failed cart request
        // (type 2) gives no feedback.
        httpType = httpTypes.poll();
        if (httpType == 1) {
            mAdapterView.stopRefresh();
            mAdapterView.stopLoadMore();
            // Undoes the load-more step: if page 3 fails, currentPage goes back to 2, so the next
            // load-more asks for page 3 again. Page 1 is left as it is.
            if (currentPage > 1) {
                currentPage--;
            }
            progressview.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // With a detail view open, the back press goes to it; otherwise it returns to
        // SearchFragment.
        if (detailActivityView != null) {
            detailActivityView.onBackPressed();
        } else {
            backHome();
        }
    }
    /**
     * Public static values read when a cart request succeeds.
     */
    public static View view = null;
    public static int postion = 0;
}
