/*
 * Lets the signed-in user choose interest labels from a grid and saves the choice. Opening the
 * screen loads the labels for the user's id into the adapter. httpType tells onRequestEnd which
 * reply it holds: 1 for the label list, 2 for the save. After a successful save the chosen ids go
 * to preferences and the user node, the home fragment is shown and the activity finishes.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.action.UserAction;
import cc.steam.sw.adapter.InterestAdapter;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

public class InterestActivity extends BaseActivity implements View.OnClickListener{
	private GridView mgridview;
	/**
	 * Static so the static GetLaber and reFreshTextViewSatus can reach them; they point at the
	 * instance created last.
	 */
	private static InterestAdapter mAdapter=null;
	private  static Button btn_complete=null;
	private UserNode userNode;
	public static String comporString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_interest);
		initView();
		
	}
	private void initView(){
		userNode = SWApplication.getInstance().getUserNode();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mgridview=(GridView) findViewById(R.id.gridviews);
		btn_complete=(Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		// Hidden until reFreshTextViewSatus shows it.
		btn_complete.setVisibility(View.GONE);
		mAdapter=new InterestAdapter(this,this);
		mgridview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		HttpManager.getInstance().requestGet(Constants.getInterestLabelsApi(userNode.getId()+""), "正在获取...", this);
	}
	private int httpType=1;
	@Override
	public void onRequestEnd(String buf) {
		if(httpType==1){
			List<InterestNode> interestList=ParseJson.parseInterestNodes(buf);
			// An empty list leaves the adapter unchanged.
			if(!interestList.isEmpty()){
				mAdapter.setmItemList(interestList);
				mAdapter.notifyDataSetChanged();
			}
		}else if(httpType==2){
			if(ParseJson.parseInterestSuccess(buf)){
				ToastUtil.makeText(this, "更新成功！");
				// Flags the home fragment to refresh.
				HomeFragment.RESHHOMEFR="RESHHOMEFR";
				SharedPreferences sp=getSharedPreferences("laberku", Context.MODE_PRIVATE);
				if(sp!=null){	
					SharedPreferences.Editor edit=sp.edit();
					edit.putString("labercun", GetLaber());
					edit.commit();
					SWMainActivity.getInstance().showFragment(HomeFragment.getFragment());
					UserNode userNode=SWApplication.getInstance().getUserNode();
					if(userNode!=null){
						userNode.setInterest(GetLaber());
						UserAction.getInstance().updateUserNode(userNode);
					}
					finish();
				}
			}else{
				ToastUtil.makeText(this, "更新失败");
			}
		}
		
		
	}
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "更新失败！");
	}
	/**
	 * Joins the ids of selected entries with commas, prepending each new one, so ids 3, 7 and 9 in
	 * array order give "9,7,3". Returns "" when none are selected.
	 */
	public static String GetLaber(){
		String labers="";
		LongSparseArray<Boolean> isSelected = mAdapter.getIsSelected();
		for (int i = 0; i < isSelected.size(); i++) {
			if (isSelected.valueAt(i)) {
				if("".equals(labers)){
					labers=isSelected.keyAt(i)+"";
				}else{
					labers=isSelected.keyAt(i)+","+labers;
				}
			}
		}
		return labers;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_complete:
			// Nothing happens without a signed-in user; an empty selection is refused with a
			// toast.
			if(userNode!=null){
				if("".equals(GetLaber())){
					ToastUtil.makeText(this, "请至少选择一个兴趣！");
				}else{
					httpType=2;
					HttpManager.getInstance().requestGet(Constants.interestApi(userNode.getId()+"", GetLaber()), "正在获取...", this);
				}
				
			}
			break;
		}
		
	}
	public static void reFreshTextViewSatus(){
		btn_complete.setVisibility(View.VISIBLE);
	}
	

}
