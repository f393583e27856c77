/*
 * Hosts the app's main screen: a content area whose fragments are swapped by showFragment, and a
 * bottom menu of four buttons whose highlighted icon is set by showPostionBac. On each resume it
 * calls visitor, which either sends a visitor request or goes straight to fetching the
 * shopping-cart count. Both requests call back into onRequestEnd, and the shared httpType field,
 * set just before each request, tells that callback how to read the reply. A visitor reply leads
 * to a second request for the cart count, which sets the badge. Long-pressing the home button
 * opens a QR scanner whose result opens a product detail page.
 */
package cc.steam.sw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.fragment.AccountFragment;
import cc.steam.sw.fragment.BaseFragment;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.LaunchFragment;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.fragment.SearchFragment;
import cc.steam.sw.fragment.SearchLabelListFragment;
import cc.steam.sw.fragment.SetFragment;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import cn.sharesdk.framework.ShareSDK;

import com.zbar.scan.ScanCaptureAct;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class SWMainActivity extends FragmentActivity implements View.OnClickListener,HttpCallBack {
       
    /**
     * The fragment now in the content area; showFragment hides it when switching, and back key
     * presses are passed to it.
     */
    private BaseFragment currFragment = null;
    /**
     * Set in onCreate, so getInstance returns null until the activity has been created.
     */
    private static SWMainActivity instance = null;
    /**
     * When true, the next onResume clears it and shows the login fragment.
     */
    public static boolean isShowLoginVeiw = false;
    public static final int SCAN_CODE=1;
    private Animation myAnimation_Translate;
    
    /**
     * Sets me before onCreate so the long-click listener and toasts have a Context; httpType
     * starts at 1, the cart-count case.
     */
    public SWMainActivity(){
    	me = this;
    	 this.httpType = 1;
    }
    
    public static SWMainActivity getInstance() {
        return instance;
    }
    
    /**
     * 导航是否显示
     */
    public boolean isShow() {
        return findViewById(R.id.botmenu).getVisibility() == View.VISIBLE;
    }
    
    public void showBottom() {
    	
        // Starts 170 pixels below its resting place and slides up over 600 ms; a repeat count of 0
        // means it plays once.
        TranslateAnimation animation =  new TranslateAnimation(0, 0, 170, 0);
        animation.setDuration(600);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.botmenu).setAnimation(animation);
        animation.startNow();
        findViewById(R.id.botmenu).setVisibility(View.VISIBLE);
         
        
    }
    /**
     * With hide true the menu slides down 170 pixels and goes GONE, or just goes GONE if it is
     * already hidden; with hide false it slides up only when it was hidden, so a visible menu does
     * not replay the animation.
     */
    public void hideBottomList(boolean hide) {
    	if (hide) {
    		
    		if(isShow()){
    			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 170);
    	        animation.setDuration(600);
    	        animation.setRepeatCount(0);
    	        animation.setRepeatMode(Animation.REVERSE);
    	        findViewById(R.id.botmenu).setAnimation(animation);
    	        animation.startNow();
    	        findViewById(R.id.botmenu).setVisibility(View.GONE);
    		}else{
    			findViewById(R.id.botmenu).setVisibility(View.GONE);
    		}
    		
		}else {
			if(isShow()){
				findViewById(R.id.botmenu).setVisibility(View.VISIBLE);
			}else {
				TranslateAnimation animation =  new TranslateAnimation(0, 0, 170, 0);
		        animation.setDuration(600);
		        animation.setRepeatCount(0);
		        animation.setRepeatMode(Animation.REVERSE);
		        findViewById(R.id.botmenu).setAnimation(animation);
		        animation.startNow();
		        findViewById(R.id.botmenu).setVisibility(View.VISIBLE);
			}
		}
    }
    /**
     * Same end state as hideBottomList, but without any animation.
     */
    public void hideBottom(boolean hide) {
    	if (hide) {
    			findViewById(R.id.botmenu).setVisibility(View.GONE);
		}else {
				findViewById(R.id.botmenu).setVisibility(View.VISIBLE);
		}
    }
    /**
     * 购物车数量显示
     */
    public TextView getShopCarNumberView(){
    	return (TextView) findViewById(R.id.tv_numbermain);
    }
    public ImageView getImageviewidcar(){
    	return  (ImageView) findViewById(R.id.btnshopcar);
    }
    
    /**
     * Does nothing when no user is stored; otherwise sets httpType to 1 before sending, so
     * onRequestEnd reads the reply as a count.
     */
    public void getShopCarNumber() {
    	UserNode user = SWApplication.getInstance().getUserNode();
		if(user != null){
			 this.httpType = 1;
			 HttpManager.getInstance().requestGet(
              		Constants.getShopCarNumberApi(user.getId()), "", this);
		}
	}
    /**
     * Which request was last started: 1 for the cart count, 2 for the visitor request. Only one
     * value is kept, so a reply is read by whichever request set it most recently.
     */
    private int httpType;
	@Override
	public void onRequestEnd(String buf) {
		
		if (httpType == 1) {
			int number = ParseJson.parseGetShopCarNumber(buf);
			// A count of 0 hides the badge rather than showing 0; a count of 3 shows the badge
			// with the text 3.
			if (number == 0) {
				getShopCarNumberView().setVisibility(View.GONE);
			}else {
				getShopCarNumberView().setVisibility(View.VISIBLE);
				setNumberShopCar(number);
			}
		}else if (httpType == 2) {
			// The visitor reply goes to ParseJson.parseUserNode, then the cart count is fetched.
			// getShopCarNumber sets httpType back to 1, and it sends nothing if SWApplication
			// still holds no user.
			ParseJson.parseUserNode( buf);
			
			getShopCarNumber();
		}
		
		
	}
	
	
	/**
	 * 设置购物车数量
	 * @param numbershopcar
	 */
	public void setNumberShopCar(int  numbershopcar){
		
		// Appending an empty string turns the int into its decimal text; setText with a bare int
		// would treat it as a resource id.
		getShopCarNumberView().setText(numbershopcar+"");
	}
	
	
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(this, "失败！");
	}
	
	
	/**
	 * A visitor request is sent when no user is stored or the stored user's exit status is 1; any
	 * other user goes straight to the cart count.
	 */
	public void visitor(){
		
		UserNode usernode = SWApplication.getInstance().getUserNode();
		if(usernode == null){
			 this.httpType = 2;
			 HttpManager.getInstance().requestGet(
             		Constants.visitApi(0), "", this);
		}else {
			if(usernode.getExitstatus() == 1){
				 this.httpType = 2;
				 HttpManager.getInstance().requestGet(
	             		Constants.visitApi(0), "", this);
			}else {
				getShopCarNumber();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // The launch fragment fills the content area first, and the bottom menu stays hidden until
        // a menu-level fragment is shown.
        currFragment = LaunchFragment.getFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, currFragment);
        fragmentTransaction.commit();
        // Alpha 220 out of 255 leaves the menu background slightly see-through.
        findViewById(R.id.botmenu).getBackground().setAlpha(220);
        findViewById(R.id.btnsetting).setOnClickListener(this);
        findViewById(R.id.btnhome).setOnClickListener(this);
        findViewById(R.id.btnshopcar).setOnClickListener(this);
        findViewById(R.id.btnsearch).setOnClickListener(this);
        findViewById(R.id.fl_shopcar).setOnClickListener(this);
        // The home icon is highlighted by default.
        showPostionBac(1);
        findViewById(R.id.botmenu).setVisibility(View.GONE);
        
        // 长按首页按钮打开扫码
        findViewById(R.id.btnhome).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(me, ScanCaptureAct.class);
					// Request code 30 is the value onActivityResult matches to read the scan
					// result.
					startActivityForResult(intent, 30);
				} catch (Exception e) {
					ToastUtil.makeText(me, "相机打开失败,请检查相机是否可正常使用");
				}
				return true;
			}
		});
        
        
        ShareSDK.initSDK(this);
    }
    /**
     * 切换图片
     */
    public void showPostionBac(int i) {
    	// 1 highlights home, 2 search, 3 shopping cart and 4 settings, by giving that button its
    	// pre image and the others their plain image; any other value changes nothing.
    	switch (i) {
		case 1:
			((ImageView)findViewById(R.id.btnsetting)).setImageResource(R.drawable.setpic);
			((ImageView)findViewById(R.id.btnhome)).setImageResource(R.drawable.homepicpre);
			((ImageView)findViewById(R.id.btnshopcar)).setImageResource(R.drawable.shopcarpic);
			((ImageView)findViewById(R.id.btnsearch)).setImageResource(R.drawable.searchpic);
			break;
		case 2:
			((ImageView)findViewById(R.id.btnsetting)).setImageResource(R.drawable.setpic);
			((ImageView)findViewById(R.id.btnhome)).setImageResource(R.drawable.homepic);
			((ImageView)findViewById(R.id.btnshopcar)).setImageResource(R.drawable.shopcarpic);
			((ImageView)findViewById(R.id.btnsearch)).setImageResource(R.drawable.searchpicpre);
			break;
		case 3:
			((ImageView)findViewById(R.id.btnsetting)).setImageResource(R.drawable.setpic);
			((ImageView)findViewById(R.id.btnhome)).setImageResource(R.drawable.homepic);
			((ImageView)findViewById(R.id.btnshopcar)).setImageResource(R.drawable.shopcarpicpre);
			((ImageView)findViewById(R.id.btnsearch)).setImageResource(R.drawable.searchpic);
			break;
		case 4:
			((ImageView)findViewById(R.id.btnsetting)).setImageResource(R.drawable.setpicpre);
			((ImageView)findViewById(R.id.btnhome)).setImageResource(R.drawable.homepic);
			((ImageView)findViewById(R.id.btnshopcar)).setImageResource(R.drawable.shopcarpic);
			((ImageView)findViewById(R.id.btnsearch)).setImageResource(R.drawable.searchpic);
			break;
		default:
			break;
		}
    }
    
    @SuppressLint("ShowToast")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {

		case 30: {
			if (resultCode == RESULT_OK) {
				// The scanned text must be a JSON object with a tid field. Text that is not JSON
				// leaves json null and shows the error toast; JSON without tid makes getString
				// throw, leaving tid empty, which also shows the error.
				String content = intent.getStringExtra("SCAN_RESULT");
				JSONObject json = null;
				try {
					json = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String tid = "";
				try {
					if (json==null) {
						ToastUtil.makeText(me, "二维码错误!");
						return;
					}else {
						tid =  json.getString("tid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!"".equals(tid)) {
			        Intent intentdetail = new Intent(this,DetailActivityViewActivity.class);
		        	intentdetail.putExtra("detailid",tid);
		        	startActivity(intentdetail);
				}else {
					
                    ToastUtil.makeText(me, "二维码错误!");
				}

			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(me, "扫描失败");

			}
		}
		break;
		}
			// Runs for every request code after the scan handling, so AccountFragment also sees
			// results when it exists; only the early return on a bad QR code skips it.
			if (AccountFragment.getInstance() != null) {
	    	AccountFragment.getInstance().onActivityResult(requestCode, resultCode, intent);
	    }
	}
    
    /**
     * 切换显示的Fragment，并按页面类型显示或隐藏底部导航
     * 
     * @param baseFragment
     */
    public void showFragment(BaseFragment baseFragment) {
        // Fragments are hidden and shown rather than replaced, so each keeps its views and state;
        // one not yet added is added the first time it is shown. Choosing the current fragment
        // skips the transaction but still updates the menu.
        if (currFragment != baseFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!baseFragment.isAdded()) {
                transaction.hide(currFragment).add(R.id.content, baseFragment);
            } else {
                transaction.hide(currFragment).show(baseFragment);
            }
            // Allows the commit even after the activity state has been saved, where a plain commit
            // would throw.
            transaction.commitAllowingStateLoss();
            currFragment = baseFragment;
        }
        // Only the home, search, settings, label list and collect fragments show the bottom menu;
        // every other fragment hides it.
        if (currFragment instanceof HomeFragment || currFragment instanceof SearchFragment || currFragment instanceof SetFragment
                || currFragment instanceof SearchLabelListFragment ||currFragment instanceof CollectFragment) {
            findViewById(R.id.botmenu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.botmenu).setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is consumed here and left to the current fragment, so the activity does not
            // finish from back on its own.
            currFragment.onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    public long exitTime = 0;
    
    @Override
    public void finish() {
    	super.finish();
        // After finishing, the whole process is killed and the VM exits, so no other activity or
        // static state remains.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid); 
        System.exit(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currFragment != null) {
            // Passes destroy on to the current fragment only; hidden fragments are not called
            // here.
            currFragment.onDestroy();
        }
    }
    public final int UNLOCK_CLICK = 1000;							// 解开按钮点击锁定

	
	/**
	 * Receives the delayed UNLOCK_CLICK posted by onClick and clears isClick, so the buttons
	 * respond again.
	 */
	public Handler unlockHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UNLOCK_CLICK:									// 解开按钮点击锁定
				isClick = false;
				break;
			}
		};
	};
	public boolean isClick = false;
	Context me;
    @Override
    public void onClick(View v) {
    	// Clicks within 1000 ms of an accepted click are ignored: the first one sets isClick and
    	// schedules its release. Both shopping-cart views open ShopCarActivity instead of
    	// switching fragments.
    	if(!isClick){
    		isClick = true;
    		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
    		switch (v.getId()) {
    		case R.id.btnsetting:
    			showPostionBac(4);
    			showFragment(SetFragment.getFragment());
    			break;
    		case R.id.btnsearch:
    			showPostionBac(2);
    			showFragment(SearchFragment.getFragment());
    			break;
    		case R.id.btnhome:
    			showPostionBac(1);
    			showFragment(HomeFragment.getFragment());
    			break;
    		case R.id.fl_shopcar:
    			showPostionBac(3);
    			Intent intent = new Intent(this, ShopCarActivity.class);
    			startActivity(intent);
    			break;
    		case R.id.btnshopcar:
    			showPostionBac(3);
    			Intent intent2 = new Intent(this, ShopCarActivity.class);
    			startActivity(intent2);
    			break;
    		default:
    			break;
    		}
    	}
    }
    

    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the session check and the cart badge are
        // refreshed each time.
        visitor();
        if (isShowLoginVeiw) {
        	isShowLoginVeiw = false;
        	getInstance().showFragment(LoginFragment.getFragment());
		}
        // If ViewPagerLayout still holds a video, playback stops, the video view is hidden and the
        // play layout is shown in its place.
        if (ViewPagerLayout.videoView != null) {
        	ViewPagerLayout.videoView.stopPlayback();
        	ViewPagerLayout.videoview.setVisibility(View.GONE);
        	ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
		}
    }
}
