/*
 * Builds a search screen where the user picks interest labels, ticks age options and types a
 * keyword, then opens SearchLabelListActivity with those choices. onCreate runs initView, which
 * wires the views and starts a label request whose reply reaches onRequestEnd, which fills the
 * shared adapter. A layout listener shows recent keyword history while the soft keyboard is up and
 * hides it otherwise. The static adapter and age map are replaced each time an instance is
 * created, so the static GetLaber and GetAge read the selections of the newest instance.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.action.SearchHisAction;
import cc.steam.sw.adapter.SearchAdapter;
import cc.steam.sw.adapter.SearchHisListAdapter;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.SearchHisNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Newest created instance, kept so the static killSelf can finish it from elsewhere.
	 */
	private static SearchActivity instance;
	ListView mListView;
	/**
	 * Static so GetLaber can read label selections without an instance; recreated on every
	 * initView.
	 */
	private static SearchAdapter mAdapter = null;
	private UserNode userNode;
	TextView tv_btncancel;
	TextView tv_nametwo;
	TextView tv_nameone;
	TextView tv_namethree;
	TextView tv_namefour;
	LinearLayout ll_chooseone;
	LinearLayout ll_choosetwo;
	LinearLayout ll_choosethree;
	LinearLayout ll_choosefour;
	CheckBox cb_chooseageone;
	CheckBox cb_chooseagetwo;
	CheckBox cb_chooseagethree;
	CheckBox cb_chooseagefour;
	CheckBox all_choose;
	/**
	 * Age option key strings mapped to whether they are ticked; unticked options stay in the map
	 * as false rather than being removed.
	 */
	public static  Map<String,Boolean> isAgeSelectedMap;
	Button btn_searchchoose;
	EditText edit_subcomment;
	
	private ListView class_historyList;
	private TextView class_history_clear;
	private SearchHisListAdapter mHisListAdapter;
	private View progressview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activitysearch);
		initView();
	}

	private void initView() {
		progressview = findViewById(R.id.progressview);
		// A new map here drops any age choices left by an earlier instance.
		isAgeSelectedMap = new HashMap<String, Boolean>();
		// Later uses call getId on userNode without a null check, so this screen expects a
		// logged-in user.
		userNode = SWApplication.getInstance().getUserNode();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.mListView);
		tv_btncancel = (TextView) findViewById(R.id.tv_btncancel);
		tv_btncancel.setOnClickListener(this);
		ll_chooseone = (LinearLayout) findViewById(R.id.ll_chooseone);
		ll_chooseone.setOnClickListener(this);
		ll_choosetwo = (LinearLayout) findViewById(R.id.ll_choosetwo);
		ll_choosetwo.setOnClickListener(this);
		ll_choosethree = (LinearLayout) findViewById(R.id.ll_choosethree);
		ll_choosethree.setOnClickListener(this);
		ll_choosefour = (LinearLayout) findViewById(R.id.ll_choosefour);
		ll_choosefour.setOnClickListener(this);
		tv_nameone = (TextView) findViewById(R.id.tv_nameone);
		tv_nametwo = (TextView) findViewById(R.id.tv_nametwo);
		tv_namethree = (TextView) findViewById(R.id.tv_namethree);
		tv_namefour = (TextView) findViewById(R.id.tv_namefour);
		cb_chooseageone = (CheckBox) findViewById(R.id.cb_chooseone);
		cb_chooseagetwo = (CheckBox) findViewById(R.id.cb_choosetwo);
		cb_chooseagethree = (CheckBox) findViewById(R.id.cb_choosethree);
		cb_chooseagefour = (CheckBox) findViewById(R.id.cb_choosefour);
		all_choose = (CheckBox) findViewById(R.id.cb_chooseall);
		edit_subcomment = (EditText) findViewById(R.id.edit_subcomment);
		btn_searchchoose = (Button) findViewById(R.id.btn_searchchoose);
		btn_searchchoose.setOnClickListener(this);
		// The adapter starts with no items; onRequestEnd fills it once the label request answers.
		mAdapter = new SearchAdapter(null, this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// A large gap between root height and layout height means the soft keyboard is shown
		findViewById(R.id.ll_bujushow).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so showSearchHisNodes guards against rebuilding the
				// history each time.
				int heightDiff = findViewById(R.id.ll_bujushow).getRootView().getHeight() - findViewById(R.id.ll_bujushow).getHeight();
				if (heightDiff > 100) {
					findViewById(R.id.tv_btncancel).setVisibility(View.VISIBLE);
					showSearchHisNodes();
				}else{
					findViewById(R.id.tv_btncancel).setVisibility(View.GONE);
					findViewById(R.id.historyview).setVisibility(View.GONE);
				}
			}
		});
		edit_subcomment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean flag = false;
				// Both the IME send action and a hardware Enter key trigger a search; event is
				// null for pure IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					try {
						String comment = edit_subcomment.getText().toString().trim();
						// A blank or whitespace-only keyword launches nothing, yet the action is
						// still consumed because flag becomes true below.
						if(!"".equals(comment)){
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); //完成操作后让软键盘消失
							imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(),0);
							initHistory(userNode.getId() + "", comment);
							Intent intent = new Intent(SearchActivity.this,SearchLabelListActivity.class);
							intent.putExtra("label", GetLaber());
							intent.putExtra("age", GetAge());
							// The keyword goes out URL-encoded for the request, while keywordtitle
							// carries the raw text for display as the next screen's title.
							intent.putExtra("keyword", URLEncoder.encode(comment, "UTF-8"));
							intent.putExtra("keywordtitle", comment);
							startActivity(intent);
							// Cleared only after the launch succeeded; an encoding exception
							// leaves the text in place.
							edit_subcomment.setText("");
						}
					}catch (Exception e) {					
						e.printStackTrace();
					}	
					flag = true;
				}
				return flag;
			}
		});
		
		HttpManager.getInstance().requestGet(Constants.getInterestLabelsApi(userNode.getId()+""), "", this);
	}
	
	protected void initHistory(String userid, String info) {
		SearchHisAction.getInstance().updateClassHisBean(new SearchHisNode(userid, info));
	}
	/**
	 * An empty or unreadable label list keeps whatever the adapter already shows. The progress view
	 * is hidden either way.
	 */
	public void onRequestEnd(String buf) {
		List<InterestNode> interestList = ParseJson.parseInterestNodes(buf);
		if(interestList != null && !interestList.isEmpty()){
			mAdapter.setmItemList(interestList);
			mAdapter.notifyDataSetChanged();
		}
		
		progressview.setVisibility(View.GONE);
	}

	public void onRequestFailed() {
		ToastUtil.makeText(SearchActivity.this, "失败！");
	}

	/**
	 * Joins the ids of selected labels with commas. LongSparseArray iterates keys in ascending
	 * order and each later id is prepended, so selections 3, 7, 9 give "9,7,3"; nothing selected
	 * gives "".
	 */
	public static String GetLaber() {
		String labers = "";
		LongSparseArray<Boolean> isSelected = mAdapter.getIsSelected();
		for (int i = 0; i < isSelected.size(); i++) {
			if (isSelected.valueAt(i)) {
				if ("".equals(labers)) {
					labers = isSelected.keyAt(i)+"";
				} else {
					labers = isSelected.keyAt(i) + ","+ labers;
				}
			}
		}
		return labers;
	}

	/**
	 * Joins ticked age keys with commas by prepending, in HashMap order. Since some keys contain a
	 * comma themselves, ticking "2,6" and "12,18" can yield "12,18,2,6", and the receiver sees
	 * four numbers.
	 */
	public static String GetAge() {
		String labers = "";
		Map<String, Boolean> isAgeSelectedMap = getIsSelected();
		for (Map.Entry<String, Boolean> entry : isAgeSelectedMap.entrySet()) {
			if (entry.getValue()) {
				if ("".equals(labers)) {
					labers = entry.getKey()+"";
				} else {
					labers = entry.getKey() + ","+ labers;
				}
			}
		}
		return labers;
	}
	public static Map<String,Boolean> getIsSelected() {
		return isAgeSelectedMap;
	}
	/**
	 * Each age row toggles its own checkbox and map entry; only unticking also clears the all
	 * checkbox, while ticking leaves it as it was.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btncancel:
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); //完成操作后让软键盘消失
			imm.hideSoftInputFromWindow(edit_subcomment.getWindowToken(),0);
			break;
		case R.id.ll_chooseone:
			if(cb_chooseageone.isChecked()){
				cb_chooseageone.setChecked(false);
				isAgeSelectedMap.put("2,6", false);
				uncheckAll();
			}else{
				cb_chooseageone.setChecked(true);
				isAgeSelectedMap.put("2,6", true);
			}
			break;
		case R.id.ll_choosetwo:
			
			if(cb_chooseagetwo.isChecked()){
				cb_chooseagetwo.setChecked(false);
				isAgeSelectedMap.put("6,12", false);
				uncheckAll();
			}else{
				cb_chooseagetwo.setChecked(true);
				isAgeSelectedMap.put("6,12", true);
			}
			
			break;
		case R.id.ll_choosethree:
			
			if(cb_chooseagethree.isChecked()){
				cb_chooseagethree.setChecked(false);
				isAgeSelectedMap.put("12,18", false);
				uncheckAll();
			}else{
				cb_chooseagethree.setChecked(true);
				isAgeSelectedMap.put("12,18", true);
			}
			
			break;
		case R.id.ll_choosefour:
			if(cb_chooseagefour.isChecked()){
				cb_chooseagefour.setChecked(false);
				isAgeSelectedMap.put("18", false);
				uncheckAll();
			}else{
				cb_chooseagefour.setChecked(true);
				isAgeSelectedMap.put("18", true);
			}
			break;
		case R.id.class_history_clear:
			// Fetched afresh and null-checked here, unlike the field used elsewhere.
			UserNode userNode = SWApplication.getInstance().getUserNode();
			if(userNode != null){
				SearchHisAction.getInstance().clearCalssHisBean(userNode.getId() +"");
				if(mHisListAdapter != null){
					mHisListAdapter.RemoveAll();
					mHisListAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	public static void killSelf(){
		if(instance != null)
			instance.finish();
	}
	
	public void uncheckAll(){
		all_choose.setChecked(false);
	}
	
	/**
	 * Runs only when the history panel is hidden, so one keyboard opening loads the history once.
	 * The list, clear button and click handler are built lazily on the first showing; later
	 * showings only swap in the freshly read entries.
	 */
	private void showSearchHisNodes(){
		if(findViewById(R.id.historyview).getVisibility() != View.VISIBLE){
			findViewById(R.id.historyview).setVisibility(View.VISIBLE);
			List<SearchHisNode> searchHisNodes = SearchHisAction.getInstance().getSearchHisNodes(String.format("%d", userNode.getId()));
			if(class_historyList == null){
				class_historyList = (ListView)findViewById(R.id.class_historyList);
				class_history_clear = (TextView)findViewById(R.id.class_history_clear);
				class_history_clear.setOnClickListener(SearchActivity.this);
				mHisListAdapter = new SearchHisListAdapter(searchHisNodes);
				class_historyList.setAdapter(mHisListAdapter);
				class_historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						try {
							findViewById(R.id.historyview).setVisibility(View.GONE);
							String keyword = mHisListAdapter.getItem(pos).getKeyword();
							// Choosing a history entry records it again and opens the results with
							// only the keyword, so that screen falls back to empty label and age.
							initHistory(userNode.getId() + "", keyword);
							Intent intent = new Intent(SearchActivity.this,SearchLabelListActivity.class);
							intent.putExtra("keyword", URLEncoder.encode(keyword, "UTF-8"));
							startActivity(intent);
							} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			mHisListAdapter.setmList(searchHisNodes);
			mHisListAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(class_historyList);
		}
	}
	
	/**
	 * Sizes the list to show every row without scrolling. Each row counts as 46 dp plus one
	 * divider, so 3 rows at density 2.0 with a 1 px divider give (92 + 1) × 3 = 279 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
         // 获取ListView对应的Adapter
         ListAdapter listAdapter = listView.getAdapter();
         if (listAdapter == null) {
             return;
         }

         int totalHeight = 0;
         for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
             totalHeight += Dp2Px(getApplicationContext(), 46); // 统计所有子项的总高度
             totalHeight +=listView.getDividerHeight();
         }

         ViewGroup.LayoutParams params = listView.getLayoutParams();
         params.height = totalHeight;
         // listView.getDividerHeight()获取子项间分隔符占用的高度
         // params.height最后得到整个ListView完整显示需要的高度
         listView.setLayoutParams(params);
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 46 dp at
	 * density 1.5 is 69.0 + 0.5, truncated to 69.
	 */
	public int Dp2Px(Context context, float dp) {
	       final float scale = context.getResources().getDisplayMetrics().density;
	       return (int) (dp * scale + 0.5f);
	}
}
