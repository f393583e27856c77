/*
 * Backs a list of a user's orders across all states. getView inflates one card per OrderNode and
 * adds one product row per ShopCarNode. The order's status code decides which action buttons and
 * status labels are visible. Taps either pass data to another screen, by writing static fields on
 * the target activity and starting it through mActivity, or ask MineOrderActivity.dialog to
 * confirm an action. getShowMoney fills three adapter fields that the pay and details handlers
 * read straight after calling it, and SetBaseActivity must be called before any tap.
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
import cc.steam.sw.activity.SureOrderActivity;
import cc.steam.sw.activity.ViewLogisticsActivity;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MineOrderAdapter extends BaseAdapter {

	/**
	 * Used only to inflate layouts; mActivity is the one that starts activities and shows dialogs.
	 */
	Context mParent;
	/**
	 * setmItemList stores the caller's list object itself, so later edits to either affect the
	 * same list. None of the mutators here call notifyDataSetChanged, so the caller has to after
	 * changing the list.
	 */
	public List<OrderNode> mList = new ArrayList<OrderNode>();

	MineOrderActivity mActivity;

	public MineOrderAdapter(Context context) {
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

	/**
	 * Appends the given orders, first creating an empty list if setmItemList left mList null.
	 */
	public void addNodes(List<OrderNode> nodes) {

		if (mList == null) {
			mList = new ArrayList<OrderNode>();
		}
		this.mList.addAll(nodes);
	}

	/**
	 * Has the same effect as addNodes but appends by index, and it has no null check on mList.
	 */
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
		// The id is just the position, so it shifts when items are inserted or removed ahead of
		// it.
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh card and ignores convertView, which also means orderview is
		// empty before the product rows are appended below.
		View view = LayoutInflater.from(mParent).inflate(
				R.layout.adapter_mineorderwai, null);
		MineOrderAdapter.ViewHolder holder = new MineOrderAdapter.ViewHolder();

		holder.tv_orderstatus = (TextView) view
				.findViewById(R.id.tv_orderstatus);// 竖状态

		holder.ll_daifukuan = (LinearLayout) view
				.findViewById(R.id.ll_orderall);
		holder.orderview = (LinearLayout) view.findViewById(R.id.orderview);

		holder.iv_deleteshop = (ImageView) view
				.findViewById(R.id.iv_deleteshop);

		holder.tv_price = (TextView) view.findViewById(R.id.tv_price);

		holder.tv_fukaun = (TextView) view.findViewById(R.id.tv_fukaun);
		holder.tv_viewlogistics = (TextView) view
				.findViewById(R.id.tv_viewlogistics);
		holder.tv_cancelorder = (TextView) view
				.findViewById(R.id.tv_cancelorder);
		holder.tv_confirmreceipt = (TextView) view
				.findViewById(R.id.tv_confirmreceipt);
		holder.tv_canceltuikuan = (TextView) view
				.findViewById(R.id.tv_canceltuikuan);
		holder.tv_orderstatusoff = (TextView) view
				.findViewById(R.id.tv_orderstatusoff);// 横状态

		holder.ll_bottombuju = (LinearLayout) view
				.findViewById(R.id.ll_bottombuju);

		view.setTag(holder);
		final OrderNode orderNode = getItem(position);

		// Statuses 0 to 7 each set every toggled view explicitly; any other code leaves the
		// layout's own defaults. 0 shows pay and cancel, 1 shows only cancel, 2 shows logistics
		// and confirm receipt, and 3 shows logistics and delete. 4 and 7 hide the bottom bar and
		// allow delete, while 5 and 6 show the same refunding state with cancel-refund.
		switch (orderNode.getStatus()) {
		case 0:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.GONE);
			holder.iv_deleteshop.setVisibility(View.GONE);

			holder.tv_fukaun.setVisibility(View.VISIBLE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.VISIBLE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("待付款");
			break;
		case 1:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.GONE);
			holder.iv_deleteshop.setVisibility(View.GONE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.VISIBLE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("待发货");
			break;
		case 2:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.GONE);
			holder.iv_deleteshop.setVisibility(View.GONE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.VISIBLE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.VISIBLE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("待收货");
			break;
		case 3:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.GONE);
			holder.iv_deleteshop.setVisibility(View.VISIBLE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.VISIBLE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("交易成功");
			break;
		// The closed state hides the whole bottom bar and shows its text in the horizontal status
		// label instead.
		case 4:
			holder.ll_bottombuju.setVisibility(View.GONE);
			holder.tv_orderstatusoff.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setText("交易已关闭");
			holder.iv_deleteshop.setVisibility(View.VISIBLE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("交易关闭");
			break;
		case 5:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setText("退款中...");
			holder.iv_deleteshop.setVisibility(View.GONE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.VISIBLE);
			holder.tv_orderstatus.setText("退款中");
			break;
		case 6:
			holder.ll_bottombuju.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setVisibility(View.VISIBLE);
			holder.tv_orderstatusoff.setText("退款中...");
			holder.iv_deleteshop.setVisibility(View.GONE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.VISIBLE);
			holder.tv_orderstatus.setText("退款中");
			break;
		case 7:
			holder.ll_bottombuju.setVisibility(View.GONE);
			holder.tv_orderstatusoff.setVisibility(View.GONE);
			holder.iv_deleteshop.setVisibility(View.VISIBLE);

			holder.tv_fukaun.setVisibility(View.GONE);
			holder.tv_viewlogistics.setVisibility(View.GONE);
			holder.tv_cancelorder.setVisibility(View.GONE);
			holder.tv_confirmreceipt.setVisibility(View.GONE);
			holder.tv_canceltuikuan.setVisibility(View.GONE);
			holder.tv_orderstatus.setText("已退款");
			break;
		}

		List<ShopCarNode> mNodesZi = orderNode.getDetailNodes();
		for (int j = 0; j < mNodesZi.size(); j++) {
			@SuppressLint("InflateParams")
			View orderlv = LayoutInflater.from(mParent).inflate(
					R.layout.adapter_mineorder, null);

			// The divider is hidden under the last product row, and a single row counts as the
			// last; with three products it shows under the first two only.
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

			// Rows are inflated without a parent, so width and height are set here to fill the
			// card width and wrap the content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			orderlv.setLayoutParams(params);

			holder.orderview.addView(orderlv);
		}

		// The price shown is the order's stored amount formatted to two decimals, e.g. 12.5
		// becomes 12.50; it is not recomputed from the products.
		final double zongPrice = orderNode.getAmount();
		holder.tv_price.setText("实付: ¥" + String.format("%.2f", zongPrice));

		holder.tv_fukaun.setOnClickListener(new View.OnClickListener() {// 付款
									@Override
									public void onClick(View arg0) {
										// Totals are computed first so the extras below carry this
										// order's values rather than those of the last order
										// tapped.
										getShowMoney(orderNode.getDetailNodes());
										// SureOrderActivity reads the product list from this
										// static field, so it must be set before startActivity.
										SureOrderActivity.mSureOrderList = orderNode
												.getDetailNodes();
										Intent intent = new Intent(
												mActivity,
												SureOrderActivity.class);
										intent.putExtra("moneychuan",
												"" + strmoneychuan);
										intent.putExtra("money", "" + strmoney);
										intent.putExtra("discountmoney", ""
												+ strdiscountmoney);
										intent.putExtra("activity",
												"MineOrderActivity");
										intent.putExtra("adaptertype",
												"adapterall");
										intent.putExtra("strOrderNumber",
												orderNode.getOrderno());
										mActivity.startActivity(intent);
									}
								});

		holder.tv_viewlogistics
				.setOnClickListener(new View.OnClickListener() {// 查看物流

					@Override
					public void onClick(View v) {
						// The logistics screen reads the order from this static field, so it is
						// set before the activity starts.
						ViewLogisticsActivity.orderNode = orderNode;

						Intent intent = new Intent(mActivity,
								ViewLogisticsActivity.class);
						mActivity.startActivity(intent);

					}
				});

		holder.tv_cancelorder.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Status 0 goes to the activity's dialog with action code 3.
								// Status 1 opens the cancel screen with adapterType 0 and the
								// stored amount. Any other status does nothing, though the button
								// is only shown for 0 and 1.
								if (orderNode.getStatus() == 0) {
									mActivity.dialog(orderNode.getId(), 0, 3);

								} else if (orderNode.getStatus() == 1) {
									CancelOrderActivity.adapterType = 0;
									CancelOrderActivity.priceZong = zongPrice;
									CancelOrderActivity.orderNode = orderNode;

									Intent intent = new Intent(mActivity,
											CancelOrderActivity.class);
									mActivity.startActivity(intent);
								}
							}
						});

		// Every dialog call in this adapter passes the order id, 0 and an action code: 0 delete, 1
		// cancel refund, 2 confirm receipt, 3 cancel an order still at status 0.
		holder.tv_confirmreceipt.setOnClickListener(new View.OnClickListener() {// 确认收货

					@Override
					public void onClick(View v) {

						mActivity.dialog(orderNode.getId(), 0, 2);// 确认收货
					}
				});

		holder.tv_canceltuikuan.setOnClickListener(new View.OnClickListener() {// 取消退款

					@Override
					public void onClick(View v) {
						mActivity.dialog(orderNode.getId(), 0, 1);// 取消退款
					}
				});

		// Tapping the card opens the details screen with adapterType 0. Like the pay button, it
		// computes the totals before reading them into extras, and it passes the order, its
		// products and its amount through static fields.
		holder.ll_daifukuan.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										getShowMoney(orderNode.getDetailNodes());
										OrderDetailsActivity.adapterType = 0;
										OrderDetailsActivity.priceZongjia = zongPrice;
										OrderDetailsActivity.mOrderList = orderNode
												.getDetailNodes();
										OrderDetailsActivity.orderNode = orderNode;

										Intent intent = new Intent(mActivity,
												OrderDetailsActivity.class);
										intent.putExtra("moneychuan",
												"" + strmoneychuan);
										intent.putExtra("money", "" + strmoney);
										intent.putExtra("discountmoney", ""
												+ strdiscountmoney);
										mActivity.startActivity(intent);
									}
								});
		holder.iv_deleteshop.setOnClickListener(new View.OnClickListener() {// 删除

			@Override
			public void onClick(View v) {
				mActivity.dialog(orderNode.getId(), 0, 0);
				// 删除此订单
			}
		});

		return view;
	}

	/**
	 * Written by getShowMoney and read by the click handlers right after. One set is shared by all
	 * rows, so the fields hold whichever order was computed last.
	 */
	private float strmoneychuan = 0;
	private float strmoney = 0;
	private float strdiscountmoney = 0;

	/**
	 * For each product, moneychuan adds number times list price. A positive discount is treated as
	 * the unit price paid: money adds number times discount, and discountmoney adds number times
	 * the difference. Otherwise money adds the list price. Example: 2 at price 10 with discount 8,
	 * plus 1 at price 5 with none, gives 25, 21 and 4. An empty list gives all zeros.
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
	 * References to a card's views, looked up once in getView; the holder is also stored as the
	 * view's tag.
	 */
	class ViewHolder {
		TextView tv_orderstatusoff;
		TextView tv_orderstatus;

		ImageView iv_deleteshop;
		TextView tv_price;// 实付

		LinearLayout ll_daifukuan;// 跳到订单详情
		LinearLayout orderview;

		TextView tv_fukaun;// 付款
		TextView tv_viewlogistics;// 查看物流
		TextView tv_cancelorder;// 取消订单
		TextView tv_confirmreceipt;// 确认收货
		TextView tv_canceltuikuan;// 取消退款
		LinearLayout ll_bottombuju;

	}

}
