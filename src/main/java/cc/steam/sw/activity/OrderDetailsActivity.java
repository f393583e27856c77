/*
 * Shows one order's details and lets the user pay, cancel, confirm receipt or cancel a refund for
 * it. The caller must fill the static orderNode and mOrderList before starting it, and the amounts
 * arrive as intent extras. onCreate reads the extras, then initView fills the views and uses the
 * order status to pick the visible action buttons; it starts a logistics request when the order
 * has a tracking number. Every request goes through HttpManager with this activity as the
 * callback, and httpType records which request is pending so that onRequestEnd can parse the reply
 * correctly. When a cancel, confirm or revoke succeeds, one MineOrderActivity static string is set
 * according to adapterType and the activity finishes.
 */
package cc.steam.sw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.node.ViewLogisticsNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.CustomDialog;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Must be set before this activity starts, because initView reads its size and iterates over
	 * it. The same list reference is passed on to CommodityListActivity and SureOrderActivity.
	 */
	public static List<ShopCarNode> mOrderList = null; //订单列表
	/**
	 * Assigned in onCreate, so killSelf can finish the most recently created instance from
	 * elsewhere.
	 */
	private static OrderDetailsActivity instance;
	
	/**
	 * Must be set before start, because initView dereferences it without a null check. It is
	 * passed on to ViewLogisticsActivity and CancelOrderActivity.
	 */
	public static OrderNode orderNode = null; //订单
	/**
	 * These three keep their empty defaults when the matching extra is absent, and they are
	 * forwarded unchanged when the pay button opens SureOrderActivity.
	 */
	private String mmoneychuan = ""; //总数量
	/**
	 * Must hold a numeric string, because initView passes it to Double.parseDouble for two of the
	 * price labels.
	 */
	private String mmoney = ""; //实际总应付
	private String mdiscountmoney = ""; //减去的钱
	/**
	 * Only used when a pending-shipment order is cancelled, where it is copied into
	 * CancelOrderActivity.priceZong.
	 */
	public static double priceZongjia = 0; //优惠券结果的总价钱
	/**
	 * Set by the caller. It decides which MineOrderActivity flag is set after a successful request
	 * and which detailsactivity extra the pay button sends, and it is copied into
	 * CancelOrderActivity.
	 */
	public static int adapterType = 0; //记录取消订单时按钮属于哪一个列表
	
	TextView tv_wuwuliu,tv_orderstatus,tv_fukaun,tv_viewlogistics,tv_cancelorder,tv_confirmreceipt,tv_orderstatustime;
	TextView tv_ordernumber,tv_ordertime,tv_shouhuoname,tv_shouhuophone,tv_shouhuoaddress,tv_epresstime;
	TextView tv_epresscontent,tv_zhifutime,tv_number,tv_canceltuikuan;
	LinearLayout orderview,ll_wuliuyes,ll_zhifutime,ll_bottombuju; //商品视图
	RelativeLayout rl_shoplist,rl_wuliucha; //商品列表
	private View progressview;
	
	
	/**
	 * Request codes are 2 for logistics, 3 for cancel, 4 for confirm receipt and 5 for cancel
	 * refund. Each code is set just before its request. The starting value 1 matches no branch in
	 * onRequestEnd, so a reply received then would only hide the progress view.
	 */
	private int httpType = 1;
	/**
	 * Holds the last parsed logistics reply and is replaced on every logistics response.
	 */
	private ViewLogisticsNode mNodes = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		instance = this;
		if (getIntent().getStringExtra("moneychuan")!=null) {
			mmoneychuan = getIntent().getStringExtra("moneychuan");
		}
		if (getIntent().getStringExtra("money")!=null) {
			mmoney = getIntent().getStringExtra("money");
		}
		if (getIntent().getStringExtra("discountmoney")!=null) {
			mdiscountmoney = getIntent().getStringExtra("discountmoney");
		}
		initView();
	}
	
	/**
	 * Binds the views, fills the price, address and item fields from orderNode, mOrderList and
	 * mmoney, and sets button visibility from the order status. It requests logistics only when a
	 * tracking number exists.
	 */
	private void initView() {
		progressview = findViewById(R.id.progressview);
		
		tv_wuwuliu = (TextView) findViewById(R.id.tv_wuwuliu);
		ll_wuliuyes = (LinearLayout) findViewById(R.id.ll_wuliuyes);
		tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);
		tv_fukaun = (TextView) findViewById(R.id.tv_fukaun);
		tv_fukaun.setOnClickListener(this);
		tv_viewlogistics = (TextView) findViewById(R.id.tv_viewlogistics);
		tv_viewlogistics.setOnClickListener(this);
		tv_cancelorder = (TextView) findViewById(R.id.tv_cancelorder);
		tv_cancelorder.setOnClickListener(this);
		tv_confirmreceipt = (TextView) findViewById(R.id.tv_confirmreceipt);
		tv_confirmreceipt.setOnClickListener(this);
		tv_canceltuikuan = (TextView) findViewById(R.id.tv_canceltuikuan);
		tv_canceltuikuan.setOnClickListener(this);
		tv_orderstatustime = (TextView) findViewById(R.id.tv_orderstatustime); //自动确认收货时间
		tv_zhifutime = (TextView) findViewById(R.id.tv_zhifutime);
		tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_shouhuoname = (TextView) findViewById(R.id.tv_shouhuoname);
		tv_shouhuophone = (TextView) findViewById(R.id.tv_shouhuophone);
		tv_shouhuoaddress = (TextView) findViewById(R.id.tv_shouhuoaddress);
		tv_epresscontent = (TextView) findViewById(R.id.tv_epresscontent);
		tv_epresstime = (TextView) findViewById(R.id.tv_epresstime);
		tv_number = (TextView) findViewById(R.id.tv_number);
		orderview = (LinearLayout) findViewById(R.id.orderview);
		ll_zhifutime = (LinearLayout) findViewById(R.id.ll_zhifutime);
		rl_shoplist = (RelativeLayout) findViewById(R.id.rl_shoplist);
		rl_shoplist.setOnClickListener(this);
		rl_wuliucha = (RelativeLayout) findViewById(R.id.rl_wuliucha);
		rl_wuliucha.setOnClickListener(this);
		ll_bottombuju = (LinearLayout) findViewById(R.id.ll_bottombuju);
		
		
		TextView tv_shopprice = (TextView) findViewById(R.id.tv_shopprice);
		// Formats the amount to two decimals, so "12.5" is shown as "¥12.50".
		tv_shopprice.setText("¥"+String.format("%.2f", Double.parseDouble(mmoney)));
		TextView tv_shijiprice = (TextView) findViewById(R.id.tv_shijiprice);
		tv_shijiprice.setText("¥"+String.format("%.2f", orderNode.getAmount()));
		TextView tv_otherprice = (TextView) findViewById(R.id.tv_otherprice);
		// Shows the order amount minus mmoney. For example, an amount of 15.0 with mmoney "12.5"
		// gives "¥2.50", and an amount smaller than mmoney gives a negative figure.
		tv_otherprice.setText("¥"+String.format("%.2f", orderNode.getAmount()-Double.parseDouble(mmoney)));
		
		
		// An empty or null tracking number shows the placeholder text and hides the progress view.
		// Otherwise the logistics block is shown with the progress view running while
		// onHttpRequest fetches the data.
		if ("".equals(orderNode.getWuliuno())||orderNode.getWuliuno()==null) {
			progressview.setVisibility(View.GONE);
			tv_wuwuliu.setVisibility(View.VISIBLE);
			ll_wuliuyes.setVisibility(View.GONE);
			tv_wuwuliu.setText("无快递信息");
		}else {
			progressview.setVisibility(View.VISIBLE);
			tv_wuwuliu.setVisibility(View.GONE);
			ll_wuliuyes.setVisibility(View.VISIBLE);
			onHttpRequest();
		}
		
		
		tv_ordernumber.setText(orderNode.getOrderno()); //订单号
		tv_ordertime.setText(orderNode.getCdate()); //下单时间
		tv_shouhuoname.setText("收货人:"+orderNode.getUname()); //收货人名字
		tv_shouhuophone.setText(orderNode.getPhone()); //收货人电话
		tv_shouhuoaddress.setText("收货地址:"+orderNode.getArea()+orderNode.getAddress()); //收货人地区和详细地址
		
		
		tv_ordernumber.setText(orderNode.getOrderno());
		tv_ordernumber.setText(orderNode.getOrderno());
		// The item count comes from the list size, so three entries show "共3套".
		tv_number.setText("共"+mOrderList.size()+"套");
		
		/**
		 *Status：
		 *0.待付款 1.待发货 2.待收货 3.交易成功 4.交易关闭 5.退款中 6.退款中 7.已退款
		 */
		
		switch (orderNode.getStatus()) {
		// Each listed status sets all five action buttons explicitly. A status outside 0 to 7
		// falls to default and leaves the visibility from the layout.
		case 0:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.VISIBLE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.VISIBLE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("待付款");
			tv_orderstatustime.setVisibility(View.GONE);
			break;
		case 1:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.VISIBLE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("待发货");
			tv_zhifutime.setText(orderNode.getPaydate());
			tv_orderstatustime.setVisibility(View.GONE);
			break;
		case 2:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.GONE);
			// Logistics and confirm-receipt are the only actions offered while an order awaits
			// receipt.
			tv_viewlogistics.setVisibility(View.VISIBLE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.VISIBLE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("待收货");
			// Utility.getTwoDay computes the remaining time from today's date string and the
			// delivery time. The result is shown as the prefix of the auto-confirm notice.
			String time = Utility.getTwoDay(Utility.getStringToday(), orderNode.getDeliverytime());
			tv_zhifutime.setText(orderNode.getPaydate());
			tv_orderstatustime.setText(time+"后自动确认收货");
			break;
		case 3:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.VISIBLE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("交易成功");
			tv_zhifutime.setText(orderNode.getPaydate()); 
			tv_orderstatustime.setVisibility(View.GONE);
			break;
		// Closed orders hide the whole bottom bar because no action applies to them.
		case 4:
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("交易关闭");
			tv_zhifutime.setText(orderNode.getPaydate());
			ll_bottombuju.setVisibility(View.GONE);
			tv_orderstatustime.setVisibility(View.GONE);
			break;
		// Statuses 5 and 6 show the same refund-in-progress view, with only the cancel-refund
		// button.
		case 5:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.VISIBLE);
			tv_orderstatus.setText("退款中");
			tv_zhifutime.setText(orderNode.getPaydate());
			tv_orderstatustime.setText("3-10个工作日自动退还支付账户");
			break;
		case 6:
			ll_bottombuju.setVisibility(View.VISIBLE);
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.VISIBLE);
			tv_orderstatus.setText("退款中");
			tv_zhifutime.setText(orderNode.getPaydate());
			tv_orderstatustime.setText("3-10个工作日自动退还支付账户");
			break;
		case 7:
			tv_fukaun.setVisibility(View.GONE);
			tv_viewlogistics.setVisibility(View.GONE);
			tv_cancelorder.setVisibility(View.GONE);
			tv_confirmreceipt.setVisibility(View.GONE);
			tv_canceltuikuan.setVisibility(View.GONE);
			tv_orderstatus.setText("已退款");
			tv_zhifutime.setText(orderNode.getPaydate());
			ll_bottombuju.setVisibility(View.GONE);
			tv_orderstatustime.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// Inflates one row per list entry, in list order, and appends it to orderview. Only the
		// thumbnail is set, and AsyncImageLoader loads it asynchronously from the URL built by
		// Constants.getPhotoUrlSuo.
		for (int i = 0; i < mOrderList.size(); i++) {
			View orderlv = LayoutInflater.from(OrderDetailsActivity.this).inflate(
					R.layout.activity_mineorderdetaillist, null);
			ImageView cfindimage = (ImageView) orderlv.findViewById(R.id.cfindimage);
			AsyncImageLoader.getInstance().displayImage(
					Constants.getPhotoUrlSuo(mOrderList.get(i).getPhoto()), cfindimage);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			orderlv.setLayoutParams(params);
			orderview.addView(orderlv);
		}
		
		
	}
	
	private void onHttpRequest() {
		if (orderNode!=null) {
			// httpType is set before the request so that the reply is parsed as logistics data.
			httpType=2;
			HttpManager.getInstance().requestGet(Constants.viewLogisticsApi(orderNode.getWuliuno(), orderNode.getExpress()), "获取物流...", this);
		}
	}
	
	@Override
	public void onRequestEnd(String buf) {
		if (httpType==2) {
			mNodes = ParseJson.parseWuLiuListNodes(buf);
			// A reply that cannot be parsed stops here, leaving the express text fields unchanged.
			if (mNodes == null) {
				progressview.setVisibility(View.GONE);
				return;
			}
			// Only an errcode of "0000" takes the display path. Any other code shows the server
			// message in a toast.
			if ("0000".equals(mNodes.getErrcode())) {
				// An empty trace list is shown with the same placeholder as an order with no
				// tracking number.
				if (mNodes.getmNodes().size()==0) {
					progressview.setVisibility(View.GONE);
					tv_wuwuliu.setVisibility(View.VISIBLE);
					ll_wuliuyes.setVisibility(View.GONE);
					tv_wuwuliu.setText("无快递信息");
					return;
				}
				// The last element of the returned list supplies both the content and the time
				// shown.
				tv_epresscontent.setText(mNodes.getmNodes().get(mNodes.getmNodes().size()-1).getContent());
				tv_epresstime.setText(mNodes.getmNodes().get(mNodes.getmNodes().size()-1).getTime());
			} else {
				ToastUtil.makeText(this, mNodes.getMessage());
			}
		} else if (httpType==3) {
			// After a successful cancel, the code assigns the MineOrderActivity string that
			// matches adapterType and closes this screen. Values of adapterType other than 0 to 3
			// set nothing.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "取消成功！");
				switch (adapterType) {
				case 0:
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					break;
				case 1:
					MineOrderActivity.MINEORDER_ADAIDUKUAN = "MINEORDER_ADAIDUKUAN";
					break;
				case 2:
					MineOrderActivity.MINEORDER_DAIFAHUO = "MINEORDER_DAIFAHUO";
					break;
				case 3:
					MineOrderActivity.MINEORDER_DAISHOUHUO = "MINEORDER_DAISHOUHUO";
					break;

				default:
					break;
				}
				finish();
			} else {
				ToastUtil.makeText(this, "操作失败！");
			}
		} else if (httpType==4) {
			// The confirm-receipt reply follows the same success path as cancel, with a different
			// toast text.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "成功！");
				switch (adapterType) {
				case 0:
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					break;
				case 1:
					MineOrderActivity.MINEORDER_ADAIDUKUAN = "MINEORDER_ADAIDUKUAN";
					break;
				case 2:
					MineOrderActivity.MINEORDER_DAIFAHUO = "MINEORDER_DAIFAHUO";
					break;
				case 3:
					MineOrderActivity.MINEORDER_DAISHOUHUO = "MINEORDER_DAISHOUHUO";
					break;

				default:
					break;
				}
				finish();
			} else {
				ToastUtil.makeText(this, "操作失败！");
			}
		} else if (httpType==5) {
			// The cancel-refund reply follows the same success path as cancel.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "取消成功！");
				switch (adapterType) {
				case 0:
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					break;
				case 1:
					MineOrderActivity.MINEORDER_ADAIDUKUAN = "MINEORDER_ADAIDUKUAN";
					break;
				case 2:
					MineOrderActivity.MINEORDER_DAIFAHUO = "MINEORDER_DAIFAHUO";
					break;
				case 3:
					MineOrderActivity.MINEORDER_DAISHOUHUO = "MINEORDER_DAISHOUHUO";
					break;

				default:
					break;
				}
				finish();
			} else {
				ToastUtil.makeText(this, "操作失败！");
			}
		}
		progressview.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "失败！");
		progressview.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from the bound buttons and layouts are dispatched by view id.
		switch (v.getId()) {
		case R.id.rl_wuliucha: //点击物流区域
			// While the no-logistics placeholder is visible, tapping the logistics area does
			// nothing.
			if (tv_wuwuliu.getVisibility()==View.VISIBLE) {
				
			} else {
				if (orderNode!=null) {
					ViewLogisticsActivity.orderNode = orderNode;
					Intent logistics = new Intent(OrderDetailsActivity.this, ViewLogisticsActivity.class);
					startActivity(logistics);
				}
			}
			break;
		case R.id.rl_shoplist: //点击商品列表区域
			// The item list is handed over through a static field, not through the intent.
			CommodityListActivity.mSureOrderList = mOrderList;
			Intent intent = new Intent(OrderDetailsActivity.this,CommodityListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_fukaun:
			// Reopens the confirm-order screen with the stored amounts and order number. The
			// detailsactivity extra is "adapterall" for adapterType 0 and "adapterdaifukuan" for
			// every other value.
			SureOrderActivity.mSureOrderList = mOrderList;
			Intent sureorder = new Intent(OrderDetailsActivity.this,SureOrderActivity.class);
			sureorder.putExtra("moneychuan",mmoneychuan);
			sureorder.putExtra("money",mmoney);
			sureorder.putExtra("discountmoney",mdiscountmoney);
			sureorder.putExtra("activity","MineOrderActivity");
			if (adapterType==0) {
				sureorder.putExtra("detailsactivity","adapterall");
			} else {
				sureorder.putExtra("detailsactivity","adapterdaifukuan");
			}
			sureorder.putExtra("strOrderNumber",orderNode.getOrderno());
			startActivity(sureorder);
			break;
		case R.id.tv_viewlogistics: //查看物流
			if (tv_wuwuliu.getVisibility()==View.VISIBLE) {
				
			} else {
				if (orderNode!=null) {
					ViewLogisticsActivity.orderNode = orderNode;
					Intent logistics = new Intent(OrderDetailsActivity.this, ViewLogisticsActivity.class);
					startActivity(logistics);
				}
			}
			break;
		case R.id.tv_cancelorder:
			if (orderNode!=null) {
				// An unpaid order is cancelled through the confirmation dialog. An order awaiting
				// shipment instead opens CancelOrderActivity with its inputs set in static fields.
				// Other statuses do nothing.
				if (orderNode.getStatus()==0) { //待付款，直接取消订单
					dialog(orderNode.getId(),0);
				} else if (orderNode.getStatus()==1) { //待发货
					CancelOrderActivity.activityname = "OrderDetailsActivity";
					CancelOrderActivity.adapterType = adapterType; //记录取消订单时按钮属于哪一个列表
					CancelOrderActivity.priceZong = priceZongjia; //优惠券结果的总价钱
					CancelOrderActivity.orderNode = orderNode;
					Intent reasons = new Intent(OrderDetailsActivity.this, CancelOrderActivity.class);
					startActivity(reasons);
				}
			}
			break;
		case R.id.tv_confirmreceipt:
			if (orderNode!=null) {
				dialog(orderNode.getId(),1);
			}
			break;
		case R.id.tv_canceltuikuan:
			// Opens the dialog for cancelling the refund, and the request is sent only after the
			// user confirms.
			dialog(orderNode.getId(),2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 自定义Dialog对话框
	 */
	public void dialog(final int id , final int type) {
		final CustomDialog dialog = new CustomDialog(this, R.style.cDialog);
		dialog.setContentView(R.layout.dialog_exit);
		Button bt_exit_determine = (Button) dialog.findViewById(R.id.bt_exit_determine);
		Button bt_exit_cancel = (Button) dialog.findViewById(R.id.bt_exit_cancel);
		TextView tv_exit_dialogcontent = (TextView) dialog.findViewById(R.id.tv_exit_dialogcontent);
		switch (type) {
		case 0:
			tv_exit_dialogcontent.setText("确定要取消订单吗？");
			break;
		case 1:
			tv_exit_dialogcontent.setText("是否要确认收货？");
			break;
		case 2:
			tv_exit_dialogcontent.setText("确定要取消退款吗？");
			break;

		default:
			break;
		}
		bt_exit_determine.setText("确认");
		bt_exit_cancel.setText("取消");
		bt_exit_determine.setOnClickListener(new View.OnClickListener() { // 确定

					@Override
					public void onClick(View v) {
						// Uses the same type as the message switch, so the action always matches
						// the prompt. An unknown type only dismisses the dialog.
						switch (type) {
						case 0:
							cancelOrder(orderNode.getId());
							break;
						case 1:
							confirmReceipt(orderNode.getId());
							break;
						case 2:
							revokeOrder(orderNode.getId());
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				});
		bt_exit_cancel.setOnClickListener(new View.OnClickListener() { // 取消

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	public void revokeOrder(int id) {
		// Code 5 routes the reply to the cancel-refund branch of onRequestEnd.
		httpType=5;
		HttpManager.getInstance().requestGet(Constants.revokedOrderApi(id), "取消中...", this);
	}
	
	public void cancelOrder(int id) {
		// Code 3 routes the reply to the cancel branch of onRequestEnd.
		httpType=3;
		HttpManager.getInstance().requestGet(Constants.cancelOrderApi(id), "取消中...", this);
	}
	
	public void confirmReceipt(int id) {
		// Code 4 routes the reply to the confirm-receipt branch of onRequestEnd.
		httpType=4;
		HttpManager.getInstance().requestGet(Constants.confirmReceipt(id), "确认中...", this);
	}

	public static void killSelf() {
		// Does nothing if no instance has been created yet.
		if (instance != null) {
			instance.finish();
		}
	}
	
}
