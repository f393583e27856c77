/*
 * Shows logistics tracking entries newest-first by reading mList from the end: position 0 binds
 * the last element and gets the highlight icon and colour, other rows get the plain icon and grey
 * text. Rows are recycled, but bindItem looks up each child view on every call.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.node.ViewLogisticsNode;

import java.util.ArrayList;
import java.util.List;

public class ViewLogisticsAdapter extends BaseAdapter{
	/**
	 * After setmItemList, AddInfos and RemoveAll work directly on the caller's list object.
	 */
	public List<ViewLogisticsNode> mList = new ArrayList<ViewLogisticsNode>();
	Context mParent;

	public ViewLogisticsAdapter(Context context) {
		mParent = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	public void setmItemList(List<ViewLogisticsNode> mItemList) {
		this.mList = mItemList;
	}

	public void AddInfos(List<ViewLogisticsNode> listNodes) {
		int iSize = listNodes.size();
		for (int i = 0; i < iSize; i++) {
			mList.add(listNodes.get(i));
		}
	}

	public void RemoveAll() {
		mList.clear();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mParent).inflate(R.layout.adapter_wuliuitem, null);
		}
		bindItem(position, convertView);		
		return convertView;
	}

	void bindItem(int position, View convertView) {
		// Reverses the order: with three entries, position 0 shows index 2 and position 2 shows
		// index 0.
		ViewLogisticsNode item = (ViewLogisticsNode) getItem((mList.size()-1)-position);
		((TextView) convertView.findViewById(R.id.tv_place)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getTime());
		// Both branches set the icon and colour because a recycled row may carry the other row's
		// styling.
		if(position==0){
			((ImageView)convertView.findViewById(R.id.iv_statusbiaoji)).setImageResource(R.drawable.wuliuyes);
			((TextView) convertView.findViewById(R.id.tv_place)).setTextColor(Color.parseColor("#cb2659"));
		}else{
			((ImageView)convertView.findViewById(R.id.iv_statusbiaoji)).setImageResource(R.drawable.wuliuno);
			((TextView) convertView.findViewById(R.id.tv_place)).setTextColor(Color.parseColor("#78787b"));
		}
	}    

}
