/*
 * Shows ShopCarNode items as rows of adapter_commoditylist with thumbnail, title, material, price
 * and quantity, reusing recycled row views through a ViewHolder stored in the tag. Tapping a row
 * starts DetailActivityViewActivity with the node's tid as the string extra "detailid". The list
 * can be replaced, appended to or cleared, and none of these calls notifies the view.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class CommoditylistAdapter extends BaseAdapter {
	Context mParent;
	ShopCarActivity mactivity;
	/**
	 * The empty list is replaced by the constructor's list reference, so the held list is the
	 * caller's own.
	 */
	public List<ShopCarNode> mList = new ArrayList<ShopCarNode>();

	public CommoditylistAdapter(Context parent,List<ShopCarNode> list) {
		mParent = parent;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	public void setmItemList(List<ShopCarNode> mItemList) {
		this.mList = mItemList;
	}
	/**
	 * Adopts the given list when none is held; AddInfos instead appends item by item and expects a
	 * list to be held.
	 */
	public void addNodes(List<ShopCarNode> nodes) { 
		if(mList == null){
			mList = nodes;
		}else{
			mList.addAll(nodes);
		}
	}

	public void AddInfos(List<ShopCarNode> listNodes) {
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
		// The position doubles as the item id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; otherwise the holder from the tag is
		// reused, so every field below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mParent).inflate(R.layout.adapter_commoditylist, null);
			holder = new ViewHolder();
			holder.cfindimage = (ImageView) convertView.findViewById(R.id.cfindimage);
			holder.cfindtitle = (TextView) convertView.findViewById(R.id.cfindtitle);
			holder.tv_shopmiaoshu = (TextView) convertView.findViewById(R.id.tv_shopmiaoshu);
			holder.tv_shoppricestart = (TextView) convertView.findViewById(R.id.tv_shoppricestart);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopCarNode node = (ShopCarNode) getItem(position);
		AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrlSuo(node.getPhoto()), holder.cfindimage);
		holder.cfindtitle.setText(node.getTitle());
		holder.tv_shopmiaoshu.setText(node.getMaterial());
		// The price string is parsed as a double and shown with two decimals, for example "12.5"
		// as ¥12.50.
		holder.tv_shoppricestart.setText("¥" + String.format("%.2f", Double.valueOf(node.getPrice())));
		// The quantity gets a "×" prefix, for example 3 shows as ×3.
		holder.tv_number.setText("×"+node.getNumber());
		// A new listener is set on each bind, so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mParent, DetailActivityViewActivity.class);
				intent.putExtra("detailid", node.getTid()+"");
				mParent.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView cfindimage;
		TextView cfindtitle;
		TextView tv_shopmiaoshu;//描述
		TextView tv_shoppricestart;//价格
		TextView tv_number;//数量
	}
}
