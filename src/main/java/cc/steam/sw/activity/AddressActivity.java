/*
 * Shows the signed-in user's shipping addresses in a swipe list. The user can delete an address
 * after a confirm dialog, pick one for the order screen, or open the editor to add one. Every
 * server call goes through HttpManager with this activity as the callback. The shared httpType
 * field records which call is pending, so onRequestEnd reads a reply as an address list (1) or a
 * delete result (2). Static flags on this and other activities pass reload requests between
 * screens.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.adapter.AddressAdapter;
import cc.steam.sw.node.AddressMorenNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.CustomDialog;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.SwipeListView;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

public class AddressActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * When another screen sets this to a non-empty value, the next onResume reloads the list once
	 * and resets it to "".
	 */
	public static String ADDRESSACTIVITY = "";
	SwipeListView mListView;
	AddressAdapter mAdapter;
	int currPage = 1;
	/**
	 * Set just before each request. A reply is read by whatever value is current when it arrives,
	 * so a later request decides how an earlier reply is handled.
	 */
	private int httpType = 1;
	private List<AddressMorenNode> mNodes = null;
	LinearLayout ll_xinjianaddress,ll_xinjianaddresstwo;
	/**
	 * Adapter row of the address being deleted. It is kept until the delete reply removes that
	 * row.
	 */
	int mipostion = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		if(!"".equals(ADDRESSACTIVITY)){
			onHttpRequest();
			ADDRESSACTIVITY = "";
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initView();
	}
	
	private void initView(){
		ll_xinjianaddress = (LinearLayout)findViewById(R.id.ll_xinjianaddress);
		ll_xinjianaddresstwo = (LinearLayout)findViewById(R.id.ll_xinjianaddresstwo);
		ll_xinjianaddresstwo.setOnClickListener(this);
		ll_xinjianaddress.setOnClickListener(this);
		mListView = (SwipeListView)findViewById(R.id.mListView);
		if (mAdapter == null) {
			mAdapter = new AddressAdapter(this, this, mListView.getRightViewWidth());
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
		
		onHttpRequest();
	}
	
	// 获取收货地址
	private void onHttpRequest() {
		httpType = 1;
		// With no signed-in user, the id sent is 0.
		long userId = (SWApplication.getInstance().getUserNode() != null ? SWApplication.getInstance().getUserNode().getId()
				: 0);
		HttpManager.getInstance().requestGet(Constants.getAddressListApi(userId, currPage),"正在加载...",this);
	}
	
	//删除某个地址
	public void deleteAddress(int id,int postion) {
		// The row is stored before the request goes out, so onRequestEnd can remove the matching
		// adapter entry on success.
		mipostion = postion;
		httpType = 2;
		HttpManager.getInstance().requestGet(Constants.deleteAddressApi(id),"删除中...",this);
	}
	
	public void chooseAddress(AddressMorenNode addressNode){
		// Hands the chosen node and a "came from here" marker to the order screen through its
		// static fields.
		SureOrderActivity.fromactivity = "yes";
		SureOrderActivity.addressNode = addressNode;
		
		// Saves the chosen id as a string under the key "adrressid" in the private "addressid"
		// preferences. The activity finishes only inside this branch, after the commit.
		SharedPreferences sp = getSharedPreferences("addressid", Context.MODE_PRIVATE);	  
		if(sp != null){
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("adrressid",addressNode.getId()+"");
			edit.commit();
			finish();
		}
	}
	
	public void dialog(final int id,final int postion) {
		final CustomDialog dialog = new CustomDialog(this, R.style.cDialog);
		dialog.setContentView(R.layout.dialog_exit);
		Button bt_exit_determine = (Button)dialog.findViewById(R.id.bt_exit_determine);
		Button bt_exit_cancel = (Button)dialog.findViewById(R.id.bt_exit_cancel);
		TextView tvcontent = (TextView)dialog.findViewById(R.id.tv_exit_dialogcontent);
		tvcontent.setText("确定要删除吗？");
		bt_exit_determine.setText("确认");
		bt_exit_cancel.setText("取消");
		//确定
		bt_exit_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request is sent before the dialog closes. Cancel only dismisses.
				deleteAddress(id,postion);
				dialog.dismiss();
			}
		});

		//取消
		bt_exit_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_xinjianaddress:
			// Both create buttons clear the static node first, so EditAddressActivity opens with
			// no address node.
			EditAddressActivity.addressNode = null;
			intent = new Intent(this,EditAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_xinjianaddresstwo:
			EditAddressActivity.addressNode = null;
			intent = new Intent(this,EditAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestEnd(String buf) {
		if(httpType == 1){
			mNodes = ParseJson.parseAddressListNodes(buf);
			// An empty list shows rl_moren and hides sll_buju, and a non-empty list does the
			// reverse. Only a non-empty result replaces the adapter contents.
			if (mNodes.isEmpty()) {
				if(mNodes.size() == 0){
					findViewById(R.id.sll_buju).setVisibility(View.GONE);
					findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.sll_buju).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_moren).setVisibility(View.GONE);
				}
			} else {
				
				if(mNodes.size() == 0){
					findViewById(R.id.sll_buju).setVisibility(View.GONE);
					findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.sll_buju).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_moren).setVisibility(View.GONE);
				}
				mAdapter.RemoveAll();
				mAdapter.AddInfos(mNodes);
				mAdapter.notifyDataSetChanged();
			}
		}else if(httpType == 2){
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "删除成功！");
				// The row is removed locally instead of reloading the list. The order screen's
				// flag is then raised.
				mAdapter.mList.remove(mipostion);
				mAdapter.refush();
				SureOrderActivity.SUREORDERACTIVITY = "SUREORDERACTIVITY";
			} else {
				ToastUtil.makeText(this, "操作失败！");
			}
		}
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this,"失败！！");
	}

}
