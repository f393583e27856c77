/*
 * Search screen that shows interest labels loaded from the server, four fixed category entries, a
 * keyword box and a per-user search history. initView binds the views and sends the label request,
 * and onRequestEnd or onRequestFailed handles the reply. Every way out of the screen writes the
 * static fields of SearchLabelListFragment (type, label, keyword, keywordtitle) and then shows a
 * new instance of it, so those writes must come before showFragment. History is read and written
 * through SearchHisAction, keyed by the current user's id as a string, and only while a user is
 * logged in.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.SearchHisAction;
import cc.steam.sw.adapter.SearchAdapter;
import cc.steam.sw.adapter.SearchHisListAdapter;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.SearchHisNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements View.OnClickListener,HttpCallBack {
	/***** 界面 *****/
	private static SearchAdapter mAdapter = null;

	/***** 类搜索历史 ****/
	private ListView class_historyList;
	// 清除历史记录按钮
	private TextView class_history_clear;
	private SearchHisListAdapter mHisListAdapter;
	private UserNode userNode;
	/**
	 * Lazily created by getFragment and then reused, so the same instance serves every later call.
	 */
	private static SearchFragment fragment;
	View historyview;
	ListView mListView;// 搜索列表
	private View progressview;
	TextView tv_btncancel;
	LinearLayout ll_chooseone;
	LinearLayout ll_choosetwo;
	LinearLayout ll_choosethree;
	LinearLayout ll_choosefour;
	TextView tv_nameone;
	TextView tv_nametwo;
	TextView tv_namethree;
	TextView tv_namefour;
	EditText edit_subcomment;
	CheckBox cb_chooseageone;
	CheckBox cb_chooseagetwo;
	CheckBox cb_chooseagethree;
	CheckBox cb_chooseagefour;
	/**
	 * Age choices by key, recreated empty on each initView; GetAge joins the keys whose value is
	 * true.
	 */
	public static Map<String, Boolean> isAgeSelectedMap;
	public static SearchFragment getFragment(){
		if(fragment==null){
			fragment=new SearchFragment();
		}
		return fragment;
	}
	
	/**
	 * Double-press exit: a press more than 2000 ms after exitTime only shows a toast and stamps
	 * the time, and a second press within 2000 ms of that stamp finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		// 判断时间间隔
		if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
		{
			ToastUtil.makeText(getActivity(), "再按一次退出程序");
			// 设置exitTime为当前的时间
			exitTime = System.currentTimeMillis();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activitysearch, container,false);
		SWMainActivity.getInstance().hideBottom(false);
		//防止键盘遮盖
		getActivity().getWindow()
		.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView(contentView);
		return contentView;
	}

	private void initView(final View view) {
		progressview = view.findViewById(R.id.progressview);
		isAgeSelectedMap=new HashMap<String, Boolean>();
		userNode = SWApplication.getInstance().getUserNode();
		mListView = (ListView) view.findViewById(R.id.mListView);
		tv_btncancel = (TextView) view.findViewById(R.id.tv_btncancel);
		tv_btncancel.setOnClickListener(this);
		ll_chooseone = (LinearLayout) view.findViewById(R.id.ll_chooseone);
		ll_chooseone.setOnClickListener(this);
		ll_choosetwo = (LinearLayout) view.findViewById(R.id.ll_choosetwo);
		ll_choosetwo.setOnClickListener(this);
		ll_choosethree = (LinearLayout) view.findViewById(R.id.ll_choosethree);
		ll_choosethree.setOnClickListener(this);
		ll_choosefour = (LinearLayout) view.findViewById(R.id.ll_choosefour);
		ll_choosefour.setOnClickListener(this);
		historyview = view.findViewById(R.id.historyview);
		tv_nameone = (TextView) view.findViewById(R.id.tv_nameone);
		tv_nametwo = (TextView) view.findViewById(R.id.tv_nametwo);
		tv_namethree = (TextView) view.findViewById(R.id.tv_namethree);
		tv_namefour = (TextView) view.findViewById(R.id.tv_namefour);
		edit_subcomment = (EditText) view.findViewById(R.id.edit_subcomment);
		// A new adapter each time the view is built; it starts with whatever SearchAdapter holds
		// until onRequestEnd supplies the labels.
		mAdapter = new SearchAdapter(this, getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(edit_subcomment!=null){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
				}
				InterestNode mitem = (InterestNode) mAdapter.getItem(pos);
				// Items whose type is "5" open the fixed type 5 list with no label; any other item
				// opens type 0 filtered by its id, titled with its label.
				if ("5".equals(mitem.getType())) {
					SearchLabelListFragment.type = 5;
					SearchLabelListFragment.label = "";
					SearchLabelListFragment.keywordtitle = "套装";
					SearchLabelListFragment.keyword="";
					SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
				}else{
					SearchLabelListFragment.type = 0;
					SearchLabelListFragment.label = mitem.getId()+"";
					SearchLabelListFragment.keywordtitle = mitem.getLabel();
					SearchLabelListFragment.keyword="";
					SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
				}
			}
		});
		edit_subcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the cancel button and, for a logged-in user, the history
				// panel; losing focus hides both.
				if (hasFocus) {
					tv_btncancel.setVisibility(View.VISIBLE);
					// The current user: someone may have signed in since the view was made.
					userNode = SWApplication.getInstance().getUserNode();
					if (userNode != null) {
						showSearchHisNodes(view);
					}
				}else{
					tv_btncancel.setVisibility(View.GONE);
					historyview.setVisibility(View.GONE);
				}
			}
		});
		edit_subcomment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// An IME action arrives with a null event, so the null check guards the Enter
				// test; either path marks the action handled even when the text is empty.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					handled = true;
					try {
						String searchText = edit_subcomment.getText().toString().trim();
						// Blank or whitespace-only input does nothing beyond consuming the action.
						if (!"".equals(searchText)) {
							if(edit_subcomment!=null){
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
							}
							// History is kept only for a logged-in user, the current one.
							userNode = SWApplication.getInstance().getUserNode();
							if (userNode != null) {
								initHistory(userNode.getId() + "", searchText);// 记录到历史记录
							}
							// The keyword goes out URL-encoded as UTF-8, while the title keeps the
							// raw text; the encoding exception is caught below.
							SearchLabelListFragment.keyword = URLEncoder.encode(searchText, "UTF-8");
							SearchLabelListFragment.keywordtitle = searchText;
							SearchLabelListFragment.type = 0;
							SearchLabelListFragment.label = "";
							SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());	
							// Cleared only after navigation, so the next visit starts with an
							// empty box.
							edit_subcomment.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return handled;
			}

		});
		// Without a logged-in user the label request is sent with id 0; the reply comes back
		// through this fragment's HttpCallBack methods.
		long uesrid = 0;
		if(userNode!=null){
			uesrid=userNode.getId();
		}
		HttpManager.getInstance().requestGet(Constants.getInterestLabelsApi(uesrid+""), "", SearchFragment.this);

	}

	/**
	 * Builds a history entry from the user id string and the search text and hands it to
	 * SearchHisAction, which also runs when an existing history item is reused.
	 */
	protected void initHistory(String key, String info) {
		SearchHisNode searchHisNode = new SearchHisNode(key, info);
		SearchHisAction.getInstance().updateClassHisBean(searchHisNode);
	}

	@Override
	public void onRequestEnd(String buf) {
		List<InterestNode> list = ParseJson.parseInterestNodes(buf);
		// An empty or unreadable result keeps the items already in the adapter.
		if (list != null && !list.isEmpty()) {
			mAdapter.setmItemList(list);
			mAdapter.notifyDataSetChanged();
		}
		// The progress view is hidden on success here and on failure in onRequestFailed, so it
		// disappears after either reply.
		progressview.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(getActivity(), "失败！");
		progressview.setVisibility(View.GONE);
	}

	// 返回选中标签的id，逗号分隔
	public static String GetLaber() {
		String labers = "";
		LongSparseArray<Boolean> map = mAdapter.getIsSelected();
		for (int i = 0; i < map.size(); i++) {
			if (map.valueAt(i)) {
				if ("".equals(labers)) {
					labers = map.keyAt(i)+"";
				} else {
					labers = map.keyAt(i) + "," + labers;
				}
			}
		}
		return labers;
	}
	
	// 返回选中的年龄项，逗号分隔
	public static String GetAge() {
		// Same joining as GetLaber, but HashMap order is not defined, so the order of the keys in
		// the result is not fixed.
		String ages = "";
		Map<String, Boolean> map = getIsSelected();
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
			if (entry.getValue()) {
				if ("".equals(ages)) {
					ages = entry.getKey();
				} else {
					ages = entry.getKey() + "," + ages;
				}
			}
		}
		return ages;
	}
	public static Map<String, Boolean> getIsSelected() {
		return isAgeSelectedMap;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Clearing focus also fires the focus listener, which hides the same button and panel
		// again.
		case R.id.tv_btncancel:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
			edit_subcomment.clearFocus();
			edit_subcomment.setSelected(false);
			tv_btncancel.setVisibility(View.GONE);
			historyview.setVisibility(View.GONE);
			break;
		// The four category rows differ only in type (1 to 4) and title, and each clears label and
		// keyword so values from an earlier search are not carried over.
		case R.id.ll_chooseone:
			if(edit_subcomment!=null){
				InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
			}
			SearchLabelListFragment.type = 1;
			SearchLabelListFragment.keywordtitle = "最新";
			SearchLabelListFragment.label = "";
			SearchLabelListFragment.keyword="";
			SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
			break;
		case R.id.ll_choosetwo:
			if(edit_subcomment!=null){
				InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
			}
			SearchLabelListFragment.type = 2;
			SearchLabelListFragment.keywordtitle = "最热";
			SearchLabelListFragment.label = "";
			SearchLabelListFragment.keyword="";
			SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
			break;
		case R.id.ll_choosethree:
			if(edit_subcomment!=null){
				InputMethodManager imm3 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm3.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
			}
			SearchLabelListFragment.type = 3;
			SearchLabelListFragment.keywordtitle = "推荐";
			SearchLabelListFragment.label = "";
			SearchLabelListFragment.keyword="";
			SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
			break;
		case R.id.ll_choosefour:
			if(edit_subcomment!=null){
				InputMethodManager imm4 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm4.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
			}
			SearchLabelListFragment.type = 4;
			SearchLabelListFragment.keywordtitle = "热卖";
			SearchLabelListFragment.label = "";
			SearchLabelListFragment.keyword="";
			SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());
			break;
		// This button gets its listener only in showSearchHisNodes, so it fires only after history
		// has been shown at least once.
		case R.id.class_history_clear:
			UserNode userNode = SWApplication.getInstance().getUserNode();
			if (userNode != null) {
				SearchHisAction.getInstance().clearCalssHisBean(
						userNode.getId() + "");
				// The stored history is cleared even when no adapter exists yet; the list and
				// panel are touched only when one does.
				if (mHisListAdapter != null) {
					mHisListAdapter.RemoveAll();
					mHisListAdapter.notifyDataSetChanged();
					historyview.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/** 显示搜索历史记录 */
	private void showSearchHisNodes(final View view) {
		// Acts only when the panel is hidden, so repeated focus events while it is shown do not
		// reload the list.
		if (view.findViewById(R.id.historyview).getVisibility() != View.VISIBLE) {
			// Made visible first and hidden again below when the user has no stored history, null
			// or empty alike.
			view.findViewById(R.id.historyview).setVisibility(View.VISIBLE);
			List<SearchHisNode> mItems = SearchHisAction.getInstance()
					.getSearchHisNodes(userNode.getId() + "");
			if (mItems == null) {
				view.findViewById(R.id.historyview).setVisibility(View.GONE);
			} else if (mItems.size() <= 0) {
				view.findViewById(R.id.historyview).setVisibility(View.GONE);
			} else {
				// The list, the clear button and the adapter are bound once per view. Later calls
				// only swap the items through setmList.
				if (class_historyList != view.findViewById(R.id.class_historyList)) {
					class_historyList = (ListView) view.findViewById(R.id.class_historyList);
					// 清除历史记录按钮
					class_history_clear = (TextView) view.findViewById(R.id.class_history_clear);
					class_history_clear.setOnClickListener(this);
					mHisListAdapter = new SearchHisListAdapter(mItems);
					class_historyList.setAdapter(mHisListAdapter);
					class_historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,View arg1, int pos, long arg3) {
							try {
								if(edit_subcomment!=null){
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(), 0);
								}
								view.findViewById(R.id.historyview).setVisibility(View.GONE);
								// The item is read from mHisListAdapter at click time, so it
								// matches the list most recently passed to setmList.
								SearchHisNode mitem = mHisListAdapter.getItem(pos);
								String key = mitem.getKeyword();
								// Re-recording the chosen keyword passes it to SearchHisAction
								// again as a new entry.
								initHistory(userNode.getId() + "", key);
								SearchLabelListFragment.keyword = URLEncoder.encode(key, "UTF-8");
								SearchLabelListFragment.label = "";
								// Unlike a typed search, the title is left empty here and only the
								// encoded keyword is set.
								SearchLabelListFragment.keywordtitle = "";
								SearchLabelListFragment.type = 0;
								SWMainActivity.getInstance().showFragment(new SearchLabelListFragment());				
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				mHisListAdapter.setmList(mItems);
				mHisListAdapter.notifyDataSetChanged();
				// Called after every refresh so the list's height follows the new item count.
				setListViewHeightBasedOnChildren(class_historyList);
			}
		}
	}
    /**  
     * 动态设置ListView的高度  
     * @param listView  
     */    
    public void setListViewHeightBasedOnChildren(ListView listView) {    
         ListAdapter listAdapter = listView.getAdapter();     
         if (listAdapter == null) {    
             return;    
         }    
         int totalHeight = 0;    
         // Each row counts as a fixed 46 dp plus one divider, without measuring the children:
         // three rows at density 2.0 with a 1 px divider give 3 × (92 + 1) = 279 px.
         for (int i = 0; i < listAdapter.getCount(); i++) {    
             totalHeight +=Dp2Px(getActivity().getApplicationContext(), 46)  + listView.getDividerHeight();  
         }    
      
         // Writes into the list's existing layout params, so the list must already be attached to
         // a parent that gave it params.
         ViewGroup.LayoutParams params = listView.getLayoutParams();    
         params.height = totalHeight;    
        listView.setLayoutParams(params);    
     } 
    
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel before the cast truncates: 46 dp at density 1.5 is
		// 69.5, which becomes 69, and at density 2.0 it is 92.5, which becomes 92.
		return (int) (dp * scale + 0.5f);
	}

}
