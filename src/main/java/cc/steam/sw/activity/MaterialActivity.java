/*
 * Shows the CaiLiaoNode list for the id passed in the "tid" intent extra. onCreate attaches an
 * empty adapter and sends a GET through HttpManager, and that request is answered through
 * onRequestEnd, which fills the list, or onRequestFailed, which shows a toast.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.steam.sw.R;
import cc.steam.sw.adapter.CaiLiaoAdapter;
import cc.steam.sw.node.CaiLiaoNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

public class MaterialActivity extends BaseActivity{
	CaiLiaoAdapter mAdapter;
	ListView mListView;
	private String tid = "";
	private List<CaiLiaoNode> mNodes = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_material);
		tid = getIntent().getStringExtra("tid");
		initView();
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new CaiLiaoAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The tid extra must hold a decimal integer, or Integer.parseInt throws before the request
		// is sent.
		HttpManager.getInstance().requestGet(Constants.getCaiLioaApi(Integer.parseInt(tid)), "正在加载...", this);
	}
	
	@Override
	public void onRequestEnd(String buf) {
		mNodes = ParseJson.parseCaiLiaoNodes(buf);
		// An empty parse result leaves both the adapter and the rl_moren view unchanged.
		if(!mNodes.isEmpty()){
			mAdapter.setmItemList(mNodes);
			mAdapter.notifyDataSetChanged();

			if (mAdapter.mList.size() == 0) {
				findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.rl_moren).setVisibility(View.GONE);
			}

		}
	}
	
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "失败！");
	}
}
