/*
 * Lists saved search keywords, one text row per SearchHisNode. The list is shared by reference
 * with the caller, which remove changes in place and then redraws.
 */
package cc.steam.sw.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.node.SearchHisNode;

import java.util.List;

public class SearchHisListAdapter extends BaseAdapter  {
	private List<SearchHisNode> mList;
	public SearchHisListAdapter(List<SearchHisNode> mList){
		this.mList=mList;
	}
	public List<SearchHisNode> getmList() {
		return mList;
	}

	public void setmList(List<SearchHisNode> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}
	@Override
	public SearchHisNode getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Clears in place without notifying, so the caller must call notifyDataSetChanged to update
	 * the view.
	 */
	public void RemoveAll() {
		if (mList != null) {
			mList.clear();
		}
	}
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; otherwise the row
	 * disappears at once because of the notify call.
	 */
	public void remove(int pos){
		mList.remove(pos);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// holderView is always null here, so every call inflates a new row and holder, and a
		// recycled convertView is replaced.
		if (holderView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_historylist_item, null);
			holderView.his_title=(TextView) convertView.findViewById(R.id.his_title);
			convertView.setTag(holderView);
		}
		if (holderView == null) {
			holderView = (HolderView) convertView.getTag();
		}
		final SearchHisNode mBean = getItem(position);
		
		holderView.his_title.setText(mBean.getKeyword());
		return convertView;
	}

	class HolderView {
		private TextView his_title;

	}
}
