/*
 * Shows the signed-in user's orders in four ViewPager pages, each a ListView inside a
 * PullToRefreshView with its own adapter, and runs the order actions those lists offer. A header
 * pull reloads page 1 of a list and a footer pull fetches the next page, both through the same
 * list API with a different status value. Each request pushes its (httpTypeJieKou, httpType) pair
 * onto httpTypes, and onRequestEnd pops that pair to decide which page or action the response
 * belongs to. Action responses show a toast and reload one or more lists, and boolean flags chain
 * extra reloads that later list responses consume and clear. Static strings and a static flag let
 * a reload be requested before the next onResume.
 */
package cc.steam.sw.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.adapter.MineOrderAdapter;
import cc.steam.sw.adapter.MineOrderDaiFaHuoAdapter;
import cc.steam.sw.adapter.MineOrderDaiFuKuanAdapter;
import cc.steam.sw.adapter.MineOrderDaiShouHuoAdapter;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.CustomDialog;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.PullToRefreshView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MineOrderActivity extends BaseActivity implements View.OnClickListener, ViewPagerLayout.OnViewPageClickListener,PullToRefreshView.OnFooterRefreshListener,
PullToRefreshView.OnHeaderRefreshListener{
	//参数
	public static String MINEORDER_ALL="";
	/**
	 * Together with MINEORDER_ALL, only the emptiness of these strings matters: onResume reloads
	 * the matching page when one is non-empty and then empties it again, so each request is served
	 * once.
	 */
	public static String MINEORDER_ADAIDUKUAN="";
	public static String MINEORDER_DAIFAHUO="";
	public static String MINEORDER_DAISHOUHUO="";
	/**
	 * When set, the next head response of page 0 or page 1 starts a chain that reloads pages 0, 1
	 * and 2, using isReshAllDaiFuFaSan as the second step, whichever of the two arrives first.
	 */
	public static boolean isReshAllDaiFuFa=false;
	ViewPager mPager;
	@Override
	public void onResume() {
		super.onResume();
		if(!"".equals(MINEORDER_ALL))
		{
			onHeaderRefresh(mPullToRefreshViewall);
			MINEORDER_ALL="";
		}
		if(!"".equals(MINEORDER_ADAIDUKUAN))
		{
			onHeaderRefresh(mPullToRefreshViewdaifukuan);
			MINEORDER_ADAIDUKUAN="";
		}
		if(!"".equals(MINEORDER_DAIFAHUO))
		{
			onHeaderRefresh(mPullToRefreshViewdaifahuo);
			MINEORDER_DAIFAHUO="";
		}
		if(!"".equals(MINEORDER_DAISHOUHUO))
		{
			onHeaderRefresh(mPullToRefreshViewdaishouhuo);
			MINEORDER_DAISHOUHUO="";
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineorder);
		intview();
	}
	private UserNode userNode;
	/**
	 * Builds the four pages in a fixed order, so the index in mOrderListViews equals the pager
	 * position, which onRequestEnd relies on with get(0) to get(3). Only page 0 is requested here;
	 * the other pages load on their first selection. If no user is stored, the name and photo
	 * views keep their layout values.
	 */
	private void intview()
	{
		userNode = SWApplication.getInstance().getUserNode();
		if(userNode!=null){
			((TextView)findViewById(R.id.tv_personname)).setText(userNode.getNickname());
			AsyncImageLoader.getInstance().displayHeadImage(Constants.getPhotoUrlSuo(userNode.getPhoto()), (ImageView)findViewById(R.id.headpic));	
		}
		findViewById(R.id.tv_orderall).setOnClickListener(this);
		findViewById(R.id.tv_orderdaifukuan).setOnClickListener(this);
		findViewById(R.id.tv_orderdaifahuo).setOnClickListener(this);
		findViewById(R.id.tv_orderdaishouhuo).setOnClickListener(this);
		LayoutInflater Inflater = LayoutInflater.from(this);
		{
			// Field initializers run before onCreate, so morderAdapterMap and mOrderListViews
			// already exist here even though they are declared further down; onRequestEnd later
			// finds each adapter through the same string key.
			mAdapter=new MineOrderAdapter(this);
			morderAdapterMap.put(QUANBU, mAdapter);
			View pageView=Inflater.inflate(R.layout.adapter_viewpage,null);
			mAdapter.SetBaseActivity(this);
			ListView listView=(ListView)pageView.findViewById(R.id.mListView);
			listView.setAdapter(mAdapter);
			mPullToRefreshViewall=(PullToRefreshView)pageView.findViewById(R.id.main_pull_refresh_view);
			// Every page starts in the refreshing state; the matching head response clears it
			// through onHeaderRefreshComplete.
			mPullToRefreshViewall.headerRefreshing();
			mPullToRefreshViewall.setOnHeaderRefreshListener(this);
			mPullToRefreshViewall.setOnFooterRefreshListener(this);
			mOrderListViews.add(pageView);
			// Page 0 is the only list requested at startup, and it has no first-visit flag in
			// ViewPageChangeListener.
			onHeaderRefresh(mPullToRefreshViewall);
		}
		{
			mAdapterDaiFuKuan=new MineOrderDaiFuKuanAdapter(this);
			morderAdapterMap.put(DAIFUKUAN, mAdapterDaiFuKuan);
			View pageView=Inflater.inflate(R.layout.adapter_viewpage,null);
			mAdapterDaiFuKuan.SetBaseActivity(this);
			ListView listView=(ListView)pageView.findViewById(R.id.mListView);
			listView.setAdapter(mAdapterDaiFuKuan);
			mPullToRefreshViewdaifukuan=(PullToRefreshView)pageView.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshViewdaifukuan.headerRefreshing();
			mPullToRefreshViewdaifukuan.setOnHeaderRefreshListener(this);
			mPullToRefreshViewdaifukuan.setOnFooterRefreshListener(this);
			mOrderListViews.add(pageView);
		}
		{
			mAdapterDaiFaHuo=new MineOrderDaiFaHuoAdapter(this);
			morderAdapterMap.put(DAIFAHUO, mAdapterDaiFaHuo);
			View pageView=Inflater.inflate(R.layout.adapter_viewpage,null);
			mAdapterDaiFaHuo.SetBaseActivity(this);
			ListView listView=(ListView)pageView.findViewById(R.id.mListView);
			listView.setAdapter(mAdapterDaiFaHuo);
			mPullToRefreshViewdaifahuo=(PullToRefreshView)pageView.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshViewdaifahuo.headerRefreshing();
			mPullToRefreshViewdaifahuo.setOnHeaderRefreshListener(this);
			mPullToRefreshViewdaifahuo.setOnFooterRefreshListener(this);
			mOrderListViews.add(pageView);
		}

		{
			mAdapterDaiShouHuo=new MineOrderDaiShouHuoAdapter(this);
			morderAdapterMap.put(DAISHOUHUO, mAdapterDaiShouHuo);
			View pageView=Inflater.inflate(R.layout.adapter_viewpage,null);
			mAdapterDaiShouHuo.SetBaseActivity(this);
			ListView listView=(ListView)pageView.findViewById(R.id.mListView);
			listView.setAdapter(mAdapterDaiShouHuo);
			mPullToRefreshViewdaishouhuo=(PullToRefreshView)pageView.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshViewdaishouhuo.headerRefreshing();
			mPullToRefreshViewdaishouhuo.setOnHeaderRefreshListener(this);
			mPullToRefreshViewdaishouhuo.setOnFooterRefreshListener(this);
			mOrderListViews.add(pageView);
		}
		mPager = (ViewPager)findViewById(R.id.vp_main);
		// The limit equals the page count, so every page stays attached while paging and the lists
		// keep their rows and scroll position.
		mPager.setOffscreenPageLimit(mOrderListViews.size());
		mPageAdapter Adapter = new mPageAdapter();
		mPager.setCurrentItem(0);
		mPager.setAdapter(Adapter);
		mPager.setOnPageChangeListener(new ViewPageChangeListener());
	}
	PullToRefreshView mPullToRefreshViewall=null;//全部
	PullToRefreshView mPullToRefreshViewdaifukuan=null;//待付款
	PullToRefreshView mPullToRefreshViewdaifahuo=null;//待发货
	PullToRefreshView mPullToRefreshViewdaishouhuo=null;//待收货
	final String QUANBU = "全部";
	final String DAIFUKUAN = "待付款";
	final String DAIFAHUO = "待发货";
	final String DAISHOUHUO = "待收货";
	Map<String,BaseAdapter> morderAdapterMap = new HashMap<String, BaseAdapter>();
	List<View> mOrderListViews = new LinkedList<View>();
	private MineOrderAdapter mAdapter;//全部
	private MineOrderDaiFaHuoAdapter mAdapterDaiFaHuo;//待发货
	private MineOrderDaiFuKuanAdapter mAdapterDaiFuKuan;//待付款
	private MineOrderDaiShouHuoAdapter mAdapterDaiShouHuo;//待收货
	/**
	 * Repaints the four tab labels and indicators for the selected position and loads a page's
	 * list the first time it is shown. The flags daifukuan, daifahuo and daishouhuo record that
	 * first load; after it, only a pull or an action reloads the page.
	 */
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position)
		{
			if(position==0)
			{
				((TextView)findViewById(R.id.tv_orderall)).setTextColor(Color.parseColor("#fa405e"));
				((TextView)findViewById(R.id.tv_orderdaifukuan)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifahuo)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaishouhuo)).setTextColor(Color.parseColor("#4c5061"));
				findViewById(R.id.iv_all).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_daifukuan).setVisibility(View.GONE);
				findViewById(R.id.iv_daifahuo).setVisibility(View.GONE);
				findViewById(R.id.iv_daishouhuo).setVisibility(View.GONE);
			}
			if(position==1)
			{
				((TextView)findViewById(R.id.tv_orderall)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifukuan)).setTextColor(Color.parseColor("#fa405e"));
				((TextView)findViewById(R.id.tv_orderdaifahuo)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaishouhuo)).setTextColor(Color.parseColor("#4c5061"));
				findViewById(R.id.iv_all).setVisibility(View.GONE);
				findViewById(R.id.iv_daifukuan).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_daifahuo).setVisibility(View.GONE);
				findViewById(R.id.iv_daishouhuo).setVisibility(View.GONE);
				// First visit only; later selections keep what is already in the adapter.
				if(!daifukuan)
				{
					onHeaderRefresh(mPullToRefreshViewdaifukuan);
					daifukuan = true;
				}

			}
			if(position==2)
			{
				((TextView)findViewById(R.id.tv_orderall)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifukuan)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifahuo)).setTextColor(Color.parseColor("#fa405e"));
				((TextView)findViewById(R.id.tv_orderdaishouhuo)).setTextColor(Color.parseColor("#4c5061"));
				findViewById(R.id.iv_all).setVisibility(View.GONE);
				findViewById(R.id.iv_daifukuan).setVisibility(View.GONE);
				findViewById(R.id.iv_daifahuo).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_daishouhuo).setVisibility(View.GONE);
				if(!daifahuo)
				{
					onHeaderRefresh(mPullToRefreshViewdaifahuo);
					daifahuo = true;
				}
			}
			if(position==3)
			{
				((TextView)findViewById(R.id.tv_orderall)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifukuan)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaifahuo)).setTextColor(Color.parseColor("#4c5061"));
				((TextView)findViewById(R.id.tv_orderdaishouhuo)).setTextColor(Color.parseColor("#fa405e"));
				findViewById(R.id.iv_all).setVisibility(View.GONE);
				findViewById(R.id.iv_daifukuan).setVisibility(View.GONE);
				findViewById(R.id.iv_daifahuo).setVisibility(View.GONE);
				findViewById(R.id.iv_daishouhuo).setVisibility(View.VISIBLE);
				if(!daishouhuo)
				{
					onHeaderRefresh(mPullToRefreshViewdaishouhuo);
					daishouhuo = true;
				}
			}
		}
	}
	/**
	 * Serves the prebuilt page views; instantiateItem returns the View itself as the page key,
	 * which is why isViewFromObject can compare by identity.
	 */
	public class mPageAdapter extends PagerAdapter
	{
		@Override
		public int getCount(){
			return mOrderListViews.size();}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView(mOrderListViews.get(position));}
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(mOrderListViews.get(position), 0);
			ListView listView=(ListView)container.findViewById(R.id.mListView);
			listView.setVerticalScrollBarEnabled(false);
			return mOrderListViews.get(position);
		}
	}


    //列表刷新请求类型
    final int ALLHEADREFRSH =0;
    /**
     * Values 0 to 3 are head reloads and 4 to 7 are footer loads of pages 0 to 3; for the same
     * page the footer value is the head value plus 4.
     */
    final int DAIFUKUANHEADREFRSH =1;
    final int DAIFAHUOHEADREFRSH =2;
    final int DAISHOUHUOHEADREFRSH =3;

    final int ALLFOOTREFRSH =4;
    final int DAIFUKUANFOOTREFRSH =5;
    final int DAIFAHUOFOOTREFRSH =6;
    final int DAISHOUHUOFOOTREFRSH =7;
	ListView mListView = null;
	/**
	 * List kind of the latest list request (one of the constants above); the action methods push
	 * it unchanged.
	 */
	private int httpType = 0;
	/**
	 * 0 marks a list load; the action methods set 1 for cancelOrder, 2 for confirmReceipt, 3 for
	 * deleteOrder and 4 for revokeOrder.
	 */
	private int httpTypeJieKou = 0;
	/** Types (httpTypeJieKou, httpType) of the requests in flight, oldest first: HttpManager's one thread answers in order. */
	private LinkedList<int[]> httpTypes = new LinkedList<int[]>();
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		httpTypeJieKou=0;
		if(view==mPullToRefreshViewall){
            status = -1;
			RequetHttpRequetHead(ALLHEADREFRSH,status,currPageall=1);
		} else if(view==mPullToRefreshViewdaifukuan){
            status = 0;
            RequetHttpRequetHead(DAIFUKUANHEADREFRSH,status,currPagedaifukuan=1);
		} else if(view==mPullToRefreshViewdaifahuo){
            status = 1;
            RequetHttpRequetHead(DAIFAHUOHEADREFRSH,status,currPagedaifahuo=1);
		} else if(view==mPullToRefreshViewdaishouhuo){
            status = 2;
            RequetHttpRequetHead(DAISHOUHUOHEADREFRSH,status,currPagedaishouhuo=1);
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view){
		httpTypeJieKou=0;
		if(view==mPullToRefreshViewall){
            status = -1;
			RequetHttpRequetFoot(ALLFOOTREFRSH,status,++currPageall);
		} else if(view==mPullToRefreshViewdaifukuan){
            status = 0;
            RequetHttpRequetFoot(DAIFUKUANFOOTREFRSH,status,++currPagedaifukuan);
		} else if(view==mPullToRefreshViewdaifahuo){
            status = 1;
            RequetHttpRequetFoot(DAIFAHUOFOOTREFRSH,status,++currPagedaifahuo);
		} else if(view==mPullToRefreshViewdaishouhuo){
            status = 2;
            RequetHttpRequetFoot(DAISHOUHUOFOOTREFRSH,status,++currPagedaishouhuo);
		}
	}

	int status = -1 ; //-1 全部, 0 待付款, 1 待发货, 2 待收货
	int currPageall = 1;
	int currPagedaifukuan = 1;
	int currPagedaifahuo = 1;
	int currPagedaishouhuo = 1;
	/**
	 * Page count computed by resetPullToRefreshView and handed to the refresh view; not a row
	 * count.
	 */
	int pageSize = 1;
	/**
	 * Row count of a full page; a response with at least this many rows is taken to mean more
	 * pages may follow.
	 */
	int pageNum = 15;
	/**
	 * Requests one page of orders for the given status. The user id falls back to 0 when no user
	 * is stored. The type pair is queued before the request is sent, so the queue order matches
	 * the send order.
	 */
	private void RequetHttpRequetHead(int RESHTYPE , int status , int currpage ){
		httpType = RESHTYPE;
        long userID = 0;
        if( SWApplication.getInstance().getUserNode() != null){
            userID =  SWApplication.getInstance().getUserNode().getId().longValue();
        }
		// Exactly one entry per request; onRequestEnd and onRequestFailed each remove one, so the
		// queue length matches the outstanding requests.
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.getMineOrderListApi(userID, status ,currpage), "", this);
	}
	/**
	 * Same steps as RequetHttpRequetHead; only the RESHTYPE values passed in differ, and those
	 * decide how the response is applied.
	 */
	private void RequetHttpRequetFoot(int RESHTYPE , int status , int currpage ){
		httpType = RESHTYPE;
		long userID = 0;
		if( SWApplication.getInstance().getUserNode() != null){
			userID =  SWApplication.getInstance().getUserNode().getId().longValue();
		}
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.getMineOrderListApi(userID, status ,currpage), "", this);
	}
	/**
	 * Scratch list holding the latest parsed response; each list case replaces it before use.
	 */
	private List<OrderNode> mNodes = null;
	private OrderNode mNode = null;
	@Override
	public void onRequestEnd(String buf) {
		// Restores the pair saved when this request was sent, so a response is not routed by
		// whatever request was made after it.
		int[] types = httpTypes.poll();
		httpTypeJieKou = types[0];
		httpType = types[1];
		// Each response is routed by the httpTypeJieKou and httpType values of its own request.
		// httpTypeJieKou 0 is a list load; 1 to 4 are order actions.
		if(httpTypeJieKou==0){
			switch (httpType) {
				case ALLHEADREFRSH://全部
					// A null parse result skips the whole block, so the page's rows and
					// empty-state view stay unchanged.
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes != null) {
						// get(0) is page 0 because intview adds the pages in pager order.
						RelativeLayout rlmenren=(RelativeLayout)mOrderListViews.get(0).findViewById(R.id.rl_moren);//该页面没有内容时候所显示的默认图片
						if(mNodes.size()==0)
						{
							rlmenren.setVisibility(View.VISIBLE);
						}
						else
						{
							rlmenren.setVisibility(View.GONE);
						}
						PullToRefreshView refreshView=(PullToRefreshView)mOrderListViews.get(0).findViewById(R.id.main_pull_refresh_view);
						refreshView.onHeaderRefreshComplete();
						refreshView.setEnablePullLoadMoreDataStatus(true);
						MineOrderAdapter adapter=(MineOrderAdapter)morderAdapterMap.get(QUANBU);
						// Head responses replace the rows; footer responses below append to them
						// instead.
						adapter.RemoveAll();
						adapter.AddInfos(mNodes);
						adapter.notifyDataSetChanged();
						// Sets the footer paging state from the row count; for example, 15 rows on
						// page 1 allow a footer pull for page 2.
						resetPullToRefreshView(mNodes.size(),currPageall,mPullToRefreshViewall);
						// Follow-up refreshes start only after this page's adapter and refresh
						// view are updated.
						if(isReshCancelOrderAdapter)
						{
							onHeaderRefresh(mPullToRefreshViewdaifukuan);
							isReshCancelOrderAdapter=false;
						}
						if(isReshSureShouHuoAdapter)
						{
							onHeaderRefresh(mPullToRefreshViewdaishouhuo);
							isReshSureShouHuoAdapter=false;
						}
						// Step one of the isReshAllDaiFuFa chain: page 1 is reloaded next, and
						// isReshAllDaiFuFaSan makes that response reload page 2. If page 1
						// answered first instead, the flag is already false here and the else
						// branch reloads page 2.
						if(isReshAllDaiFuFa)
						{
							isReshAllDaiFuFaSan=true;
							onHeaderRefresh(mPullToRefreshViewdaifukuan);
							isReshAllDaiFuFa=false;
						}
						else if(isReshAllDaiFuFaSan)
						{
							onHeaderRefresh(mPullToRefreshViewdaifahuo);
							isReshAllDaiFuFaSan=false;
						}
					}
					break;
				case DAIFUKUANHEADREFRSH://待付款
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes != null) {
						RelativeLayout rlmenren=(RelativeLayout)mOrderListViews.get(1).findViewById(R.id.rl_moren);//该页面没有内容时候所显示的默认图片
						if(mNodes.size()==0)
						{
							rlmenren.setVisibility(View.VISIBLE);
						}
						else
						{
							rlmenren.setVisibility(View.GONE);
						}
						PullToRefreshView refreshView=(PullToRefreshView)mOrderListViews.get(1).findViewById(R.id.main_pull_refresh_view);
						refreshView.onHeaderRefreshComplete();
						refreshView.setEnablePullLoadMoreDataStatus(true);
						MineOrderDaiFuKuanAdapter adapter=(MineOrderDaiFuKuanAdapter)morderAdapterMap.get(DAIFUKUAN);
						adapter.RemoveAll();
						adapter.AddInfos(mNodes);
						adapter.notifyDataSetChanged();
						resetPullToRefreshView(mNodes.size(), currPagedaifukuan, mPullToRefreshViewdaifukuan);
						// A cancel confirmed from page 0 or page 1 sets isReshCancelOrderAdapter,
						// so whichever of the two pages answers first reloads the other and clears
						// the flag.
						if(isReshCancelOrderAdapter)
						{
							onHeaderRefresh(mPullToRefreshViewall);
							isReshCancelOrderAdapter=false;
						}
						// Same chain seen from page 1: the second step reloads page 2, while a
						// first step reloads page 0 and arms the second.
						if(isReshAllDaiFuFaSan)
						{
							onHeaderRefresh(mPullToRefreshViewdaifahuo);
							isReshAllDaiFuFaSan=false;
						}
						else if(isReshAllDaiFuFa)
						{
							isReshAllDaiFuFaSan=true;
							onHeaderRefresh(mPullToRefreshViewall);
							isReshAllDaiFuFa=false;
						}
					}
					break;
				case DAIFAHUOHEADREFRSH://待发货
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes != null) {
						RelativeLayout rlmenren=(RelativeLayout)mOrderListViews.get(2).findViewById(R.id.rl_moren);//该页面没有内容时候所显示的默认图片
						if(mNodes.size()==0)
						{
							rlmenren.setVisibility(View.VISIBLE);
						}
						else
						{
							rlmenren.setVisibility(View.GONE);
						}
						PullToRefreshView refreshView=(PullToRefreshView)mOrderListViews.get(2).findViewById(R.id.main_pull_refresh_view);
						refreshView.onHeaderRefreshComplete();
						refreshView.setEnablePullLoadMoreDataStatus(true);
						MineOrderDaiFaHuoAdapter adapter=(MineOrderDaiFaHuoAdapter)morderAdapterMap.get(DAIFAHUO);
						adapter.RemoveAll();
						adapter.AddInfos(mNodes);
						adapter.notifyDataSetChanged();
						resetPullToRefreshView(mNodes.size(), currPagedaifahuo, mPullToRefreshViewdaifahuo);
					}
					break;
				case DAISHOUHUOHEADREFRSH://待收货
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes != null) {
						RelativeLayout rlmenren=(RelativeLayout)mOrderListViews.get(3).findViewById(R.id.rl_moren);//该页面没有内容时候所显示的默认图片
						if(mNodes.size()==0)
						{
							rlmenren.setVisibility(View.VISIBLE);
						}
						else
						{
							rlmenren.setVisibility(View.GONE);
						}
						PullToRefreshView refreshView=(PullToRefreshView)mOrderListViews.get(3).findViewById(R.id.main_pull_refresh_view);
						refreshView.onHeaderRefreshComplete();
						refreshView.setEnablePullLoadMoreDataStatus(true);
						MineOrderDaiShouHuoAdapter adapter=(MineOrderDaiShouHuoAdapter)morderAdapterMap.get(DAISHOUHUO);
						adapter.RemoveAll();
						adapter.AddInfos(mNodes);
						adapter.notifyDataSetChanged();
						resetPullToRefreshView(mNodes.size(), currPagedaishouhuo, mPullToRefreshViewdaishouhuo);
						// Completes the confirm-receipt pair: a receipt confirmed from page 3
						// reloads page 0 here, and one confirmed from page 0 reloads page 3 in the
						// page 0 case.
						if(isReshSureShouHuoAdapter)
						{
							onHeaderRefresh(mPullToRefreshViewall);
							isReshSureShouHuoAdapter=false;
						}
					}
					break;

				// Footer responses append to the existing rows and end the footer spinner; a null
				// parse leaves the page untouched.
				case ALLFOOTREFRSH:
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes == null) break;
					PullToRefreshView refreshView=(PullToRefreshView)mOrderListViews.get(0).findViewById(R.id.main_pull_refresh_view);
					refreshView.onFooterRefreshComplete();
					refreshView.setEnablePullLoadMoreDataStatus(true);
					MineOrderAdapter adapter=(MineOrderAdapter)morderAdapterMap.get(QUANBU);
					adapter.AddInfos(mNodes);
					adapter.notifyDataSetChanged();
					resetPullToRefreshView(mNodes.size(),currPageall,mPullToRefreshViewall);
					break;
				case DAIFUKUANFOOTREFRSH://待付款
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes == null) break;
					PullToRefreshView refreshViewDaiFukuan=(PullToRefreshView)mOrderListViews.get(1).findViewById(R.id.main_pull_refresh_view);
					refreshViewDaiFukuan.onFooterRefreshComplete();
					refreshViewDaiFukuan.setEnablePullLoadMoreDataStatus(true);
					MineOrderDaiFuKuanAdapter adapterDaiFukuan=(MineOrderDaiFuKuanAdapter)morderAdapterMap.get(DAIFUKUAN);
					adapterDaiFukuan.AddInfos(mNodes);
					adapterDaiFukuan.notifyDataSetChanged();
					resetPullToRefreshView(mNodes.size(), currPagedaifukuan, mPullToRefreshViewdaifukuan);
					break;
				case DAIFAHUOFOOTREFRSH://待发货
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes == null) break;
					PullToRefreshView refreshViewDaiFaHuo=(PullToRefreshView)mOrderListViews.get(2).findViewById(R.id.main_pull_refresh_view);
					refreshViewDaiFaHuo.onFooterRefreshComplete();
					refreshViewDaiFaHuo.setEnablePullLoadMoreDataStatus(true);
					MineOrderDaiFaHuoAdapter adapterDaiFaHuo=(MineOrderDaiFaHuoAdapter)morderAdapterMap.get(DAIFAHUO);
					adapterDaiFaHuo.AddInfos(mNodes);
					adapterDaiFaHuo.notifyDataSetChanged();
					resetPullToRefreshView(mNodes.size(), currPagedaifahuo, mPullToRefreshViewdaifahuo);
					break;
				case DAISHOUHUOFOOTREFRSH://待收货
					mNodes = ParseJson.parseMineOrderListNodes(buf);
					if (mNodes == null) break;
					PullToRefreshView refreshViewDaiShouHuo=(PullToRefreshView)mOrderListViews.get(3).findViewById(R.id.main_pull_refresh_view);
					refreshViewDaiShouHuo.onFooterRefreshComplete();
					refreshViewDaiShouHuo.setEnablePullLoadMoreDataStatus(true);
					MineOrderDaiShouHuoAdapter adapterDaiShouHuo=(MineOrderDaiShouHuoAdapter)morderAdapterMap.get(DAISHOUHUO);
					adapterDaiShouHuo.AddInfos(mNodes);
					adapterDaiShouHuo.notifyDataSetChanged();
					resetPullToRefreshView(mNodes.size(), currPagedaishouhuo, mPullToRefreshViewdaishouhuo);
					break;

				default:
					break;
			}
		}else if(httpTypeJieKou==1){
			// activityType is the page the action came from. Only cancels from pages 0 and 1 arm
			// isReshCancelOrderAdapter, so the list on the other of the two pages is reloaded too.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(MineOrderActivity.this, "取消成功！");
				switch (activityType) {
					case 0:
						isReshCancelOrderAdapter=true;
						onHeaderRefresh(mPullToRefreshViewall);
						break;
					case 1:
						isReshCancelOrderAdapter=true;
						onHeaderRefresh(mPullToRefreshViewdaifukuan);
						break;
					case 2:
						onHeaderRefresh(mPullToRefreshViewdaifahuo);
						break;
					case 3:
						onHeaderRefresh(mPullToRefreshViewdaishouhuo);
						break;
					default:
						break;
				}
			} else {
				ToastUtil.makeText(MineOrderActivity.this,"操作失败！");
			}
		}else if(httpTypeJieKou==2){
			// Page 0 and page 3 set isReshSureShouHuoAdapter so that both pages are reloaded;
			// pages 1 and 2 reload only themselves.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(MineOrderActivity.this, "成功！");
				switch (activityType) {
					case 0:
						isReshSureShouHuoAdapter=true;
						onHeaderRefresh(mPullToRefreshViewall);
						break;
					case 1:
						onHeaderRefresh(mPullToRefreshViewdaifukuan);
						break;
					case 2:
						onHeaderRefresh(mPullToRefreshViewdaifahuo);
						break;
					case 3:
						isReshSureShouHuoAdapter=true;
						onHeaderRefresh(mPullToRefreshViewdaishouhuo);
						break;
					default:
						break;
				}
			} else {
				ToastUtil.makeText(MineOrderActivity.this,"操作失败！");
			}
		}else if(httpTypeJieKou==3){
			// A delete reloads only the page it was made from; no follow-up flag is set.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(MineOrderActivity.this, "删除成功！");
				switch (activityType) {
					case 0:
						onHeaderRefresh(mPullToRefreshViewall);
						break;
					case 1:
						onHeaderRefresh(mPullToRefreshViewdaifukuan);
						break;
					case 2:
						onHeaderRefresh(mPullToRefreshViewdaifahuo);
						break;
					case 3:
						onHeaderRefresh(mPullToRefreshViewdaishouhuo);
						break;
					default:
						break;
				}
			} else {
				ToastUtil.makeText(MineOrderActivity.this,"操作失败！");
			}
		}else if(httpTypeJieKou==4){
			// Error code 0 and error code 2 each give their own toast, and both reload page 0
			// whatever activityType holds; any other code only shows the failure toast.
			if (ParseJson.parseReqGetErrorcode(buf)==0) {
				ToastUtil.makeText(MineOrderActivity.this, "取消成功！");
				onHeaderRefresh(mPullToRefreshViewall);
			} else if(ParseJson.parseReqGetErrorcode(buf)==2){
				ToastUtil.makeText(MineOrderActivity.this, "已成功退款！");
				onHeaderRefresh(mPullToRefreshViewall);
			}else {
				ToastUtil.makeText(MineOrderActivity.this,"操作失败！");
			}
		}
	}
	/**
	 * Derives the page count for the refresh view from the size of the last response. For example,
	 * with pageNum 15, 15 rows on page 2 give pageSize 3, but 7 rows on page 2 give pageSize 2.
	 */
	public void resetPullToRefreshView( int size , int currpage ,  PullToRefreshView  view ){
		if( size >= pageNum ){
			pageSize = currpage + 1 ;
		}else {
			pageSize = currpage ;
		}
		view.setCurrPage(currpage);
		view.setPageSize(pageSize);
		view.setFooterViewVisibile();
		// Called for footer responses too; the callers end the footer spinner themselves before
		// calling this.
		view.onHeaderRefreshComplete();
	}
	@Override
	public void onRequestFailed() {
		httpTypes.poll();
		ToastUtil.makeText(MineOrderActivity.this,"失败！");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_orderall:
				mPager.setCurrentItem(0);
				break;
			case R.id.tv_orderdaifukuan:
				mPager.setCurrentItem(1);
				break;
			case R.id.tv_orderdaifahuo:
				mPager.setCurrentItem(2);
				break;
			case R.id.tv_orderdaishouhuo:
				mPager.setCurrentItem(3);
				break;
			default:
				break;
		}
	}
	/**
	 * Follow-up reload flags: each is set by an action response or by the isReshAllDaiFuFa chain
	 * and cleared by the list response that acts on it.
	 */
	boolean isReshCancelOrderAdapter=false,isReshSureShouHuoAdapter=false,isReshAllDaiFuFaSan=false;
	boolean daifukuan = false;
	boolean daifahuo = false;
	boolean daishouhuo = false;
	/**
	 * Page index (0 to 3) the last action came from; only the responses of cancelOrder,
	 * confirmReceipt and deleteOrder read it.
	 */
	int  activityType = 0 ;
	@Override
	public void OnViewPageClick(Object tag) {

	}
	/**
	 * Order actions queue their pair like list loads; httpType goes in unchanged and is ignored,
	 * because onRequestEnd routes by the nonzero httpTypeJieKou alone.
	 */
	public void revokeOrder(int orderId, int activityType) {
		this.activityType = activityType;
		httpTypeJieKou = 4;
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.revokedOrderApi(orderId), "取消中...", this);
	}
	//取消订单
	public void cancelOrder(int orderId, int activityType) {
		this.activityType = activityType;
		httpTypeJieKou = 1;
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.cancelOrderApi(orderId), "取消中...", this);
	}
	//立即收货
	public void confirmReceipt(int orderId, int activityType) {
		this.activityType = activityType;
		httpTypeJieKou = 2 ;
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.confirmReceipt(orderId),"确认中...",this);
	}
	//删除订单
	public void deleteOrder(int orderId, int activityType) {
		this.activityType = activityType;
		httpTypeJieKou =3 ;
		httpTypes.add(new int[]{httpTypeJieKou, httpType});
		HttpManager.getInstance().requestGet(Constants.deleteOrderApi(orderId), "删除中...", this);
	}
	/**
	 * Asks for confirmation before an order action: type 0 deletes, 1 revokes, 2 confirms receipt
	 * and 3 cancels the order. An unknown type keeps the layout text, and confirming it only
	 * closes the dialog.
	 */
	public void dialog(final int orderId, final int activityType,final int type) {
		final CustomDialog dialog = new CustomDialog(this, R.style.cDialog);
		dialog.setContentView(R.layout.dialog_exit);
		Button bt_exit_determine = (Button) dialog.findViewById(R.id.bt_exit_determine);
		Button bt_exit_cancel = (Button) dialog.findViewById(R.id.bt_exit_cancel);
		TextView tv_exit_dialogcontent=(TextView)dialog.findViewById(R.id.tv_exit_dialogcontent);
		switch (type) {
			case 0:
				tv_exit_dialogcontent.setText("确定要删除吗？");
				break;
			case 1:
				tv_exit_dialogcontent.setText("确定要取消退款吗？");
				break;
			case 2:
				tv_exit_dialogcontent.setText("是否要确认收货？");
				break;
			case 3:
				tv_exit_dialogcontent.setText("确定要取消订单吗？");
				break;
		}
		bt_exit_determine.setText("确认");
		bt_exit_cancel.setText("取消");
		bt_exit_determine.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switch (type) {
					case 0:
						deleteOrder(orderId,activityType);
						break;
					case 1:
						revokeOrder(orderId, activityType);
						break;
					case 2:
						confirmReceipt(orderId,activityType);
						break;
					case 3:
						cancelOrder(orderId,activityType);
						break;
				}
				// The dialog closes right after the request is sent, without waiting for its
				// answer; the result shows up as a toast in onRequestEnd.
				dialog.dismiss();
			}
		});
		bt_exit_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
