/*
 * Shows InterestNode items as selectable tiles with picture, icon, label and checkbox. Each node's
 * own selected flag is the source of truth; it is mirrored into the isSelected map keyed by node
 * id, which getView rewrites on every bind and the tile click updates on each toggle. After a
 * toggle the adapter calls the static reFreshTextViewSatus of InterestActivity when an activity
 * was given, or of InterestFragment otherwise. The item list starts as an empty LinkedList and is
 * replaced or appended through the list methods, none of which notifies the view.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.InterestActivity;
import cc.steam.sw.fragment.InterestFragment;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.ClickLinearLayout;
import cc.steam.sw.utils.Constants;

import java.util.LinkedList;
import java.util.List;

public class InterestAdapter extends BaseAdapter {
	
	private List<InterestNode> mItemList = new LinkedList<InterestNode>();
	Context mParent;
	/**
	 * Maps node id to whether its box is ticked; entries are written only for nodes that have been
	 * bound or clicked.
	 */
	public LongSparseArray<Boolean> isSelected;
	/**
	 * Chooses which host's static refresh runs after a toggle; null means the fragment's.
	 */
	private InterestActivity mActivity;
	
	
	// 构造器

	public InterestAdapter(InterestActivity activity,Context parent) {
		this.mActivity = activity;
		this.mParent = parent;
		isSelected = new LongSparseArray<Boolean>();
	}

	// 自定义方法
	public List<InterestNode> getmItemList() {
		return mItemList;
	}

	/**
	 * Replaces the list reference without copying it.
	 */
	public void setmItemList(List<InterestNode> mItemList) {
		this.mItemList = mItemList;
	}

	/**
	 * Appends item by item to the list currently held.
	 */
	public void AddInfos(List<InterestNode> listNodes) {
		int iSize = listNodes.size();
		for (int i = 0; i < iSize; i++) {
			mItemList.add(listNodes.get(i));
		}
	}

	public void RemoveAll() {
		mItemList.clear();
	}

	// 继承方法

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	

	public   LongSparseArray<Boolean>  getIsSelected(){
		return isSelected;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; otherwise the holder from its tag is
		// reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mParent).inflate(R.layout.item_adpaterinterest, null);
			holder = new ViewHolder();
			holder.interestpic = (ImageView) convertView.findViewById(R.id.img_interest);
			holder.ivname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.cb_choose);
			holder.interestpicicon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.linearlayout = (ClickLinearLayout) convertView.findViewById(R.id.ll_linearbuju);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InterestNode node = (InterestNode) getItem(position);
		AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrl(node.getThum()), holder.interestpic);
		AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrl(node.getIcon()), holder.interestpicicon);
		holder.ivname.setText(node.getLabel());

		// The checkbox follows the node, not the recycled view, so a reused tile never keeps the
		// previous node's tick, and the map entry is refreshed to match.
		if(node.isSelected()){
			holder.checkbox.setChecked(true);
			isSelected.put(node.getId(), true);
		}else { 
			holder.checkbox.setChecked(false);
			isSelected.put(node.getId(), false);
		}
		// Final copy so the listener can reach this bind's views.
		final ViewHolder holder1 = holder;
		// The listener is replaced on each bind so it acts on the node now shown.
		holder.linearlayout.setClickListener(new ClickLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				// The toggle reads the checkbox's current state, then updates node, map and
				// checkbox together before calling the host's refresh.
				if(!holder1.checkbox.isChecked()){
					node.setSelected(true);
					isSelected.put(node.getId(), true);
					holder1.checkbox.setChecked(true);
					if(mActivity != null)
						InterestActivity.reFreshTextViewSatus();
					else
						InterestFragment.reFreshTextViewSatus();
				}else{
					node.setSelected(false);
					isSelected.put(node.getId(), false);
					holder1.checkbox.setChecked(false);
					if(mActivity != null)
						InterestActivity.reFreshTextViewSatus();
					else
						InterestFragment.reFreshTextViewSatus();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView interestpicicon;// 图标
		ImageView interestpic;// 图片
		TextView ivname;// 名字
		CheckBox checkbox;// 多选框
		ClickLinearLayout  linearlayout;//linearlayout
	}
	
}
