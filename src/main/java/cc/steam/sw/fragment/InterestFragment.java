/*
 * Interest-label picker. On view creation it fetches the user's labels into a grid, and the
 * complete button stays hidden until reFreshTextViewSatus is called. Completing sends the selected
 * label ids. On success it saves them comma-joined under "laberku"/"labercun", raises
 * HomeFragment.RESHHOMEFR, updates the stored user node, and either finishes LoginActivity or
 * shows HomeFragment. A single httpType field tells the two responses apart. Back navigation
 * returns to the register or login screen depending on fromlei.
 */
package cc.steam.sw.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.adapter.InterestAdapter;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

/**
 * 兴趣标签管理界面
 * 
 */
public class InterestFragment extends BaseFragment implements
		View.OnClickListener, HttpCallBack {

	private static InterestFragment fragment;
	private GridView mgridview;
	/**
	 * Static so the static GetLaber can read the grid's selection.
	 */
	private static InterestAdapter mAdapter=null;
	private UserNode userNode;
	public static String comporString = "";
	/**
	 * "register" sends back presses to RegisterFragment; any other value sends them to
	 * LoginFragment.
	 */
	public static String fromlei = "";
	/**
	 * Static so the static reFreshTextViewSatus can show it.
	 */
	private static Button btn_complete;
	public static InterestFragment getFragment() {
		if (fragment == null) {
			fragment = new InterestFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_interest,
				container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		// Precondition: the application must hold a user node, since its id builds the labels URL
		// below.
		userNode = SWApplication.getInstance().getUserNode();
		view.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		
		mgridview = (GridView) view.findViewById(R.id.gridviews);
		btn_complete = (Button) view.findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		btn_complete.setVisibility(View.GONE);
		

		// Starts with no items; the grid is filled when the label response arrives.
		mAdapter = new InterestAdapter(null, getActivity());
		mgridview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		String url = Constants.getInterestLabelsApi(""+userNode.getId());
		// Set before the request. A later request overwrites it, so only the latest request type
		// is remembered.
		httpType = 1;
		HttpManager.getInstance()
				.requestGet(url, "正在获取...", this);
		
	}

	private int httpType = 1;

	@Override
	public void onRequestEnd(String buf) {
		if (httpType == 1) {
			List<InterestNode> interestList = ParseJson.parseInterestNodesTwo(buf);
			// An empty result leaves the grid as it was.
			if(!interestList.isEmpty()){
				mAdapter.setmItemList(interestList);
				mAdapter.notifyDataSetChanged();
			}
		}else if(httpType == 2){
			if(ParseJson.parseInterestSuccess(buf)){
				ToastUtil.makeText(getActivity(), "更新成功！");
				// The flag is set before the activity check, so HomeFragment still refreshes if
				// this fragment has detached.
				HomeFragment.RESHHOMEFR = "RESHHOMEFR";
				if(getActivity() ==null){
					return;
				}
				SharedPreferences sp = getActivity().getSharedPreferences("laberku",Context.MODE_PRIVATE);
				if(sp == null){
					return;
				}
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("labercun", GetLaber());
				// commit writes synchronously, so HomeFragment's next onResume reads the new
				// labels.
				edit.commit();
				// Inside LoginActivity, the onboarding activity finishes; otherwise the main
				// activity switches to HomeFragment, which then reads the flag.
				if (getActivity() instanceof LoginActivity) {
					getActivity().finish();
				} else {
				 SWMainActivity.getInstance().showFragment(HomeFragment.getFragment());
				}
				 UserNode und = SWApplication.getInstance().getUserNode();
				 if(und!=null){
					 // Keeps the cached user's interests in step with the server and persists them
					 // through UserAction.
					 und.setInterest(GetLaber());
				 UserAction.getInstance().updateUserNode(und);
				 }
			}else{
				ToastUtil.makeText(getActivity(), "更新失败！");
			}
			
		}
	}

	@Override
	public void onRequestFailed() {
		// The same toast is shown for a failed label fetch and a failed update.
		ToastUtil.makeText(getActivity(), "失败！");
	}
	/**
	 * LongSparseArray iterates keys in ascending order, and each selected key is prepended, so the
	 * ids come out descending. For example, selections {3:true, 5:false, 7:true, 9:true} give "3",
	 * then "7,3", then "9,7,3". Returns "" when nothing is selected.
	 */
	public static String GetLaber(){
		String labers = "";
		LongSparseArray<Boolean> isSelected = mAdapter.getIsSelected();
		for(int i=0;i<isSelected.size();i++){
			if(isSelected.valueAt(i).booleanValue()){
				if("".equals(labers)){
					labers = ""+isSelected.keyAt(i);
				}else{
					labers = isSelected.keyAt(i)+","+labers;
				}
				
			}
		}
		return labers;
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if(fromlei.equals("register")){
				LoginActivity.showIn(getActivity(), RegisterFragment.getFragment());
			}else{
			LoginActivity.showIn(getActivity(), LoginFragment.getFragment());
			}
			break;
		case R.id.btn_complete:
			if(userNode != null){
				// Blocks an update with no labels selected.
				if("".equals(GetLaber())){
					ToastUtil.makeText(getActivity(), "请至少选择一个兴趣！");
					break;
				}
					httpType = 2;
					String url = Constants.interestApi(""+userNode.getId(),GetLaber());
					HttpManager.getInstance().requestGet(url, "正在获取...", this);
				
			}
			break;
		default:
			break;
		}

	}
	public static void reFreshTextViewSatus(){
		btn_complete.setVisibility(View.VISIBLE);
	}
	/**
	 * Same target choice as the back button in onClick.
	 */
	@Override
	public void onBackPressed() {
		if(fromlei.equals("register")){
			LoginActivity.showIn(getActivity(), RegisterFragment.getFragment());
		}else{
		LoginActivity.showIn(getActivity(), LoginFragment.getFragment());
		}
	}
}
