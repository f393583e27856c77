/*
 * Backs the list of orders waiting to ship. Each card shows the order's product rows and paid
 * amount, a cancel button, and a tappable area that opens the details. Both handlers pass data to
 * the next screen through static fields on that activity and start it with mActivity, so
 * SetBaseActivity must be called first. getShowMoney fills three adapter fields that the details
 * handler turns into string extras right after calling it.
 */
package cc.steam.sw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.CancelOrderActivity;
import cc.steam.sw.activity.MineOrderActivity;
import cc.steam.sw.activity.OrderDetailsActivity;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MineOrderDaiFaHuoAdapter extends BaseAdapter {

	Context mParent;
	/**
	 * setmItemList stores the caller's list object itself, and nothing here calls
	 * notifyDataSetChanged, so the caller must.
	 */
	public List<OrderNode> mList = new ArrayList<OrderNode>();

	MineOrderActivity mActivity;

	public MineOrderDaiFaHuoAdapter(Context context) {
		this.mParent = context;
	}

	public void SetBaseActivity(MineOrderActivity partent) {
		this.mActivity = partent;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void setmItemList(List<OrderNode> mItemList) {
		this.mList = mItemList;
	}

	public void addNodes(List<OrderNode> nodes) {

		if (mList == null) {
			mList = nodes;
		}
		this.mList.addAll(nodes);
	}

	public void AddInfos(List<OrderNode> listNodes) {
		int iSize = listNodes.size();
		for (int i = 0; i < iSize; i++)
			mList.add(listNodes.get(i));
	}

	public void RemoveAll() {
		this.mList.clear();
	}

	@Override
	public OrderNode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so it changes when earlier items are removed.
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new card is inflated on every call, so orderview is empty before the product rows are
		// appended.
		View view = LayoutInflater.from(mParent).inflate(
				R.layout.adapter_mineorderdaifahuo, null);
		MineOrderDaiFaHuoAdapter.ViewHolder holder = new MineOrderDaiFaHuoAdapter.ViewHolder();

		holder.tv_price = (TextView) view.findViewById(R.id.tv_price);

		holder.orderview = (LinearLayout) view.findViewById(R.id.orderview);
		holder.tv_cancelorder = (TextView) view
				.findViewById(R.id.tv_cancelorder);// 取消
		holder.ll_daifahuo = (LinearLayout) view.findViewById(R.id.ll_daifahuo);
		view.setTag(holder);
		final OrderNode orderNode = getItem(position);

		List<ShopCarNode> mNodesZi = orderNode.getDetailNodes();
		for (int j = 0; j < mNodesZi.size(); j++) {
			@SuppressLint("InflateParams")
			View orderlv = LayoutInflater.from(mParent).inflate(
					R.layout.adapter_mineorder, null);

			// The divider is hidden under the last product row; with two products, only the first
			// shows it.
			if (mNodesZi.size() == 1) {
				orderlv.findViewById(R.id.v_line).setVisibility(View.GONE);
			} else if (mNodesZi.size() > 1) {
				if (j == mNodesZi.size() - 1) {
					orderlv.findViewById(R.id.v_line).setVisibility(View.GONE);
				} else {
					orderlv.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
				}
			}

			ImageView cfindimage = (ImageView) orderlv
					.findViewById(R.id.cfindimage);
			TextView cfindtitle = (TextView) orderlv
					.findViewById(R.id.cfindtitle);
			TextView tv_shopmiaoshu = (TextView) orderlv
					.findViewById(R.id.tv_shopmiaoshu);
			TextView tv_number = (TextView) orderlv
					.findViewById(R.id.tv_number);

			AsyncImageLoader.getInstance().displayImage(
					Constants.getPhotoUrlSuo(mNodesZi.get(j).getPhoto()),
					cfindimage);
			cfindtitle.setText(mNodesZi.get(j).getTitle());
			tv_shopmiaoshu.setText(mNodesZi.get(j).getMaterial());
			tv_number.setText("×" + mNodesZi.get(j).getNumber());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			orderlv.setLayoutParams(params);

			holder.orderview.addView(orderlv);
		}

		// The displayed total is the order's stored amount to two decimals, not a sum of the rows.
		final double zongPrice = orderNode.getAmount();
		holder.tv_price.setText("实付: ¥" + String.format("%.2f", zongPrice));

		holder.tv_cancelorder.setOnClickListener(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						// Unlike the all-orders list, cancel here always opens the cancel screen,
						// marked with adapterType 2 so that screen knows which list it came from.
						CancelOrderActivity.adapterType = 2;
						CancelOrderActivity.priceZong = zongPrice;
						CancelOrderActivity.orderNode = orderNode;

						Intent intent = new Intent(mActivity,
								CancelOrderActivity.class);
						mActivity.startActivity(intent);
					}
				});

		holder.ll_daifahuo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Totals must be computed before the extras are built. The details
								// screen then gets adapterType 2, with the order, its products and
								// its amount passed as statics.
								getShowMoney(orderNode.getDetailNodes());
								OrderDetailsActivity.adapterType = 2;
								OrderDetailsActivity.priceZongjia = zongPrice;
								OrderDetailsActivity.mOrderList = orderNode
										.getDetailNodes();
								OrderDetailsActivity.orderNode = orderNode;

								Intent intent = new Intent(mActivity,
										OrderDetailsActivity.class);
								intent.putExtra("moneychuan", ""
										+ strmoneychuan);
								intent.putExtra("money", "" + strmoney);
								intent.putExtra("discountmoney", ""
										+ strdiscountmoney);
								mActivity.startActivity(intent);
							}
						});

		return view;
	}

	/**
	 * The last computed totals, shared by all rows and overwritten on each details tap.
	 */
	private float strmoneychuan = 0;
	private float strmoney = 0;
	private float strdiscountmoney = 0;

	/**
	 * A positive discount counts as the unit price paid. Example: 3 at price 4 with discount 3
	 * gives 12 at list price, 9 paid and 3 saved. A zero or negative discount adds the list price
	 * to money and nothing to discountmoney.
	 */
	public void getShowMoney(List<ShopCarNode> nodes) {
		float moneychuan = 0;
		float money = 0;
		float discountmoney = 0;
		int number = 0;
		for (ShopCarNode node : nodes) {

			number++;
			moneychuan += node.getNumber() * node.getPrice() * 1.0;

			if (node.getDiscount() > 0) {
				money += node.getNumber() * node.getDiscount() * 1.0;// 折扣
				discountmoney += node.getNumber()
						* (node.getPrice() - node.getDiscount()) * 1.0;// 减免金额

			} else {
				money += node.getNumber() * node.getPrice() * 1.0;
			}

		}

		strmoneychuan = moneychuan;
		strmoney = money;
		strdiscountmoney = discountmoney;

	}

	/**
	 * Views of one card, found once in getView and stored as the view's tag.
	 */
	class ViewHolder {

		TextView tv_price;// 实付

		LinearLayout orderview;

		TextView tv_cancelorder;// 取消
		LinearLayout ll_daifahuo;// 查看详情

	}

}
