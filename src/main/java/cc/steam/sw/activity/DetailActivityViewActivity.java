/*
 * Shows one item's detail screen. The item id comes from the intent's "detailid" extra, and 400 ms
 * after setup the item's info is requested. When that answer arrives, the code builds the step
 * pager, the label row and the price block. Collect, praise, add-to-cart and share-record actions
 * each send another GET through HttpManager. Every request pushes its type onto httpTypes, and
 * onRequestEnd and onRequestFailed poll that queue so each answer is matched with the request that
 * caused it. The parsed thingNode is shared state: the popup menu, the click handlers and the
 * page-change callbacks all read it once the first answer has filled it.
 */
package cc.steam.sw.activity;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.TstepNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.ViewPagerLayout.ViewPagerItem;
import cc.steam.sw.utils.http.HttpManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the top bar, the bottom bar and the popup menu entries, and receives page
 * changes from the step pager. Request results arrive through the overridden onRequestEnd and
 * onRequestFailed.
 */
public class DetailActivityViewActivity extends BaseActivity implements View.OnClickListener,
        ViewPagerLayout.OnViewPageChangeListener {

	/**
	 * Stays null until a type-1 answer parses successfully; onClick guards only the popup button
	 * against that.
	 */
	private ThingNode thingNode = null;
	/**
	 * Public static, so any class can read what the most recent instance computed in initView;
	 * each new instance overwrites them.
	 */
	public static int  width =0;
	public static int  widthReal =0;
	public static int  heightReal =0;
	public static int  height =0;//高度
	/**
	 * Numeric form of the "detailid" extra; without the extra it stays 0, and the cart button then
	 * sends nothing.
	 */
	private int tid = 0;
    /**
     * Holds the type most recently queued or polled; onRequestEnd branches on the polled value,
     * not on what a click last wrote.
     */
    private int httpType = 1;
    /** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
    private LinkedList<Integer> httpTypes = new LinkedList<Integer>();
    /**
     * Both are created only inside PopupMenu; collect and praise requests are sent only from that
     * menu, so they exist when types 2 and 3 are answered.
     */
    private TextView zan;
    private TextView collect;
    private PopupWindow popupMenu;
    private View emptyview;
    private RelativeLayout llbottomxqview;
    /**
     * Static, so it keeps pointing at the view of the most recently created instance.
     */
    public static TextView mPcommentCount;
    private View progressview;
    private TextView tx_origin;
    /**
     * Photo of the step currently shown, updated by OnViewPageChange; a successful add-to-cart
     * flies this image toward the cart button.
     */
    public String picpostionurl;
    /**
     * 防止连点设定参数开始
     */
    public final int UNLOCK_CLICK = 1000;
    /**
     * Set to true by an accepted click and cleared 1000 ms later by unlockHandler; onClick drops
     * every click while it is true.
     */
    public boolean isClick = false;
    /**
     * 防止连点设定参数结束
     */
    private int position;
    private String imgheight="";
    private  UserNode userNode;
    private String mactivity="";
    /**
     * String form of the same extra as tid; it stays empty when the extra is absent.
     */
    String mdetailId ="";
    RelativeLayout topview;
    TextView tv_yishou;
    LinearLayout ll_thingprice;
    LinearLayout ll_yishou;
    RelativeLayout ll_bottombuju;
    private ImageView iv_shopcar;
    private ImageView btn_back;
    private ImageView iv_shopcarpic;
    /**
     * When it equals "ShopCarActivity", the cart button is hidden for the first details answer and
     * the value is then cleared.
     */
    private String fromShopcar="";
    /**
     * Video of the current step; an empty value picks the flying-image animation after a
     * successful add-to-cart.
     */
    private String videopostionurl="";
    /**
     * Becomes true when any step has info nodes, and from then on it lets OnViewPageChange start
     * the flicker animation.
     */
    private boolean isHaveBreathing = false;
    //延迟设定开始
    public Handler unlockHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value leave the lock in place.
            if (msg.what == UNLOCK_CLICK) {
                DetailActivityViewActivity.this.isClick = false;
            }
        }
    };
    //延迟设定结束
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailtwo);
        // With no extra, tid stays 0 and mdetailId stays empty.
        if(getIntent().getStringExtra("detailid")!=null){
        	mdetailId =  getIntent().getStringExtra("detailid");
        	tid = Integer.parseInt(mdetailId);
        }
        if(getIntent().getStringExtra("shopcar")!=null){
        	fromShopcar=getIntent().getStringExtra("shopcar");
        }
        // Must follow setContentView, because initView looks up views in that layout.
        initView();
    }
    /**
     * 防止键盘弹出而设置的方法
     *
     */
    public void hideSystemKeyBoard() {
        // Keeps the soft keyboard hidden when the window takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    private void initView(){
    	hideSystemKeyBoard();
    	  // Read once here; when it is null, initData sends user id 0.
    	  userNode=SWApplication.getInstance().getUserNode();
    	topview= (RelativeLayout) findViewById(R.id.topview);
    	ll_bottombuju= (RelativeLayout) findViewById(R.id.ll_bottombuju);
    	progressview=findViewById(R.id.progressview);
    	mPcommentCount=(TextView) findViewById(R.id.txt_comnum);
    	tx_origin=(TextView)findViewById(R.id.tx_origin);
    	// Hidden at start and not shown again anywhere in this class.
    	tx_origin.setVisibility(View.GONE);
    	findViewById(R.id.btnmaterial).setOnClickListener(this);
    	findViewById(R.id.comment).setOnClickListener(this);
    	findViewById(R.id.zansharecollect).setOnClickListener(this);
    	iv_shopcar=(ImageView) findViewById(R.id.iv_shopcar);
    	btn_back=(ImageView) findViewById(R.id.btn_back);
    	iv_shopcar.setOnClickListener(this);
    	btn_back.setOnClickListener(this);
    	ll_thingprice=(LinearLayout) findViewById(R.id.ll_thingprice);
    	tv_yishou=(TextView) findViewById(R.id.tv_yishou);
    	ll_yishou=(LinearLayout) findViewById(R.id.ll_yishou);
    	// Price and sold rows stay hidden until a details answer shows the item is a suit.
    	ll_thingprice.setVisibility(View.GONE);
    	ll_yishou.setVisibility(View.GONE);
    	  DisplayMetrics dm = new DisplayMetrics();  
          getWindowManager().getDefaultDisplay().getMetrics(dm); // 获得屏幕宽高  
          
          Rect outRect = new Rect();  
          // outRect.top is the top of the visible frame; it is subtracted below to get the usable
          // height.
          getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
          widthReal=dm.widthPixels;
          heightReal=dm.heightPixels;
          height=dm.heightPixels-outRect.top;
    	  // Scales the screen width by the same ratio as the usable height, keeping the aspect
    	  // ratio. For example, a 1080x1920 screen with top 72 gives height 1848 and width
    	  // 1848*1080/1920 = 1039 after integer division.
    	  width = height*(dm.widthPixels) /( dm.heightPixels); 
        
          // The first request is sent only after 400 ms, through mLoadHandler on the main thread.
          mLoadHandler.postDelayed(mLoadRunnable, 400);
    }
      Handler mLoadHandler = new Handler();
	    /**
	     * Parses mdetailId again instead of reading tid, so both must hold the same id.
	     */
	    Runnable mLoadRunnable = new Runnable() {
	        public void run() {
	       initData(Integer.parseInt(mdetailId));
	        }
	    };
    /**
     * 用来读取数据
     */
    private void initData(int tid){
    	// The type is queued before the request is sent, so it is already at the head of the queue
    	// when the answer comes.
    	httpType=1;
    	long uesrid=0;
    	if(userNode!=null){
    		uesrid=userNode.getId();
    	}
    	httpTypes.add(httpType);
        HttpManager.getInstance().requestGet(Constants.getThingInfoApi(tid,uesrid), "",
                this);
    }
    /**
     * Public and empty by default; it is filled only when the item's value is neither null nor the
     * literal text "null".
     */
    public String material="";
    public String materialTitle="";
    /**
     * Runs with the body of each finished request. Because the polled type picks the branch, a
     * click that queues a new request before an older answer arrives does not misroute that
     * answer.
     */
    @Override
    public void onRequestEnd(String buf){
        // Each request queues its httpType, and a response is handled by the type of its own
        // request: 1 is item details, 2 is collect, 3 is praise, 6 is add to cart, and 330 (share
        // record) has no branch here.
        httpType = httpTypes.poll();
        if(httpType==1){
        	thingNode = ParseJson.parseThingNode(buf);
        	if (null == thingNode) {
        			ToastUtil.makeText(this, "失败!");
             } else {
                 // Skips both a null reference and the literal text "null", leaving the fields at
                 // their empty defaults.
                 if (thingNode.getMaterial() != null && !"null".equals(thingNode.getMaterial())) {
                     material = thingNode.getMaterial();
                 }
                 if (thingNode.getTitle() != null && !"null".equals(thingNode.getTitle())) {//物品名称
                	 materialTitle = thingNode.getTitle();
                 }
                 setTextView(R.id.txt_title, thingNode.getTitle());
                 TextView bacAipha = (TextView) findViewById(R.id.vv_line);
                 // 180 out of 255 makes the line's background about 70 percent opaque.
                 bacAipha.getBackground().setAlpha(180);
                 llbottomxqview=(RelativeLayout) findViewById(R.id.xqview);
                 emptyview=findViewById(R.id.emptyview);
                 llbottomxqview.setVisibility(View.VISIBLE);
                 // The comment count is shown only when it is above zero; zero or a negative value
                 // hides it.
                 if(thingNode.getCommentnum()>0){
           			mPcommentCount.setVisibility(View.VISIBLE);
           			mPcommentCount.setText(""+thingNode.getCommentnum());
           		}else{
           			mPcommentCount.setVisibility(View.GONE);
           		}
                 
                 // The italic font is loaded from assets on each details answer and applied to the
                 // page counter views.
                 AssetManager mgr = getAssets();
                //根据路径得到Typeface  
                Typeface tf = Typeface.createFromAsset(mgr, "fonts/SierraEF-BoldItalic.otf");  
                //使用字体  
                ((TextView) findViewById(R.id.txt_postion)).setTypeface(tf);
                ((TextView) findViewById(R.id.txt_xiexian)).setTypeface(tf);
                ((TextView) findViewById(R.id.txt_postionstart)).setTypeface(tf);
                ((TextView) findViewById(R.id.txt_postionstart)).setText("1");
                // Without step nodes, the total keeps whatever text the layout gives it, while the
                // start stays "1".
                if(thingNode.getTstepNodes()!=null){
                	 ((TextView) findViewById(R.id.txt_postion)).setText(String.format("%d", thingNode.getTstepNodes().size()));
                }
                // Suitflag 0 hides the cart button, the price and the sold row; any other value
                // shows them.
                if(thingNode.getSuitflag()==0){
                	iv_shopcar.setVisibility(View.GONE);
                	ll_thingprice.setVisibility(View.GONE);
                	ll_yishou.setVisibility(View.GONE);
                }else{
                	if("ShopCarActivity".equals(fromShopcar)){
                		iv_shopcar.setVisibility(View.GONE);
                		fromShopcar="";
                	}else{
                		iv_shopcar.setVisibility(View.VISIBLE);
                	}
                	ll_thingprice.setVisibility(View.VISIBLE);
               	ll_yishou.setVisibility(View.VISIBLE);
               	// With a discount, the full price is struck through and the discount is shown
               	// beside it: price 59.9 and discount 39.9 give "¥59.90" struck and "¥39.90". With
               	// no discount, only the price is shown.
               	if(thingNode.getDiscount()>0.0){
               		((TextView) findViewById(R.id.tv_discountqian)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//实现删除线
               		((TextView) findViewById(R.id.tv_discountqian)).setText("¥"+String.format("%.2f", thingNode.getPrice()));
                	((TextView) findViewById(R.id.tv_discounthou)).setText("¥"+String.format("%.2f", thingNode.getDiscount()));
               	}else{
               		((TextView) findViewById(R.id.tv_discountqian)).setVisibility(View.GONE);
                	((TextView) findViewById(R.id.tv_discounthou)).setText("¥"+String.format("%.2f", thingNode.getPrice()));
               	}
               	// The sold count shown is the base plus real sales, so 100 and 23 display "123".
               	tv_yishou.setText(""+(thingNode.getBaseSale()+thingNode.getSales()));
                }
                 /**
                  * 标签处理代码
                  */
                 map = (Map<String, InterestNode>) SWApplication
                         .getInstance().PeekActivityIntent("label");
                 // Labels are drawn only when the application holds a "label" map, keyed by the
                 // comma-separated keys of the item's label text.
                 if (map != null) {
                 	String [] labels = thingNode.getLabel().split(",");
                 	if(labels!=null){
                 		String titleLabel = "";
                 		String Labelicon = "";
                 		for(String labelKey:labels){
                 			View labelv = LayoutInflater.from(this).inflate(
                 					R.layout.label_view, null);
                 			// A key missing from the map reuses the title and icon of the last key
                 			// that was found, or empty strings if no key has been found yet.
                 			if (map.containsKey(labelKey)) {
                 			    titleLabel  = map.get(labelKey).getLabel();
                 			    Labelicon = map.get(labelKey).getIcon();
                 			}
                 			
                 			
	                 		AsyncImageLoader.getInstance().displayImageShow(
	    							Constants.getPhotoUrl(Labelicon),
	    							(ImageView) labelv
	    									.findViewById(R.id.img_label));
	    					((TextView) labelv.findViewById(R.id.txt_label))
	    							.setText(titleLabel);
	    					((LinearLayout)findViewById(R.id.labelview)).addView(labelv);
                 		}
                 	}
                 }
                 
                 // Each step becomes one pager item carrying its photo, size, description, info
                 // nodes, video and the node itself as Tag.
                 ViewPagerLayout viewPagerLayout=(ViewPagerLayout)findViewById(R.id.picview);
                 List <ViewPagerItem> ItemList = new LinkedList<ViewPagerLayout.ViewPagerItem>();
                 List<TstepNode> nodes = thingNode.getTstepNodes();
                 if(null!=nodes)
                 {
                	 for (TstepNode tstepNode : nodes)
                	 {
                		 // ViewPagerItem is an inner class, so it needs an outer ViewPagerLayout
                		 // instance; a throwaway one is built here for that purpose.
                		 ViewPagerItem item = new ViewPagerLayout(this).new ViewPagerItem();
                		 item.strImgSrc = tstepNode.getPhoto();
                		 item.depict = tstepNode.getDepict();
                		 item.strImgSrcHeight = tstepNode.getHeight();
                		 item.strImgSrcWidth = tstepNode.getWidth();
                                             item.tstepInfoNodes =  tstepNode.getTstepInfoNodes();
                                             item.playUrl = tstepNode.getVideo();
                                             item.Tag =tstepNode; 
                         ItemList.add(item);
                         if(tstepNode.getTstepInfoNodes().size()>0){
                        	 isHaveBreathing = true;
                         }
                	 }
                	 // The pager also gets the item's principle, origin and tip text, and this
                	 // activity as its change listener.
                	 viewPagerLayout.AddItem(ItemList,thingNode.getPrinciple(),thingNode.getOrigin(),thingNode.getTip(),this);
                	 viewPagerLayout.SetOnViewPageChangeListener(this);
                	 RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) emptyview.getLayoutParams();
                     // The empty view takes 70 percent of the screen height and the detail block
                     // takes 30 percent: on a 1920 px screen, that is 1344 and 576 px.
                     params.height=heightReal*7/10;
                     emptyview.setLayoutParams(params);
                	 RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) llbottomxqview.getLayoutParams();
                     params1.height=heightReal*3/10;
                     llbottomxqview.setLayoutParams(params1);
                	 // Called directly so the first page's UI is set without waiting for a pager
                	 // callback.
                	 OnViewPageChange(0);
                	 progressview.setVisibility(View.GONE);
                 }
                 else{
               	  // When there are no step nodes, the pager stays empty, and only the progress
               	  // view is hidden.
               	  ToastUtil.makeText(this, "步骤为空!");
           				progressview.setVisibility(View.GONE);     	  
                 }
             }
        }else if(httpType==2){
        	 // On success, the local count and flag are updated, so the next onClick skips a
        	 // second collect request and the menu icon switches to the pressed drawable.
        	 if(ParseJson.parseReqSuccess(buf)){
             	ToastUtil.makeText(this, "收藏成功！");
             	int scount=thingNode.getCollect()+1;
             	thingNode.setCollect(scount);
             	thingNode.setIsCollect(1);
             	Drawable drawable = getResources().getDrawable(R.drawable.collectdetailpre);
         		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         		collect.setCompoundDrawables(drawable, null, null, null);
             }else{
             	ToastUtil.makeText(this, "收藏失败！");
             }
            progressview.setVisibility(View.GONE);     
        }
        else if(httpType==3){
        	 // Same pattern as collect: the praise count is raised by one, the flag is set to 1,
        	 // and the pressed icon is shown.
        	 if(ParseJson.parseReqSuccess(buf)){
             	int pcount=thingNode.getPraise()+1;
             	thingNode.setPraise(pcount);
             	ToastUtil.makeText(this, "点赞成功！");
             	thingNode.setIsPraise(1);
             	Drawable drawable = getResources().getDrawable(R.drawable.praisedetailpre);
         		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         		zan.setCompoundDrawables(drawable, null, null, null);
             }else{
             	ToastUtil.makeText(this, "点赞失败！");
             }
        	 progressview.setVisibility(View.GONE);     
        }else if(httpType==6){
        	if(ParseJson.parseReqSuccess(buf))
        	{
        		// With no video on the current step, the step photo flies to the cart. With a
        		// video, the pager and cart button are re-enabled at once.
        		if("".equals(videopostionurl)){
        			 iv_shopcarpic = new ImageView(this);
        	      	iv_shopcarpic.setScaleType(ImageView.ScaleType.FIT_XY);
        	      	AsyncImageLoader.getInstance().displayImage(
        					Constants.getPhotoUrl(picpostionurl), 
        					iv_shopcarpic);
        	      	// A square image, 20 px narrower than the screen: 1060x1060 on a 1080 px wide
        	      	// screen. A new view is added on each success.
        	      	addContentView(iv_shopcarpic, new LinearLayout.LayoutParams(widthReal-20 ,widthReal-20));
        	      	// The content parent is a FrameLayout, which converts the LinearLayout params
        	      	// to its own type when the view is added, so this cast holds and the gravity
        	      	// can center the image.
        	      	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_shopcarpic.getLayoutParams();
        	      	params.gravity=Gravity.CENTER; 
        	      	iv_shopcarpic.setLayoutParams(params);
        	      	int W = getWindowManager().getDefaultDisplay().getWidth();
        	        int H = getWindowManager().getDefaultDisplay().getHeight();
        	        // Start is the screen center, and the end offset runs from there to the cart
        	        // icon's top-left corner. For a 1080x1920 screen with the icon at (950,1700),
        	        // the offset is (410,740).
        	        int []start_location = new int[2];//动画起点：屏幕中心
        	        start_location[0] =W/2 ;
        	        start_location[1] = H/2;
        	        //得到购物车图片的坐标   
        	       
        	        int[] end_location = new int[2];  
        	        iv_shopcar.getLocationInWindow(end_location);// 获取在当前窗口内的绝对坐标 
        	        int endX=end_location[0] - start_location[0];
        	        int endY=end_location[1] - start_location[1];
        	        // Keyframe times are fractions of 1500 ms. Alpha rises to 1 by 300 ms (0.2),
        	        // holds until 1350 ms (0.9), and falls to 0 at the end. Scale holds at 1 until
        	        // 160 ms, then shrinks to 0.366 at 730 ms and to 0.05 at the end.
        	        float time = 1500.0f;
        	        Keyframe akf0 = Keyframe.ofFloat(0.0f,0.0f);
        	        Keyframe akf1 = Keyframe.ofFloat(300.0f/time,1.0f);
        	        Keyframe akf2 = Keyframe.ofFloat(1350.0f/time,1.0f);
        	        Keyframe akf3 = Keyframe.ofFloat(1.0f,0.0f);
        	        Keyframe skf0 = Keyframe.ofFloat(0.0f,1.0f);
        	        Keyframe skf1 = Keyframe.ofFloat(160.0f/time,1.0f);
        	        Keyframe skf2 = Keyframe.ofFloat(730.0f/time,0.366f);
        	        Keyframe skf3 = Keyframe.ofFloat(1.0f,0.05f);
        	        PropertyValuesHolder pvhApa= PropertyValuesHolder.ofKeyframe("alpha", akf0, akf1,akf2,akf3);
        	      	ObjectAnimator apaRotation = ObjectAnimator.ofPropertyValuesHolder(iv_shopcarpic, pvhApa);
        	      	
        	      	PropertyValuesHolder pvhScale= PropertyValuesHolder.ofKeyframe("scaleX", skf0, skf1,skf2,skf3);
        	      	ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(iv_shopcarpic, pvhScale);
        	      	
        	      	PropertyValuesHolder pvhScaleY= PropertyValuesHolder.ofKeyframe("scaleY", skf0, skf1,skf2,skf3);
        	      	ObjectAnimator scaleAnimY = ObjectAnimator.ofPropertyValuesHolder(iv_shopcarpic, pvhScaleY);
        	      	 
    				// Setting 1500 ms on the set applies it to every child animator, so the
    				// keyframe fractions map onto that span.
    				AnimatorSet animSet = new AnimatorSet();
    				animSet.playTogether(apaRotation,scaleAnim,scaleAnimY);
    				 animSet.setDuration(1500);
    				
        	        // The view animation runs alongside the property animators on the same view.
        	        // The move starts at 160 ms and lasts 1340 ms, ending at 1500 ms together with
        	        // the fade.
        	        AnimationSet animationSet = new AnimationSet(true);  
        	        // The spin goes from 359 to 0 degrees about the centre. It starts after 500 ms
        	        // and repeats without end.
        	        RotateAnimation rotateAnimation = new RotateAnimation(359, 0.0f,
        	                Animation.RELATIVE_TO_SELF, 0.5f,  
        	                Animation.RELATIVE_TO_SELF, 0.5f);  
        	        rotateAnimation.setDuration(1000);  
        	        rotateAnimation.setStartOffset(500);  
        	        rotateAnimation.setRepeatCount(Animation.INFINITE);  
        	        animationSet.addAnimation(rotateAnimation);  
        	        // The move goes from the image's own position by the offset, with 10 px added
        	        // on x.
        	        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, endX+10,0.0f,endY);  
        	        translateAnimation.setDuration(1340);
        	        translateAnimation.setStartOffset(160); 
        	        translateAnimation.setRepeatCount(0);  
        	        animationSet.addAnimation(translateAnimation);
        	      	iv_shopcarpic.startAnimation(animationSet);
        	      	animSet.start();
        	      	 // Re-enables the pager and the cart button after 1500 ms, when the flight
        	      	 // animation ends.
        	      	 mUnlockCartHandler.postDelayed(mUnlockCartRunnable, 1500);
        		}else{
        			 ViewPagerLayout.isMove = true;
        			 iv_shopcar.setEnabled(true);
        		}
            	
        		ToastUtil.makeText(this, "成功！");
        	}else{
        		// A failed add-to-cart restores the pager and the button that the click disabled.
        		ViewPagerLayout.isMove = true;
        		iv_shopcar.setEnabled(true);
        		ToastUtil.makeText(this, "失败!");
        	}
        	progressview.setVisibility(View.GONE);     
        }
       
    }
    Handler mUnlockCartHandler = new Handler();
    /**
     * Undoes what the cart click did: it lets the pager move again and enables the cart button.
     */
    Runnable mUnlockCartRunnable = new Runnable() {
        public void run() {
       	ViewPagerLayout.isMove = true;
    	iv_shopcar.setEnabled(true);
        }
    };
    @Override
    public void onRequestFailed(){
    	// Polls even on failure, so the queue stays aligned with the requests still in flight. The
    	// cart button is re-enabled whatever type failed.
    	httpType = httpTypes.poll();
    	ViewPagerLayout.isMove = true;
    	iv_shopcar.setEnabled(true);
    	
    }
    /**
     * Assumes the id names a TextView in the current layout.
     */
    private void setTextView(int ids,String txt)
    {
        TextView textView=(TextView) findViewById(ids);
        textView.setText(txt);
    }
	@Override
	public void onClick(View v) {
		   // Every click inside the 1000 ms lock is dropped, including back and menu clicks.
		   if (!DetailActivityViewActivity.this.isClick) {
				// 非连点
	            DetailActivityViewActivity.this.isClick = true;
	            DetailActivityViewActivity.this.unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
	         // 1000ms，可以根据需要调节这个值
	            // As in initData, a user not known yet (no visitor answer so far) goes out as 0.
	            UserNode user = SWApplication.getInstance().getUserNode();
	            long uid = user != null ? user.getId() : 0;
	            switch (v.getId()) {
				case R.id.btn_back:
					OnBack();
					break;
				case R.id.btnmaterial:
					Intent intent = new Intent(this, MaterialActivity.class);
					// Passes the item id to MaterialActivity as a string extra named "tid".
					intent.putExtra("tid", tid+"");
					startActivity(intent);
					break;
				case R.id.tx_origin:
					Intent webIntent = new Intent(this,
					WebViewActivity.class);
					String url= thingNode.getOrigin();
					webIntent.putExtra("title","蒸汽车间");
				    webIntent.putExtra("url",url);
					startActivity(webIntent);
					break;
				case R.id.zansharecollect://三分享，收藏，赞
					// The menu reads the item's flags, so it waits for the details.
					if(thingNode!=null){
						PopupMenu();
					}
					break;
				case R.id.comment:
					// Data is handed over through static fields of CommentActivity and
					// WriteCommentActivity, which are set before the screen starts.
					CommentActivity.oid=tid;
					Intent commentIntent=new Intent(this,CommentActivity.class);
					if(null!=thingNode)
					{
						WriteCommentActivity.thingNode=thingNode;
					}
					startActivity(commentIntent);
					break;
				case R.id.iv_shopcar:
					// While the request is pending, both the pager and the cart button stay
					// disabled until the answer, the failure or the end of the animation.
					if(tid!=0){
						ViewPagerLayout.isMove = false;
						iv_shopcar.setEnabled(false);
						httpType=6;
						httpTypes.add(httpType);
						HttpManager.getInstance().requestGet(Constants.getJiaShopCarApi(tid,uid), "正在加入",
					                DetailActivityViewActivity.this);
					}
					break;
				case R.id.share:
					// An empty Wxdepict falls back to the plain description as the share text.
					String deps="".equals(thingNode.getWxdepict())?thingNode.getDepict():thingNode.getWxdepict();
					showShare("陪孩子玩的一万种方法", 
							deps, Constants.shareDetailstep(thingNode.getId(),uid), 
							Constants.getPhotoUrl(thingNode.getPhoto()));
					break;
				case R.id.collect://三分享，收藏，赞
					// Sends only while the item is not yet collected; after a successful answer
					// the flag is 1, so further taps do nothing.
					if(thingNode.getIsCollect()!=1){
						httpType=2;
						httpTypes.add(httpType);
						HttpManager.getInstance().requestGet(Constants.collectSaveApi(tid,uid), "正在收藏...",
						                DetailActivityViewActivity.this);
					}
					break;
				case R.id.zan://三分享，收藏，赞
					// Same guard as collect, using the praise flag set by a successful type-3
					// answer.
					if(thingNode.getIsPraise()!=1){
						httpType=3;
						httpTypes.add(httpType);
						HttpManager.getInstance().requestGet(Constants.praiseSaveApi(tid,0,uid), "正在点赞...",
						                DetailActivityViewActivity.this);
					}
					break;
				default: 
				}
	        }
	}
	/**
	 * A landscape request is switched back to portrait before the activity finishes.
	 */
	void OnBack() {
		 if (getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	        {
	            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and goes through the same path as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	    /**
	     * 关于为点击按钮设置的泡泡窗口
	     */
	    private void PopupMenu()
	    {
	   
	        // The menu is built once; its icons reflect the flags at that moment, and later
	        // answers update the same two views directly. The menu size is 7/24 of the display
	        // width and 9/40 of its height: 315x432 px on 1080x1920.
	        if(popupMenu==null)
	        {
	            View mView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.amenu_pop,null);
	            TextView share=(TextView) mView.findViewById(R.id.share);
	            collect=(TextView) mView.findViewById(R.id.collect);
	            zan=(TextView) mView.findViewById(R.id.zan);
	            share.setOnClickListener(this);
	            collect.setOnClickListener(this);
	            zan.setOnClickListener(this);
	          
	            if(thingNode.getIsCollect()==0){
	            	Drawable drawable = getResources().getDrawable(R.drawable.collectdetailnor);
	        		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        		collect.setCompoundDrawables(drawable, null, null, null);
	            }else{
	            	Drawable drawable = getResources().getDrawable(R.drawable.collectdetailpre);
	        		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        		collect.setCompoundDrawables(drawable, null, null, null);
	            }
	            if (thingNode.getIsPraise() == 0) {
	            	Drawable drawable = getResources().getDrawable(R.drawable.praisedetailnor);
	        		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        		zan.setCompoundDrawables(drawable, null, null, null);
	            } else {
	            	Drawable drawable = getResources().getDrawable(R.drawable.praisedetailpre);
	        		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        		zan.setCompoundDrawables(drawable, null, null, null);
	            }
	            WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
	            popupMenu = new PopupWindow(mView,manager.getDefaultDisplay().getWidth() *7/  ( 24 ),
	            		manager.getDefaultDisplay().getHeight()*9/(40), true);
	            popupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
	        }
	          // A background drawable is set on every show, which PopupWindow needs before outside
	          // touches can dismiss it on older platform versions.
	          popupMenu.setBackgroundDrawable(new BitmapDrawable());
	          popupMenu.setFocusable(true);
	          popupMenu.setOutsideTouchable(true);
	          popupMenu.update();
	          /**
	           * 动态控制popupMenu 出现在的位置
	           */
	          int[] location = new int[2];  
	          // The menu is placed just above the button: with the button at y 1800 and a 432 px
	          // menu, it opens at y 1368.
	          findViewById(R.id.zansharecollect).getLocationOnScreen(location); 
	          popupMenu.showAtLocation((View) findViewById(R.id.zansharecollect),   
	                  Gravity.NO_GRAVITY, location[0], location[1] -popupMenu.getHeight());  
	    }

		/**
		 * Builds a one-step share with the title, text, link and image it is given, using
		 * ShareSDK's classic dialog theme. Its callback shows a toast for errors and completions;
		 * a completion also records the share.
		 */
		public void showShare(String title,String customText,String url,String imageUrl) {
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(true);
			oks.setShareFromQQAuthSupport(false);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 令编辑页面显示为Dialog模式
			oks.setDialogMode();
			// 在自动授权时可以禁用SSO方式
			oks.disableSSOWhenAuthorize();
			oks.setTitle(title);
			oks.setTitleUrl(url);
			oks.setText(customText);
			oks.setImageUrl(imageUrl);
			oks.setUrl(url);
			oks.setSite("蒸汽车间");
			oks.setSiteUrl("");
			oks.setVenueName("蒸汽车间");
			oks.setVenueDescription("");
			oks.setShareFromQQAuthSupport(false);
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					ToastUtil.makeText(DetailActivityViewActivity.this, "操作失败！");
				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					ToastUtil.makeText(DetailActivityViewActivity.this, "操作成功！");
					// 分享平台类型：微信好友2，朋友圈1，其他3
					int type;
					if ("Wechat".equals(plat.getName())) {
						type = 2;
					} else if ("WechatMoments".equals(plat.getName())) {
						type = 1;
					} else {
						type = 3;
					}
					// Type 330 means the share-record response falls through every branch and is
					// ignored.
					UserNode user = SWApplication.getInstance().getUserNode();
					httpType = 330;
					// Queued even though the answer is ignored, so that its poll keeps the types
					// of later answers aligned.
					httpTypes.add(httpType);
					HttpManager.getInstance().requestGet(Constants.getShareApi(tid,
							user != null ? user.getId() : 0, type), "", DetailActivityViewActivity.this);
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			oks.show(this);
	}
	 @Override
	 public void OnViewPageFullChange(int postion){
		 // Position 0 hides the top and bottom bars; any other value shows them again.
		 if (postion==0) {
		 	topview.setVisibility(View.GONE);
		 	ll_bottombuju.setVisibility(View.GONE);
		 }
		 else {
		 	topview.setVisibility(View.VISIBLE);
		 	ll_bottombuju.setVisibility(View.VISIBLE);
		 }
	 }
	 /**
	  * 更改UI
	  */
	 Map<String, InterestNode>map=null;
		/**
		 * Page 0 shows the labels and title. Other pages show the step description and stop any
		 * playing video through ViewPagerLayout's static views.
		 */
		@Override
		public  void OnViewPageChange(int postionon){
			 if (postionon==0) {
				 findViewById(R.id.ll_depict).setVisibility(View.GONE);
				 findViewById(R.id.ll_labelview).setVisibility(View.VISIBLE);
				 findViewById(R.id.ll_titlelabel).setVisibility(View.VISIBLE);
							 }
		 else {
			 findViewById(R.id.ll_depict).setVisibility(View.VISIBLE);
			 findViewById(R.id.ll_labelview).setVisibility(View.GONE);
			 findViewById(R.id.ll_titlelabel).setVisibility(View.GONE);
			 if(ViewPagerLayout.videoView != null){
				 ViewPagerLayout.videoView.stopPlayback();
				 ViewPagerLayout.videoview.setVisibility(View.GONE);
				 ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
			 }
		 }
			 // Positions below the step count are step pages. A position equal to the count is one
			 // past the last step and gets dark icons with the detail block hidden.
			 if(thingNode != null
					 && postionon < thingNode.getTstepNodes().size()){
	    		   if (thingNode != null) {
	    			   picpostionurl=thingNode.getTstepNodes().get(postionon).getPhoto();
	    			   videopostionurl=thingNode.getTstepNodes().get(postionon).getVideo();
	   				}
	    		 
					 llbottomxqview.setVisibility(View.VISIBLE);
					 tx_origin.setVisibility(View.GONE);

						((TextView) findViewById(R.id.txt_postion)).setText(String.format("%d", thingNode.getTstepNodes().size()));
						((TextView) findViewById(R.id.txt_postionstart)).setText((postionon+1)+"");
						setTextView(R.id.tx_depict,thingNode.getTstepNodes().get(postionon).getDepict());
						// Tmenucolor 0 selects the white back and material icons; any other value
						// selects the dark ones.
						if(thingNode.getTmenucolor()==0)//字体白色
						{
							((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.detailwhite);
							((ImageView) findViewById(R.id.btnmaterial)).setImageResource(R.drawable.cailiaowhite);
						}else//字体颜色改变
						{
							((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.detailchi);
							((ImageView) findViewById(R.id.btnmaterial)).setImageResource(R.drawable.cailiao);
						}
						// Flickers only when some step has info nodes and ToastUtil already holds
						// both its animation and its image.
						if(isHaveBreathing && null != ToastUtil.animation && null != ToastUtil.shanImage){
							ToastUtil.setFlickerAnimation(this, ToastUtil.shanImage);
						}
	    	 }else if(postionon == thingNode.getTstepNodes().size()){
	    		 ((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.detailchi);
					((ImageView) findViewById(R.id.btnmaterial)).setImageResource(R.drawable.cailiao);
	    		 llbottomxqview.setVisibility(View.GONE);
	    	 }
	    	 
		}
	    @Override
	    public void onResume()
	    {
	        super.onResume();
	        // On returning to this screen, any video left playing is stopped, and the play layout
	        // is shown again.
	        if(ViewPagerLayout.videoView != null){
				 ViewPagerLayout.videoView.stopPlayback();
				 ViewPagerLayout.videoview.setVisibility(View.GONE);
				 ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
			 }
	    }
		@Override
		public void OnViewPageChange() {
			ToastUtil.makeText(DetailActivityViewActivity.this, "已到最后一页!");
		}
	 
}
