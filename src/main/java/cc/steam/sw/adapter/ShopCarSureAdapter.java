/*
 * Shows a read-only list of cart items for order confirmation, with the image, title, material,
 * price and "×count" per row. It attaches no listeners. The list passed to the constructor is used
 * directly, and addNodes and AddInfos append to it. A divider line is hidden under the last row.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShopCarSureAdapter extends BaseAdapter {
	public List<ShopCarNode> mList = new ArrayList<ShopCarNode>();
	Context mParent;
	ShopCarActivity mactivity;

	public ShopCarSureAdapter(Context context, List<ShopCarNode> list) {
		mParent = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// Needs a non-null list; unlike addNodes, nothing here handles null.
		return mList.size();
	}

	public void setmItemList(List<ShopCarNode> mItemList) {
		this.mList = mItemList;
	}

	/**
	 * Adopts the given list if none is held, otherwise appends to the held one, which may be the
	 * list the caller passed to the constructor.
	 */
	public void addNodes(List<ShopCarNode> nodes) {
		if (this.mList == null) {
			this.mList = nodes;
		} else {
			this.mList.addAll(nodes);
		}
	}

	/**
	 * Appends in order into the held list, which must not be null.
	 */
	public void AddInfos(List<ShopCarNode> listNodes) {
		int iSize = listNodes.size();
		for (int i = 0; i < iSize; i++) {
			this.mList.add(listNodes.get(i));
		}
	}

	public void RemoveAll() {
		this.mList.clear();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mParent).inflate(
					R.layout.adapter_shopcaritemsure, null);
			holder = new ViewHolder();

			holder.cfindimage = (ImageView) convertView
					.findViewById(R.id.cfindimage);

			holder.cfindtitle = (TextView) convertView
					.findViewById(R.id.cfindtitle);
			holder.tv_shopmiaoshu = (TextView) convertView
					.findViewById(R.id.tv_shopmiaoshu);
			holder.tv_shoppricestart = (TextView) convertView
					.findViewById(R.id.tv_shoppricestart);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);

			holder.v_line = convertView.findViewById(R.id.v_linev);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		final ShopCarNode node = (ShopCarNode) getItem(position);

		AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrlSuo(node.getPhoto()), holder.cfindimage);

		holder.cfindtitle.setText(node.getTitle());
		holder.tv_shopmiaoshu.setText(node.getMaterial());
		holder.tv_shoppricestart.setText("¥"
				+ String.format("%.2f", node.getPrice()));
		holder.tv_number.setText("×" + node.getNumber());
		// Hides the divider under the last row only, e.g. with 3 rows positions 0 and 1 show it
		// and 2 hides it. Both branches set visibility because recycled views keep the old state.
		if (mList.size() == 1) {
			holder.v_line.setVisibility(View.GONE);
		} else if (mList.size() > 1) {
			if (position == mList.size() - 1) {
				holder.v_line.setVisibility(View.GONE);
			} else {
				holder.v_line.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	class ViewHolder {

		ImageView cfindimage;
		TextView cfindtitle;
		TextView tv_shopmiaoshu;
		TextView tv_shoppricestart;
		TextView tv_number;
		View v_line;
	}

}
