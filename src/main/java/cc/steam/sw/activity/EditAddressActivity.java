/*
 * Runs a form that either creates a delivery address or edits and deletes an existing one. It is
 * in edit mode only when the static addressNode is set before the screen starts. Save checks the
 * fields in a fixed order, URL-encodes the free-text ones and sends a GET request; delete sends
 * the address id. httpType records which of the two requests went out last. A successful reply
 * sets AddressActivity's refresh flag and closes the screen. The area is chosen in a bottom popup
 * with three linked wheels, where a change to the province resets the city and the district below
 * it.
 */
package cc.steam.sw.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.AddressMorenNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	public static AddressMorenNode addressNode = null;//编辑收货地址
	RelativeLayout rl_shouhuoare;//省市字布局
	RelativeLayout rl_shouhuomoren;//是否默认布局
	TextView tv_shouhuoarequ;//省市区
	CheckBox ivv_setmoren;//是否默认
	LinearLayout ll_commituse;//保存
	/**
	 * addressId stays 0 when no addressNode was supplied, and that 0 is what the save request then
	 * carries.
	 */
	private int addressId = 0;
	private int httpType = 1;//1,保存，2删除

	private ImageView btn_delete;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaddaddress);
		if (addressNode != null) {//编辑
			addressId = addressNode.getId();
			((EditText) findViewById(R.id.et_shouhuoperson)).setText(addressNode.getUname());
			((EditText) findViewById(R.id.et_shouhuophone)).setText(addressNode.getPhone());
			((TextView) findViewById(R.id.tv_shouhuoarequ)).setText(addressNode.getArea());
			((EditText) findViewById(R.id.et_shouhuodetail)).setText(addressNode.getAddress());
			// Only the exact string "0" unchecks the box; any other value, null included, checks
			// it.
			if ("0".equals(addressNode.getDefaddr())) {
				((CheckBox) findViewById(R.id.ivv_setmoren)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.ivv_setmoren)).setChecked(true);
			}
			// This runs before initView, which is fine because it looks up the delete button
			// itself instead of using the btn_delete field.
			chickStatus(addressNode);
		}
		initView();

	}

	/**
	 * The delete button is hidden when this node's id, written as text (id 12 gives "12"), equals
	 * the string stored under "adrressid" in the "addressid" preferences.
	 */
	private void chickStatus(AddressMorenNode node) {
		SharedPreferences sp = getSharedPreferences("addressid", Context.MODE_PRIVATE);


		if (sp != null) {
			if (("" + node.getId()).equals(sp.getString("adrressid", ""))) {
				((ImageView) findViewById(R.id.btn_delete)).setVisibility(View.GONE);
			} else {
				((ImageView) findViewById(R.id.btn_delete)).setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		rl_shouhuoare = (RelativeLayout) findViewById(R.id.rl_shouhuoare);
		rl_shouhuomoren = (RelativeLayout) findViewById(R.id.rl_shouhuomoren);
		tv_shouhuoarequ = (TextView) findViewById(R.id.tv_shouhuoarequ);
		ivv_setmoren = (CheckBox) findViewById(R.id.ivv_setmoren);
		ll_commituse = (LinearLayout) findViewById(R.id.ll_commituse);
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		rl_shouhuoare.setOnClickListener(this);
		rl_shouhuomoren.setOnClickListener(this);
		ll_commituse.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_shouhuoare://收获地区
				// Hides the soft keyboard so it does not cover the popup that opens next.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				initPopupMenu();
				break;
			case R.id.rl_shouhuomoren:
				if (ivv_setmoren.isChecked()) {//是默认
					ivv_setmoren.setChecked(false);
				} else {
					ivv_setmoren.setChecked(true);
				}
				break;
			case R.id.ll_commituse://立即使用
				String straddressperson = ((EditText) findViewById(R.id.et_shouhuoperson)).getText().toString().trim();
				String strshouhuophone = ((EditText) findViewById(R.id.et_shouhuophone)).getText().toString().trim();
				String strshouhuoarequ = ((TextView) findViewById(R.id.tv_shouhuoarequ)).getText().toString().trim();
				String strshouhuodetail = ((EditText) findViewById(R.id.et_shouhuodetail)).getText().toString().trim();
				String strdefaddr = "";//是否为默认的标示
				if (ivv_setmoren.isChecked()) {
					strdefaddr = "1";
				} else {
					strdefaddr = "0";
				}

				// Checks run in this order and only the first failure is toasted, with no request
				// sent; a phone number must pass Utility.isMobile and also have exactly 11
				// characters.
				if ("".equals(straddressperson)) {
					ToastUtil.makeText(this, "\u6536\u8d27\u4eba\u4e0d\u80fd\u4e3a\u7a7a!");
				} else if ("".equals(strshouhuophone)) {
					ToastUtil.makeText(this, "\u8054\u7cfb\u65b9\u5f0f\u4e0d\u80fd\u4e3a\u7a7a!");
				} else if (!Utility.isMobile(strshouhuophone)) {
					ToastUtil.makeText(this, "\u8bf7\u8f93\u5165\u6709\u6548\u624b\u673a\u53f7\u7801!");
				} else if (strshouhuophone.length() != 11) {
					ToastUtil.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!!");
				} else if ("".equals(strshouhuoarequ)) {
					ToastUtil.makeText(this, "\u8bf7\u9009\u62e9\u60a8\u6240\u5728\u5730\u533a!");
				} else if ("".equals(strshouhuodetail)) {
					ToastUtil.makeText(this, "\u8bf7\u586b\u5199\u60a8\u7684\u8be6\u7ec6\u5730\u5740!");
				} else {
					httpType = 1;
					// With no logged-in user, uid goes out as 0.
					long uid=0;
					if(SWApplication.getInstance().getUserNode()!=null){
						uid=SWApplication.getInstance().getUserNode().getId();
					}
					// The phone number and the default flag are sent as they are; only the three
					// free-text fields are encoded. UTF-8 is a charset every Java platform must
					// support, so the catch is not expected to run.
					try {
						strshouhuoarequ = URLEncoder.encode(strshouhuoarequ, "UTF-8");
						straddressperson = URLEncoder.encode(straddressperson, "UTF-8");
						strshouhuodetail = URLEncoder.encode(strshouhuodetail, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					HttpManager.getInstance().requestGet(Constants.addAddressSaveApi(addressId, uid, straddressperson,
							strshouhuophone, strshouhuoarequ, strshouhuodetail, strdefaddr), "\u6b63\u5728\u4fdd\u5b58...", this);
				}
				break;
			case R.id.btn_delete://删除地址
				// httpType is set before each request, so onRequestEnd reads the reply as
				// belonging to the most recent action.
				httpType = 2;
				HttpManager.getInstance().requestGet(Constants.deleteAddressApi(addressId), "\u5220\u9664\u4e2d...", this);
				break;
		}
	}

	@Override
	public void onRequestEnd(String buf) {
		// The save and delete branches respond the same way; any other httpType value ignores the
		// reply.
		if (httpType == 1) {
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "\u6210\u529f!");
				AddressActivity.ADDRESSACTIVITY = "ADDRESSACTIVITY";
				this.finish();
			} else {
				ToastUtil.makeText(this, "\u5931\u8d25!");
			}
		} else if (httpType == 2) {
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(this, "\u6210\u529f!");
				AddressActivity.ADDRESSACTIVITY = "ADDRESSACTIVITY";
				this.finish();
			} else {
				ToastUtil.makeText(this, "\u5931\u8d25!");
			}
		}
	}

	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "\u5931\u8d25!");
	}


	/**
	 * 选择省市区
	 */

	private void initPopupMenu() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setUpViews has to run first, because setUpListener and setUpData both use the wheel
		// fields it fills.
		View v = mInflater.inflate(R.layout.activity_ppchooseare, null);
		setUpViews(v);
		setUpListener();
		setUpData(v);

		TextView btn_confirm = (TextView) v.findViewById(R.id.btn_confirm);
		// btn_confirm is the same view as mBtnConfirm, so this listener replaces the one set in
		// setUpListener: confirming writes the chosen area into the form and closes the popup.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectedResult();
				popupMenu.dismiss();
			}
		});
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup spans the full display width and one third of its height, for example 640
		// pixels on a display 1920 pixels high.
		popupMenu = new PopupWindow(v, manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight() / 3, true);
		popupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);// popupmenu获取焦点
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();
		popupMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private PopupWindow popupMenu;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private TextView mBtnConfirm;


	private void setUpViews(View v) {
		mViewProvince = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) v.findViewById(R.id.btn_confirm);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
	}


	private void setUpData(View v) {
		// Province data must be loaded before the first adapter is built from mProvinceDatas.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities already calls updateAreas and updatedistrict, so the two calls after it
		// repeat the same work with the same selections.
		updateCities();
		updateAreas();
		updatedistrict();
	}

	/**
	 * 根据区WheelView当前选中项，记录当前区名
	 */
	private void updatedistrict() {
		// The index comes from the district wheel, which updateAreas has filled from the same map
		// entry.
		int pCurrent = mViewDistrict.getCurrentItem();
		// A city with no district list has the one empty entry that updateAreas put on the wheel.
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		mCurrentDistrictName = areas == null ? "" : areas[pCurrent];
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// For example, if the province wheel is on item 2, then mProvinceDatas[2] picks the city
		// list; the city wheel goes back to item 0 and the district wheel follows it.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// A province with no city list gets one empty entry, so the wheel is never left
			// without items.
			cities = new String[]{""};
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
		//当省切换完成时，更新区的信息
		updatedistrict();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// A province with no city list has the one empty entry that updateCities put on the wheel.
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district list likewise gets one empty entry.
		if (areas == null) {
			areas = new String[]{""};
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Moving to a new city always resets the district wheel to its first item.
		mViewDistrict.setCurrentItem(0);
		updatedistrict();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			updatedistrict();
			// The zip code is looked up by district name and is only refreshed when the district
			// wheel itself moves.
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	private void showSelectedResult() {
		// Joins the three names with single spaces; empty names leave extra spaces, which the save
		// step's trim removes only at the ends.
		tv_shouhuoarequ.setText(String.format("%s %s %s", mCurrentProviceName, mCurrentCityName, mCurrentDistrictName));
	}


}
