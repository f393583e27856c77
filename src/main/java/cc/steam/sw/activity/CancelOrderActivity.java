/*
 * Collects refund reasons for an order and sends one refund request. The launching screen fills
 * the static orderNode, priceZong, adapterType and activityname before starting it. Four tappable
 * rows toggle checkboxes and mirror each state into a map keyed by the row's label text.
 * Submitting joins the selected labels with commas, URL-encodes them with the free-text note, and
 * sends a GET. On success it raises a MineOrderActivity refresh flag chosen by adapterType, closes
 * OrderDetailsActivity when that screen was the caller, and finishes.
 */
package cc.steam.sw.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求后台退款
 *
 */
public class CancelOrderActivity extends BaseActivity implements OnClickListener{

	/**
	 * Set by the launching screen. orderNode is dereferenced on submit, so it must be non-null by
	 * then.
	 */
	public static OrderNode orderNode = null;
	/**
	 * Shown with two decimals, so 12.5 appears as ¥12.50. It is sent as Double's string form,
	 * which is "12.5".
	 */
	public static double priceZong = 0.0;
	public static int adapterType = 0;
	public static String activityname="";
	CheckBox cb_chooseone,cb_choosetwo,cb_choosethree,cb_choosefour;
	RelativeLayout rl_chooseone,rl_choosetwo,rl_choosethree,rl_choosefour;
	EditText  et_info;
	LinearLayout ll_committuikaun;
	String tv_reasonone,tv_reasontwo,tv_reasonthree,tv_reasonfour;
	/**
	 * Maps label text to its selected state. Two labels with the same text would share one entry.
	 */
	Map<String, Boolean> map = new HashMap<String, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancelorder);
		
		initView();
	}
	
	public void hideSystemKeyBoard(){
	      // Keeps the soft keyboard hidden when the screen opens, even though the screen has an
	      // EditText.
	      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void initView() {
		hideSystemKeyBoard();
		((TextView)findViewById(R.id.tv_price)).setText("¥"+String.format("%.2f", priceZong));
		cb_chooseone = (CheckBox)findViewById(R.id.cb_chooseone);
		cb_choosetwo = (CheckBox)findViewById(R.id.cb_choosetwo);
		cb_choosethree = (CheckBox)findViewById(R.id.cb_choosethree);
		cb_choosefour = (CheckBox)findViewById(R.id.cb_choosefour);
		
		rl_chooseone = (RelativeLayout)findViewById(R.id.rl_chooseone);
		rl_chooseone.setOnClickListener(this);
		rl_choosetwo = (RelativeLayout)findViewById(R.id.rl_choosetwo);
		rl_choosetwo.setOnClickListener(this);
		rl_choosethree = (RelativeLayout)findViewById(R.id.rl_choosethree);
		rl_choosethree.setOnClickListener(this);
		rl_choosefour = (RelativeLayout)findViewById(R.id.rl_choosefour);
		rl_choosefour.setOnClickListener(this);
		
		et_info = (EditText)findViewById(R.id.et_info);
		
		ll_committuikaun = (LinearLayout)findViewById(R.id.ll_committuikaun);
		ll_committuikaun.setOnClickListener(this);
		
		// The labels are read once here. They become the map keys and the exact text sent as
		// reasons.
		tv_reasonone = ((TextView)findViewById(R.id.tv_reasonone)).getText().toString().trim();
		tv_reasontwo = ((TextView)findViewById(R.id.tv_reasontwo)).getText().toString().trim();
		tv_reasonthree = ((TextView)findViewById(R.id.tv_reasonthree)).getText().toString().trim();
		tv_reasonfour = ((TextView)findViewById(R.id.tv_reasonfour)).getText().toString().trim();
		
		// All four start unselected, so getReasons returns "" until a row is tapped.
		map.put(tv_reasonone, false);
		map.put(tv_reasontwo, false);
		map.put(tv_reasonthree, false);
		map.put(tv_reasonfour, false);
	}

	@Override
	public void onRequestEnd(String buf) {
		if (ParseJson.parseReqSuccess(buf)) {
			ToastUtil.makeText(this, "成功!");
				// Only adapterType 0 and 2 raise a MineOrderActivity flag. Other values leave both
				// flags untouched.
				switch (adapterType) {
				case 0:
					MineOrderActivity.MINEORDER_ALL = "MINEORDER_ALL";
					break;
				case 2:
					MineOrderActivity.MINEORDER_DAIFAHUO = "MINEORDER_DAIFAHUO";
					break;
				default:
					break;
				}
				// activityname is cleared before killSelf, so the match fires once per launch.
				if("OrderDetailsActivity".equals(activityname)){
					activityname = "";
					OrderDetailsActivity.killSelf();
				}
			finish();
		} else {
			ToastUtil.makeText(this,"失败!");
		}
	}
	
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this,"失败!");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_chooseone:
				// Tapping the row flips both the checkbox and its map entry, which keeps the two
				// in step.
				if(cb_chooseone.isChecked()){
					cb_chooseone.setChecked(false);
					map.put(tv_reasonone, false);
				}else{
					cb_chooseone.setChecked(true);
					map.put(tv_reasonone, true);
				}
			break;
		case R.id.rl_choosetwo:
				if(cb_choosetwo.isChecked()){
					cb_choosetwo.setChecked(false);
					map.put(tv_reasontwo, false);
				}else{
					cb_choosetwo.setChecked(true);
					map.put(tv_reasontwo, true);
				}
			break;
		case R.id.rl_choosethree:
				if(cb_choosethree.isChecked()){
					cb_choosethree.setChecked(false);
					map.put(tv_reasonthree, false);
				}else{
					cb_choosethree.setChecked(true);
					map.put(tv_reasonthree, true);
				}
			break;
		case R.id.rl_choosefour:
				if(cb_choosefour.isChecked()){
					cb_choosefour.setChecked(false);
					map.put(tv_reasonfour, false);
				}else{
					cb_choosefour.setChecked(true);
					map.put(tv_reasonfour, true);
				}
			break;
		case R.id.ll_committuikaun:
			String moreReason = ((EditText)findViewById(R.id.et_info)).getText().toString().trim();
			// uid stays 0 when no user is signed in.
			long uid = 0;
			if (SWApplication.getInstance().getUserNode() != null) {
				uid = SWApplication.getInstance().getUserNode().getId(); 
			}
			// An empty result means no row is selected. The request is sent only when at least one
			// reason is chosen.
			if("".equals(getReasons())){
				ToastUtil.makeText(this,"请至少选择一个原因!");
			}else{
				HttpRequet(uid,orderNode.getId(),priceZong+"",getReasons(),moreReason);
			}
			break;
		default:
			break;
		}
	}
	
	private void HttpRequet(long uid,int id,String price,String reasons,String moreReason){
		try {
			// The reasons and the note go into a GET URL, so they are UTF-8 percent-encoded.
			reasons = URLEncoder.encode(reasons, "UTF-8");
			moreReason = URLEncoder.encode(moreReason, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding throws, any value not yet encoded is sent as entered.
			e.printStackTrace();
		}
		HttpManager.getInstance().requestGet(Constants.refundApi(uid,id,price,reasons,moreReason),"正在加载...", this);
	}

	private String getReasons(){
		// Selected labels are collected in HashMap iteration order, which need not match their
		// order on screen.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Boolean> entry : map.entrySet()) { 
			if(entry.getValue()){
				sb.append(entry.getKey()+",");
			}
		} 
		String labers = sb.toString();
		// Strips the trailing comma. With labels A and C selected, the builder holds "A,C,", the
		// last comma is at index 3, and "A,C" is returned. With none selected, lastIndexOf is -1
		// and "" is returned.
		if(labers.lastIndexOf(",") > 0){
			labers = labers.substring(0, labers.lastIndexOf(","));
		}
		return labers;
	}
}
