/*
 * Shows the order confirmation screen: the cart items in mSureOrderList, a delivery address, item
 * and discount totals, freight and the chosen payment type, then creates the order and starts
 * payment. Every server call goes through HttpManager with this activity as callback. httpType
 * records which request was sent last, so onRequestEnd knows how to read the reply. The usual
 * chain is default address (1), freight for that address (3), order save (2), then either the
 * WeChat prepay request (4) or OnZhiFuBaoZhiFu. Public static fields carry the address, the item
 * list and return flags between this screen and others, and OnZhiFuSuccess or OnZhiFuFail end the
 * flow with a popup.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.adapter.ShopCarSureAdapter;
import cc.steam.sw.node.AddressMorenNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.pay.ZhiFuUtil;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 订单确认
 */
public class SureOrderActivity extends BaseActivity implements View.OnClickListener,ZhiFuUtil.ZhiFuResultListerner,WXPayEntryActivity.ZhiFuWXResultListerner{

	/*是否从SureOrderActivity跳转过来的*/
	public  static String SUREORDERACTIVITY = "";
	/*是否从AddressMrenActivity跳转过来的*/
	public  static String fromactivity = "";
	/*是否从我的订单页面跳转过来的*/
	public  static String mactivity = "";
	/**
	 * Address the order is placed with; it is set here when a non-empty default address loads, and
	 * it is read by onResume when fromactivity is non-empty and by the commit branch of onClick.
	 */
	public  static AddressMorenNode addressNode = null;
	private ListView mListView;
	/**
	 * Shared static list that is read when the adapter is built in initView and again by
	 * getIndentdetail when the order is saved.
	 */
	public  static List<ShopCarNode> mSureOrderList = new ArrayList<ShopCarNode>();//要确认订单的商品
	ShopCarSureAdapter mAdapter;
	RelativeLayout rl_addressno;//如果无地址则赋值
	RelativeLayout rl_addressyes;//如果有地址 地址显示在此UI
	RelativeLayout rl_zhifutype;//选中支付方式
	LinearLayout ll_commit;//确认支付,确认下单
	private View progressview;
	/**
	 * Item total from the moneychuan extra; it is only displayed, in tv_shopprice.
	 */
	private String mmoneychuan = "";
	/**
	 * Amount from the money extra; freight is added to it to give the payable total.
	 */
	private String mmoney = "";
	private String mdiscountmoney= "";//折扣
	private String otherPrice = "";
	/**
	 * Single slot: each request overwrites it, and onRequestEnd branches on its value at the time
	 * the reply arrives.
	 */
	private int httpType = 1;//1：请求地址2：确认下单 3:获取地址的其他价格 4：微信支付下单
	
	//微信支付的API对象
	private IWXAPI api;
	/**
	 * Last parsed default address, kept even when its address text is empty; addressNode only
	 * takes it when that text is non-empty.
	 */
	AddressMorenNode addressode = new AddressMorenNode();
	/**
	 * Filled from the order-save reply; strOrderNumbermine instead comes from the strOrderNumber
	 * extra and is used when paying an existing order.
	 */
	String strOrderNumber = "";
	String strOrderNumbermine = "";
	/**
	 * Freight plus mmoney, set only in the freight reply; it stays 0 until then and is the amount
	 * sent with the order and to both payment paths.
	 */
	double dOrderAllPrice = 0;//该订单所有商品总价
	/*标示是从哪个activity传过来的*/
	private String adapterType = "";
	/**
	 * Like adapterType but taken from the detailsactivity extra; on payment success it also closes
	 * OrderDetailsActivity.
	 */
	private String adapterTypeDetail = "";
	@Override
	public void onResume(){
		super.onResume();
		// Each flag is a static string that this class only reads; a non-empty value turns its
		// refresh on, and none is cleared here, so once set it acts on every resume.
		if (!"".equals(SUREORDERACTIVITY)) {
			requetAddress();
		}
		if (!"".equals(fromactivity)) {
		  // Shows the address picked on another screen and fetches its freight, which recomputes
		  // the payable total.
		  if (addressNode != null) {
			  rl_addressno.setVisibility(View.GONE);
			  rl_addressyes.setVisibility(View.VISIBLE);
			  ((TextView)findViewById(R.id.tv_shouhuoname)).setText(addressNode.getUname());
			  ((TextView)findViewById(R.id.tv_shouhuophone)).setText(addressNode.getPhone());
			  ((TextView)findViewById(R.id.tv_shouhuoaddress)).setText(addressNode.getArea() + addressNode.getAddress());
			  // Defaddr "1" marks the default address and shows the iv_moren badge.
			  if ("1".equals(addressNode.getDefaddr())) {
				  findViewById(R.id.iv_moren).setVisibility(View.VISIBLE);
			  }else {
				  findViewById(R.id.iv_moren).setVisibility(View.GONE);
			  }
			  HttpRequetYunPrice(addressNode);
		   }
	  }
		if (!"".equals(mactivity)) {
			// Re-reads the payment type saved under zhifutype/type; any value other than "2",
			// including no saved value, shows the other method.
			SharedPreferences sp = getSharedPreferences("zhifutype", Context.MODE_PRIVATE);
			if (sp != null) {
				if ("2".equals(sp.getString("type", ""))) {//1支付宝,2微信支付
					((TextView) findViewById(R.id.tv_zhifutype)).setText("微信支付");
				}else {
					((TextView) findViewById(R.id.tv_zhifutype)).setText("支付宝");
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersure);
		// Each extra is optional; a missing one leaves its field at the empty default.
		if (this.getIntent().getStringExtra("moneychuan") != null) {
			mmoneychuan = this.getIntent().getStringExtra("moneychuan");
		}
		if (this.getIntent().getStringExtra("money") != null) {
			mmoney = this.getIntent().getStringExtra("money");
		}
		if (this.getIntent().getStringExtra("discountmoney") != null) {
			mdiscountmoney = this.getIntent().getStringExtra("discountmoney");
		}
		if (this.getIntent().getStringExtra("strOrderNumber") != null) {
			strOrderNumbermine = this.getIntent().getStringExtra("strOrderNumber");
		}
		if (this.getIntent().getStringExtra("adaptertype") != null) {
			this.adapterType = this.getIntent().getStringExtra("adaptertype");
		}
		//标示是从哪个activity传过来的
		if (this.getIntent().getStringExtra("detailsactivity") != null) {
			adapterTypeDetail = this.getIntent().getStringExtra("detailsactivity");
		}
		// initView must run after all extras are read, because it parses mmoneychuan and
		// mdiscountmoney.
		initView();
	}
	
	/**
	 * 根据地址获得运费
	 * @param addressNode
	 */
	public void HttpRequetYunPrice(AddressMorenNode addressNode){
		// Set before sending so that the reply is read as freight.
		this.httpType = 3;
		String area = "";
		try {
			// The area name is URL-encoded because it goes into a GET query; if encoding fails,
			// area stays empty.
			area = URLEncoder.encode(addressNode.getArea(), "UTF-8");//中文变码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpManager.getInstance().requestGet(Constants.getAddressOtherPriceApi(area),"正在获取...",this);
	}
	private void initView() {
		progressview = findViewById(R.id.progressview);
		rl_addressno = (RelativeLayout)findViewById(R.id.rl_addressno);
		rl_addressyes = (RelativeLayout)findViewById(R.id.rl_addressyes);		
		rl_zhifutype = (RelativeLayout)findViewById(R.id.rl_zhifutype);		
		ll_commit = (LinearLayout)findViewById(R.id.ll_commit);		
		rl_addressno.setOnClickListener(this);
		rl_addressyes.setOnClickListener(this);
		rl_zhifutype.setOnClickListener(this);
		ll_commit.setOnClickListener(this);
		// Starts the default-address request, whose reply in turn requests freight. The moneychuan
		// and discountmoney extras must be numeric strings, because both are parsed just below and
		// the empty default does not parse.
		requetAddress();
		
		((TextView)findViewById(R.id.tv_shopprice)).setText("¥" + String.format("%.2f", Double.parseDouble(mmoneychuan)));
		((TextView)findViewById(R.id.tv_discountprice)).setText("-¥" + String.format("%.2f", Double.parseDouble(mdiscountmoney)));
		mListView =(ListView)findViewById(R.id.mListView);
		mAdapter = new ShopCarSureAdapter(this, mSureOrderList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The saved payment type only picks the label text; onClick and onRequestEnd later read
		// this label, not the preference, to choose the payment path.
		SharedPreferences sp = getSharedPreferences("zhifutype", Context.MODE_PRIVATE);
		if (sp != null) {
			if ("2".equals(sp.getString("type", ""))) {//1支付宝,2微信支付
				((TextView) findViewById(R.id.tv_zhifutype)).setText("微信支付");
			}else {
				((TextView) findViewById(R.id.tv_zhifutype)).setText("支付宝");
			}
		}
	}
	
	public void requetAddress(){
		httpType = 1;
		// With no logged-in user the request is sent with uid 0.
		long uid = 0;
		if (SWApplication.getInstance().getUserNode() != null) {
			uid = SWApplication.getInstance().getUserNode().getId();
		}
		HttpManager.getInstance().requestGet(Constants.getDefaddressApi(uid),"正在加载...",this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addressyes://跳到地址管理页面
			 Intent intent = new Intent(SureOrderActivity.this,AddressActivity.class);
			 startActivity(intent);
			break;
		case R.id.rl_addressno://跳到地址管理页面
			Intent addressIntent = new Intent(SureOrderActivity.this,AddressActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.rl_zhifutype://支付方式选择页面
			Intent zhifuTypeIntent = new Intent(SureOrderActivity.this,ZhifuTypeActivity.class);
			startActivity(zhifuTypeIntent);
			break;
		case R.id.ll_commit://确认支付
			String zhifutype = "";   //支付方式
			zhifutype = ((TextView)findViewById(R.id.tv_zhifutype)).getText().toString().trim();
			int mitype = 0;
			// The visible no-address panel is the test for a missing address, since onRequestEnd
			// shows it whenever no usable address was parsed.
			if (rl_addressno.getVisibility() == View.VISIBLE) {//有地址的时候回默认填充一个地址,但是如果你把地址删完了就得提示
				ToastUtil.makeText(SureOrderActivity.this, "收货地址不能为空!");
			    break;
			}
			// mitype is 1 for the WeChat label and 0 for anything else; it only goes to the
			// order-save request.
			if ("微信支付".equals(zhifutype)) {
				mitype = 1;//1微信支付
			}
			// Coming from the order list, the order already exists, so payment starts directly
			// with strOrderNumbermine and no save request is sent.
			if ("MineOrderActivity".equals(this.getIntent().getStringExtra("activity"))) {//在我的订单页面完成支付跳转到此页
				String zhifutyper = "";   //支付方式
				zhifutyper = ((TextView)findViewById(R.id.tv_zhifutype)).getText().toString().trim();
				if ("微信支付".equals(zhifutyper)) {
					this.OnWXZhiFu(strOrderNumbermine);
				}else {
					this.OnZhiFuBaoZhiFu(strOrderNumbermine);
				}
				break;
			}
			this.httpType = 2;
			long uid = 0;
			if (SWApplication.getInstance().getUserNode() != null) {
				uid = SWApplication.getInstance().getUserNode().getId();
			}
			String area = "";
			String address = "";
			try {
				// Area and street text are URL-encoded for the query, while name and phone are
				// passed as they are.
				area = URLEncoder.encode(addressNode.getArea(), "UTF-8");// 中文变码
				address = URLEncoder.encode(addressNode.getAddress(), "UTF-8");//中文变码
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The total is formatted with Locale.US to two decimals so the separator is always a
			// dot, e.g. 67.7 becomes 67.70.
			HttpManager.getInstance().requestGet(
					Constants.indentOrderSaveApi(uid, addressNode.getUname(), addressNode.getPhone(), area,
							address, getIndentdetail(), mitype, String.format(Locale.US, "%.2f", dOrderAllPrice)),
					"正在提交...", this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * indentdetail（订单详情(id-价格-是否折扣(1是0否)-数量;1-价格-是否折扣(0否1是)-数量)）
	 * @return
	 */
	public String getIndentdetail(){
		// Joins each item as tid-price-discount-number, with ';' between items and no leading
		// separator. For example, items (tid 5, price 12.5, discount 1, number 2) and (tid 7,
		// price 3, discount 0, number 1) give 5-12.5-1-2;7-3-0-1, and an empty list gives an empty
		// string.
		String indentdetail = "";
		for (int i = 0; i < mSureOrderList.size(); i++) {
			if ("".equals(indentdetail)) {
				indentdetail = indentdetail + mSureOrderList.get(i).getTid() + "-" + mSureOrderList.get(i).getPrice() + "-"+mSureOrderList.get(i).getDiscount()+ "-" + mSureOrderList.get(i).getNumber();
			}else {
				indentdetail = indentdetail + ";" + mSureOrderList.get(i).getTid() + "-" + mSureOrderList.get(i).getPrice() + "-"+mSureOrderList.get(i).getDiscount()+ "-" + mSureOrderList.get(i).getNumber();
			}
		}
		return indentdetail;
	}
	@Override
	public void onRequestEnd(String buf) {
		//请求地址
		if (this.httpType == 1) {
			// A null parse result and an empty address text both show the no-address panel.
			addressode = ParseJson.parseDefaddressNode(buf);
			if (addressode == null) {
				rl_addressno.setVisibility(View.VISIBLE);
				rl_addressyes.setVisibility(View.GONE);
				// This return exits before progressview is hidden at the end of the method.
				return;
			}
			if ("".equals(addressode.getAddress())) {
				rl_addressno.setVisibility(View.VISIBLE);
				rl_addressyes.setVisibility(View.GONE);
			}else {
				// Only a non-empty address replaces the shared addressNode; freight is then
				// requested, which sets httpType to 3.
				addressNode = addressode;
				rl_addressno.setVisibility(View.GONE);
				rl_addressyes.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tv_shouhuoname)).setText(addressode.getUname());
				((TextView)findViewById(R.id.tv_shouhuophone)).setText(addressode.getPhone());
				((TextView)findViewById(R.id.tv_shouhuoaddress)).setText(addressode.getArea() + addressode.getAddress());
				HttpRequetYunPrice(addressNode);
			}
		}else if (this.httpType == 2) {//确认下单
			// On success, the order number from the reply is paid with whichever method the label
			// shows; then the cart flag is set and the cart badge count is refreshed.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(SureOrderActivity.this, "下单成功！");
				strOrderNumber = ParseJson.parseGetOrderNumber(buf);
				String zhifutype = "";   //支付方式
				zhifutype = ((TextView)findViewById(R.id.tv_zhifutype)).getText().toString().trim();
				if ("微信支付".equals(zhifutype)) {
					this.OnWXZhiFu(strOrderNumber);
				}else {
					this.OnZhiFuBaoZhiFu(strOrderNumber);
				}
				ShopCarActivity.SHOPCARACTIVITY = "SHOPCARACTIVITY";
				SWMainActivity.getInstance().getShopCarNumber();//请求购物车页面 数量角标
			}else {
				ToastUtil.makeText(SureOrderActivity.this, "失败！");
			}
		}else if (this.httpType == 3) {  //获取地址的其他价格：运费
			// Freight and mmoney are both parsed as numbers; e.g. freight 8 and mmoney 59.70 show
			// +¥8.00 and ¥67.70 and set dOrderAllPrice to 67.7.
			otherPrice = ParseJson.parseGetAddressYunFei(buf);
			((TextView)findViewById(R.id.tv_otherprice)).setText("+" + "¥" + String.format("%.2f", Double.parseDouble(otherPrice)));
			((TextView)findViewById(R.id.tv_jieprice)).setText("¥" + String.format("%.2f", Double.parseDouble(otherPrice) + Double.parseDouble(mmoney)));
			dOrderAllPrice = Double.parseDouble(otherPrice) + Double.parseDouble(mmoney);
		}else if (this.httpType == 4) {   //微信支付:API调起下单
			try {
				// A null or empty reply, a reply without retcode, and any JSON error each end in a
				// toast instead of a payment call.
				if (buf!=null && buf.length() > 0) {
					Log.e("get server pay params:",buf);
					JSONObject json = new JSONObject(buf);

					if(null != json && json.has("retcode") ){
						// Every pay request field is copied from the server reply, so a missing
						// key throws into the catch and nothing is sent.
						PayReq req = new PayReq();
						req.appId			= json.getString("appid");
						req.partnerId		= json.getString("partnerid");
						req.prepayId		= json.getString("prepayid");
						req.nonceStr		= json.getString("noncestr");
						req.timeStamp		= json.getString("timestamp");
						req.packageValue	= json.getString("package");
						req.sign			= json.getString("sign");
						req.extData			= "app data"; // optional
						ToastUtil.makeText(SureOrderActivity.this, "正常调起支付");
						// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
						WXPayEntryActivity zhifu = new WXPayEntryActivity();
						zhifu.SetResultListerner(this);
						WXPayEntryActivity.mListernertwo = this;
						api.sendReq(req);
					}else{
						Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
						ToastUtil.makeText(SureOrderActivity.this, "返回错误"+json.getString("retmsg"));
					}
				}else{
					Log.d("PAY_GET", "服务器请求错误");
					ToastUtil.makeText(SureOrderActivity.this, "服务器请求错误");
				}
			}catch(Exception e){
				Log.e("PAY_GET", "异常："+e.getMessage());
				ToastUtil.makeText(SureOrderActivity.this, "异常："+e.getMessage());
			}
		}
		// Hides the loading view after each branch above.
		progressview.setVisibility(View.GONE);
	}

	/**
	 * 微信支付
	 * @param orderno
	 */
	private void OnWXZhiFu(String orderno) {

		// 将该app注册到微信
		WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WX_APP_ID");
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 微信支持支付的最低SDK版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		// When the installed app reports a supported API level below the required value, no prepay
		// request is made.
		if (isPaySupported) {//判断微信版本是否支持支付
			// The total is sent as an integer count of hundredths. Rounding keeps a product just
			// below a whole number from losing a unit in the cast, e.g. 67.7 * 100 may be
			// 6769.999..., which rounds to 6770.
			int iZongJia = (int) Math.round(dOrderAllPrice * 100);
			// Set just before the prepay request so its reply takes the branch that builds the
			// PayReq.
			this.httpType = 4;
			HttpManager.getInstance().requestGet(Constants.getWXZhiFuApi("套装商品", "示例商城套装商品", orderno, iZongJia),"正在获取...",this);
		}else {
			ToastUtil.makeText(SureOrderActivity.this, "当前版本不支持支付!");
		}
	}

	@Override
	public void onRequestFailed() {
		// The same toast is shown for every request type, whatever httpType is.
		ToastUtil.makeText(SureOrderActivity.this, "失败！");
	}
	
	/**
	 * 支付宝支付：传过来订单号
	 */
	void OnZhiFuBaoZhiFu(String orderNumber){
		// Yuan with two decimals, e.g. 67.70: the summed amount is not exact in binary.
		String strZongJia = String.format(Locale.US, "%.2f", dOrderAllPrice);
		// A fresh ZhiFuUtil is made on each call, with this activity as its result listener, which
		// leads to OnZhiFuSuccess or OnZhiFuFail.
		ZhiFuUtil zhifu = new ZhiFuUtil();
		zhifu.SetResultListerner(this);
		zhifu.ZhiFuBaoZhiFu("示例商城",strZongJia,orderNumber, "http://api.shop.example/pay/notifyali", this);
	}

	/**
	 * 成功
	 */
	private void initPopupMenuSuccess(){
		
		//利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) SureOrderActivity.this
			.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_float_messagrpay, null);
		
		// Full-screen, focusable popup sized to the display metrics.
		final PopupWindow PopupMenudili = new PopupWindow(v, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,true);
		//设置背景透明度
		v.findViewById(R.id.tihibuju).getBackground().setAlpha(50);

		((TextView)v.findViewById(R.id.title)).setText("支付成功");
		((TextView)v.findViewById(R.id.title)).setTextColor(Color.parseColor("#000000"));
		//"我知道了"
		((TextView)v.findViewById(R.id.wozhidaole)).setTextColor(Color.parseColor("#000000"));
		((TextView)v.findViewById(R.id.wozhidaole)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**判断是哪个页面跳到此页*/
				if ("adapterall".equals(adapterType)) {
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					MineOrderActivity.isReshAllDaiFuFa = true;
					adapterType = "";
				}else if("adapterdaifukuan".equals(adapterType)){
					MineOrderActivity.isReshAllDaiFuFa = true;
					MineOrderActivity.MINEORDER_ADAIDUKUAN = "MINEORDER_ADAIDUKUAN";
					adapterType = "";
				}
				/**判断是哪个页面跳到此页*/
				if("adapterall".equals(adapterTypeDetail)){
					MineOrderActivity.isReshAllDaiFuFa = true;
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					adapterTypeDetail = "";
					// When payment started from order details, that screen is closed too, so going
					// back lands on the refreshed list.
					OrderDetailsActivity.killSelf();
				}else if("adapterdaifukuan".equals(adapterTypeDetail)){
					MineOrderActivity.isReshAllDaiFuFa = true;
					MineOrderActivity.MINEORDER_ADAIDUKUAN = "MINEORDER_ADAIDUKUAN";
					adapterTypeDetail = "";
					OrderDetailsActivity.killSelf();
				}
				// Finishes this screen whether or not a flag matched.
				finish();
			}
		});
		// A background drawable is set so that outside touches can dismiss the window on platform
		// versions that need one.
		PopupMenudili.setBackgroundDrawable(new BitmapDrawable());
		
		//设置弹出窗体可点击
		PopupMenudili.setFocusable(true);
		PopupMenudili.setOutsideTouchable(true);
		PopupMenudili.update();
		//在底部显示弹出窗体
		PopupMenudili.showAtLocation(((TextView)findViewById(R.id.tv_zhifutype)), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 失败
	 */
	private void initPopupMenufalied(){
		
		//利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) SureOrderActivity.this
			.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_float_messagrpay, null);
		
		final PopupWindow PopupMenudili = new PopupWindow(v, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,true);
		//设置背景透明度
		v.findViewById(R.id.tihibuju).getBackground().setAlpha(50);

		((TextView)v.findViewById(R.id.title)).setText("支付失败");
		((TextView)v.findViewById(R.id.title)).setTextColor(Color.parseColor("#000000"));
		//"我知道了"
		((TextView)v.findViewById(R.id.wozhidaole)).setTextColor(Color.parseColor("#000000"));
		((TextView)v.findViewById(R.id.wozhidaole)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure popup only closes this screen; no order-list flags are set.
				finish();
				PopupMenudili.dismiss();
			}
		});
		PopupMenudili.setBackgroundDrawable(new BitmapDrawable());
		
		//设置弹出窗体可点击
		PopupMenudili.setFocusable(true);
		PopupMenudili.setOutsideTouchable(true);
		PopupMenudili.update();
		//在底部显示弹出窗体
		PopupMenudili.showAtLocation(((TextView)findViewById(R.id.tv_zhifutype)), Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void OnZhiFuSuccess() {
		// Payment results from either path end here, since this activity is registered as a
		// listener on both.
		this.initPopupMenuSuccess();
	}

	@Override
	public void OnZhiFuFail() {
		this.initPopupMenufalied();
	}
}
