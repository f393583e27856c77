/*
 * Lists, through a CommoditylistAdapter, the ShopCarNode entries that the static mSureOrderList
 * holds when the screen is created.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.widget.ListView;

import cc.steam.sw.R;
import cc.steam.sw.adapter.CommoditylistAdapter;
import cc.steam.sw.node.ShopCarNode;

import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity {

	private ListView mListView;
	/**
	 * This list is static and shared, so the screen shows whatever other code has placed here
	 * before it starts.
	 */
	public static List<ShopCarNode> mSureOrderList = new ArrayList<ShopCarNode>();
	CommoditylistAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodlist);
		initView();

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new CommoditylistAdapter(this, mSureOrderList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}
}
