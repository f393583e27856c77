/*
 * Builds and drives the detail page of one thing with its steps: the constructor inflates the
 * layout, reads screen sizes into static fields and, 400 ms later, asks the server for the full
 * record. When that reply arrives, onRequestEnd fills the title, comment count, price and sales
 * block, labels and a paged step viewer. It then sends a reading-count request and hides the
 * spinner 300 ms later. Clicks on back, material, comment, cart, share, collect and praise start
 * activities or further requests, and each reply is matched to its request through the httpTypes
 * queue. A getView overload must run before cart, collect, praise or back is used, since it
 * supplies tid, selThingNode, position and mZoomTutorial.
 */
package cc.steam.sw.activity;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.SearchLabelListFragment;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.node.TstepNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.ViewPagerLayout;
import cc.steam.sw.utils.ViewPagerLayout.OnViewPageChangeListener;
import cc.steam.sw.utils.ViewPagerLayout.ViewPagerItem;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;
import cc.steam.sw.widget.ZoomTutorial;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The same instance is passed as the callback for HTTP replies, button clicks and pager changes,
 * so every handler reads and writes the shared fields below.
 */
@SuppressWarnings("deprecation")
public class DetailActivityView implements HttpCallBack, OnClickListener,
		OnViewPageChangeListener {
	/**
	 * Set to false by onBackPressed; nothing in this class sets it to true.
	 */
	public static boolean isShow = false;
	/**
	 * Shared by every instance. The constructor stores the node it was given, and a successful
	 * detail reply replaces it with the parsed full record, which the pager, share and comment
	 * handlers then read.
	 */
	private static ThingNode thingNode = null;
	/**
	 * Screen sizes filled in initView. widthReal and heightReal are the raw display pixels. height
	 * drops the area above the visible frame, and width scales the full width by the same ratio,
	 * so width:height keeps the display's aspect.
	 */
	public static int width = 0;
	public static int widthReal = 0;
	public static int heightReal = 0;
	public static int height = 0;

	private View mView = null;
	private ZoomTutorial mZoomTutorial;
	RelativeLayout topview;
	RelativeLayout ll_bottombuju;
	private Activity context;
	private int tid = 0;
	private TextView zan, collect;
	/**
	 * The node passed to getView(ThingNode, int, ZoomTutorial). Collect and praise read its flags,
	 * and their replies write the new counts and flags back into it.
	 */
	private ThingNode selThingNode = null;
	/**
	 * Grid index given to getView; onBackPressed derives the zoom-close index from it.
	 */
	private int position;
	private UserNode userNode;
	/**
	 * Each request sets this just before it is sent, and onRequestEnd and onRequestFailed take the
	 * type of the reply they handle from httpTypes. The values used are 1 detail, 2 collect, 3
	 * praise, 5 reading count, 6 cart and 330 share record. No branch handles 330, so that
	 * response is dropped.
	 */
	private int httpType = 1; // 1;详细数据 2:收藏 3:赞
	/** Types of the requests in flight, oldest first: HttpManager's one thread answers in order. */
	private LinkedList<Integer> httpTypes = new LinkedList<Integer>();
	private RelativeLayout llbottomxqview;
	private String imgheight = "";
	private View emptyview, progressview;
	private ImageView iv_shopcar, iv_shopcarpic;
	private TextView tx_origin;
	/**
	 * Static so onRShowCommentNum can refresh the count from outside; each new instance's initView
	 * points it at its own layout.
	 */
	public static TextView mPcommentCount;
	private String mactivity = "";
	/**
	 * Photo and video of the step currently shown, set in OnViewPageChange. The cart reply flies
	 * the photo to the cart icon only when the video is the empty string.
	 */
	private String videopostionurl = "";
	public String picpostionurl;
	/**
	 * Becomes true once any step has info nodes; OnViewPageChange then restarts the flicker
	 * animation on every step page.
	 */
	private boolean isHaveBreathing = false;
	LinearLayout ll_thingprice;
	TextView tv_yishou;
	LinearLayout ll_yishou;
	/**
	 * Label records by key, peeked from the application's stored intents under "label"; when that
	 * is null no label views are added.
	 */
	Map<String, InterestNode> map;

	/**
	 * Stores the node in the static field before initView, since the delayed load reads the id
	 * from that field rather than from a parameter.
	 */
	public DetailActivityView(Activity context, ThingNode thingNodes,
			String activityname) {
		mactivity = activityname;
		DetailActivityView.thingNode = thingNodes;
		initView(context, thingNodes);
	}

	public Activity getContext() {
		return context;
	}

	/**
	 * Returns the one inflated view and records the node, its grid index and the zoom helper. The
	 * tid set here is what the cart, collect, praise, comment and material actions send.
	 */
	public View getView(ThingNode thingNode, int position,
			ZoomTutorial mZoomTutorial) {
		selThingNode = thingNode;
		this.position = position;
		this.mZoomTutorial = mZoomTutorial;
		tid = thingNode.getId();
		return mView;
	}

	/**
	 * Lighter form that only sets tid; selThingNode, position and mZoomTutorial stay unset, so
	 * collect, praise and back need the other overload.
	 */
	public View getView(ThingNode thingNode) {
		tid = thingNode.getId();
		return mView;
	}

	/**
	 * Writes the static node's current comment count into the static label; nothing happens while
	 * no node is stored.
	 */
	public static void onRShowCommentNum() {
		if (thingNode != null) {
			mPcommentCount.setText("" + thingNode.getCommentnum());
		}
	}

	/**
	 * The main bottom bar is hidden here and shown again in onBackPressed. Example for width: a
	 * 1080x1920 display whose visible frame starts at y 72 gives height 1848, and width =
	 * 1848*1080/1920 = 1039 after integer division.
	 */
	private void initView(Activity context, ThingNode thingNode) {
		SWMainActivity.getInstance().hideBottom(true);
		this.context = context;
		// 隐藏键盘
		hideSystemKeyBoard();
		userNode = SWApplication.getInstance().getUserNode();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.activity_detail, null);
		topview = (RelativeLayout) mView.findViewById(R.id.topview);
		ll_bottombuju = (RelativeLayout) mView.findViewById(R.id.ll_bottombuju);

		progressview = mView.findViewById(R.id.progressview);
		progressview.setVisibility(View.VISIBLE);

		mPcommentCount = (TextView) mView.findViewById(R.id.txt_comnum);
		tx_origin = (TextView) mView.findViewById(R.id.tx_origin);
		tx_origin.setVisibility(View.GONE);

		mView.findViewById(R.id.btnsetting).setOnClickListener(this);
		mView.findViewById(R.id.btnmaterial).setOnClickListener(
				this);
		mView.findViewById(R.id.comment).setOnClickListener(this);
		mView.findViewById(R.id.zansharecollect).setOnClickListener(
				this);
		iv_shopcar = (ImageView) mView.findViewById(R.id.iv_shopcar);
		iv_shopcar.setOnClickListener(this);
		ll_thingprice = (LinearLayout) mView.findViewById(R.id.ll_thingprice);
		tv_yishou = (TextView) mView.findViewById(R.id.tv_yishou);
		ll_yishou = (LinearLayout) mView.findViewById(R.id.ll_yishou);
		ll_thingprice.setVisibility(View.GONE);
		ll_yishou.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect outRect = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		widthReal = dm.widthPixels;
		heightReal = dm.heightPixels;
		height = dm.heightPixels - outRect.top;
		width = height * dm.widthPixels / dm.heightPixels;
		// Loading is delayed 400 ms, so it starts after the view has been returned and shown.
		mLoadHandler.postDelayed(mLoadRunnable, 400);
	}

	/**
	 * The runnable reads the static node, so it loads whichever node was stored last when the
	 * delay ends.
	 */
	Handler mLoadHandler = new Handler();
	Runnable mLoadRunnable = new Runnable() {
		@Override
		public void run() {
			initData(thingNode.getId());
		}
	};

	/** 界面UI数据初始化 */
	private void initData(int tid) {
		// A user not yet known is sent as id 0. The type is queued before the request so the
		// matching reply can take it off the head of the queue.
		httpType = 1;
		long uesrid = 0;
		if (userNode != null) {
			uesrid = userNode.getId();
		}
		httpTypes.add(httpType);
		HttpManager.getInstance().requestGet(Constants.getThingInfoApi(tid, uesrid),
				"", this);
	}

	/**
	 * Keeps the soft keyboard hidden for this window; context must already be set, which initView
	 * does before calling it.
	 */
	public void hideSystemKeyBoard() {
		context.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** 请求结果 处理 */
	@Override
	public void onRequestEnd(String buf) {
		// poll gives null on an empty queue, and unboxing that into the int field throws, so every
		// reply needs an entry queued earlier.
		httpType = httpTypes.poll();
		if (httpType == 1) {
			// A null parse result ends here with a toast and the spinner hidden; the pager is
			// never built.
			thingNode = ParseJson.parseThingNode(buf);
			if (thingNode == null) {
				ToastUtil.makeText(getContext(), "失败!");
				progressview.setVisibility(View.GONE);
			} else {// material
				// Material and title are kept only when neither null nor the literal text "null";
				// otherwise the earlier values, "" at first, remain.
				if (thingNode.getMaterial() != null
						&& !("null").equals(thingNode.getMaterial())) {
					material = thingNode.getMaterial();
				}
				if (thingNode.getTitle() != null
						&& !("null").equals(thingNode.getTitle())) {
					materialTitle = thingNode.getTitle();
				}
				setTextView(R.id.txt_title, thingNode.getTitle());
				TextView bacAipha = (TextView) mView.findViewById(R.id.vv_line);
				bacAipha.getBackground().setAlpha(180);
				llbottomxqview = (RelativeLayout) mView.findViewById(R.id.xqview);
				emptyview = mView.findViewById(R.id.emptyview);
				llbottomxqview.setVisibility(View.VISIBLE);
				// The count badge shows only for a count above zero: 3 shows "3", while 0 hides
				// it.
				if (thingNode.getCommentnum() > 0) {
					mPcommentCount.setVisibility(View.VISIBLE);
					mPcommentCount.setText("" + thingNode.getCommentnum());
				} else {
					mPcommentCount.setVisibility(View.GONE);
				}
				// The counter digits, slash and current-step number use the bundled font; the
				// counter starts at "1" of the step total.
				AssetManager mgr = context.getAssets(); // 得到AssetManager
				Typeface tf = Typeface.createFromAsset(mgr,
						"fonts/SierraEF-BoldItalic.otf"); // 根据路径得到Typeface
				((TextView) mView.findViewById(R.id.txt_postion)).setTypeface(tf);
				((TextView) mView.findViewById(R.id.txt_xiexian)).setTypeface(tf);
				((TextView) mView.findViewById(R.id.txt_postionstart))
						.setTypeface(tf);
				((TextView) mView.findViewById(R.id.txt_postionstart)).setText("1");
				if (thingNode.getTstepNodes() != null) {
					((TextView) mView.findViewById(R.id.txt_postion)).setText(String
							.format("%d", thingNode.getTstepNodes().size()));
				}
				// Suitflag 0 hides the cart button, price and sold block; any other value shows
				// them.
				if (thingNode.getSuitflag() == 0) {
					iv_shopcar.setVisibility(View.GONE);
					ll_thingprice.setVisibility(View.GONE);
					ll_yishou.setVisibility(View.GONE);
				} else {
					iv_shopcar.setVisibility(View.VISIBLE);
					ll_thingprice.setVisibility(View.VISIBLE);
					ll_yishou.setVisibility(View.VISIBLE);
					// With a discount above zero, the struck-through field shows the list price
					// and the second field shows the discount, e.g. 59.9 and 39 give "¥59.90"
					// crossed out and "¥39.00". Otherwise the struck field is hidden and the
					// second field shows the list price.
					if (thingNode.getDiscount() > 0.00) {
						((TextView) mView.findViewById(R.id.tv_discountqian))
								.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						((TextView) mView.findViewById(R.id.tv_discountqian))
								.setText("¥" + String.format("%.2f", thingNode.getPrice()));
						((TextView) mView.findViewById(R.id.tv_discounthou))
								.setText("¥"
										+ String.format("%.2f", thingNode.getDiscount()));
					} else {
						((TextView) mView.findViewById(R.id.tv_discountqian))
								.setVisibility(View.GONE);
						((TextView) mView.findViewById(R.id.tv_discounthou))
								.setText("¥" + String.format("%.2f", thingNode.getPrice()));
					}
					// The sold figure combines base sale and sales; the parentheses make the two
					// combine before the empty-string prefix turns the result into text.
					tv_yishou.setText(""
							+ (thingNode.getBaseSale() + thingNode.getSales()));
				}
				map = (Map) SWApplication.getInstance().PeekActivityIntent("label");
				if (map != null) {
					// Label keys come from the node's comma-separated label text, and one label
					// view is inflated per key. Only keys present in the map change the title and
					// icon values set on it.
					String[] labels = thingNode.getLabel().split(",");
					if (labels != null) {
						String titleLabel = "";
						String Labelicon = "";
						for (String str : labels) {
							View labelv = LayoutInflater.from(context).inflate(
									R.layout.label_view, null);
							if (map.containsKey(str)) {
								titleLabel = map.get(str).getLabel();
								Labelicon = map.get(str).getIcon();
							}
							AsyncImageLoader
									.getInstance()
									.displayImageShow(
											Constants.getPhotoUrl(Labelicon),
											(ImageView) labelv
													.findViewById(R.id.img_label));
							((TextView) labelv.findViewById(R.id.txt_label))
									.setText(titleLabel);
							((LinearLayout) mView.findViewById(R.id.labelview))
									.addView(labelv);
						}
					}
				}
				// Each step becomes one pager item holding its photo, size, description, info
				// nodes and video, with the step node as tag. AddItem also receives principle,
				// origin and tip.
				ViewPagerLayout viewPagerLayout = (ViewPagerLayout) mView
						.findViewById(R.id.picview);
				List<ViewPagerItem> itemList = new LinkedList<ViewPagerItem>();
				List<TstepNode> nodes = thingNode.getTstepNodes();
				if (nodes != null) {
					for (TstepNode tstepNode : nodes) {
						ViewPagerItem item = new ViewPagerLayout(context).new ViewPagerItem();
						item.strImgSrc = tstepNode.getPhoto();
						item.depict = tstepNode.getDepict();
						item.strImgSrcHeight = tstepNode.getHeight();
						item.strImgSrcWidth = tstepNode.getWidth();
						item.tstepInfoNodes = tstepNode.getTstepInfoNodes();
						item.playUrl = tstepNode.getVideo();
						item.Tag = tstepNode;
						itemList.add(item);
						// Any step whose info list is non-empty turns on the flicker effect for
						// the whole page.
						if (tstepNode.getTstepInfoNodes().size() > 0) {// 0
																		// 吹气泡效果
																		// >0
							isHaveBreathing = true;
						}
					}
					viewPagerLayout.AddItem(itemList, thingNode.getPrinciple(),
							thingNode.getOrigin(), thingNode.getTip(), context);
					viewPagerLayout.SetOnViewPageChangeListener(this);
					// The top spacer takes 70% of the screen height and the bottom panel 30%; with
					// integer math, 1920 px gives 1344 and 576.
					LayoutParams params = (LayoutParams) emptyview.getLayoutParams();
					params.height = ((heightReal * 7) / 10);
					emptyview.setLayoutParams(params);
					LayoutParams params1 = (LayoutParams) llbottomxqview
							.getLayoutParams();
					params1.height = ((heightReal * 3) / 10);
					llbottomxqview.setLayoutParams(params1);
					// Called directly so the first page's label and counter state is set before
					// any swipe.
					OnViewPageChange(0);
					// Set before the reading-count request so its response goes to the branch that
					// only parses it.
					httpType = 5;
					long uesrid = 0;
					if (userNode != null) {
						uesrid = userNode.getId();
					}
					httpTypes.add(httpType);
					HttpManager.getInstance().requestGet(
							Constants.getReadingApi(tid, uesrid), "", this);
					// mRunnable hides the spinner and saves the source activity name 300 ms later.
					mHandler.postDelayed(mRunnable, 300);
				} else {
					ToastUtil.makeText(getContext(), "步骤为空!");
					progressview.setVisibility(View.GONE);
				}
			}
		} else if (httpType == 2) {// 收藏
			// Success raises the local collect count and marks the node collected. It also
			// switches the popup icon to its pressed image and asks the three list fragments to
			// redraw so their cells match.
			if (ParseJson.parseReqSuccess(buf)) {
				ToastUtil.makeText(getContext(), "收藏成功！");
				selThingNode.setCollect(selThingNode.getCollect() + 1);
				selThingNode.setIsCollect(1);
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.collectdetailpre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				collect.setCompoundDrawables(drawable, null, null, null);
				HomeFragment.getFragment().refreshThingsView();
				CollectFragment.refreshThingsView();
				SearchLabelListFragment.refreshThingsView();
			} else {
				ToastUtil.makeText(getContext(), "收藏失败！");
			}
			progressview.setVisibility(View.GONE);
		} else if (httpType == 3) { // 赞
			// Same pattern as collect, applied to the praise count, flag and icon.
			if (ParseJson.parseReqSuccess(buf)) {
				int praise = selThingNode.getPraise() + 1;
				selThingNode.setPraise(praise);
				ToastUtil.makeText(getContext(), "点赞成功！");
				selThingNode.setIsPraise(1);
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.praisedetailpre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				zan.setCompoundDrawables(drawable, null, null, null);
				HomeFragment.getFragment().refreshThingsView();
				CollectFragment.refreshThingsView();
				SearchLabelListFragment.refreshThingsView();
			} else {
				ToastUtil.makeText(getContext(), "点赞失败！");
			}
			progressview.setVisibility(View.GONE);
		} else if (httpType == 5) { // 增加阅读量
			// The reading-count result is parsed and ignored.
			ParseJson.parseReqSuccess(buf);
		} else if (httpType == 6) { // 购物车
			if (ParseJson.parseReqSuccess(buf)) {
				// The flying-photo animation plays only when the current step's video is the empty
				// string; otherwise the cart button and paging are unlocked at once.
				if (("").equals(videopostionurl)) {
					iv_shopcarpic = new ImageView(getContext());
					iv_shopcarpic.setScaleType(ScaleType.FIT_XY);
					AsyncImageLoader.getInstance().displayImage(
							Constants.getPhotoUrl(picpostionurl), iv_shopcarpic);
					// The photo is added over the whole activity, centred, as a square of screen
					// width minus 20. Its params are read back as FrameLayout params so gravity
					// can be set.
					getContext().addContentView(iv_shopcarpic,
							new android.widget.LinearLayout.LayoutParams(
									widthReal - 20, widthReal - 20));
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_shopcarpic
							.getLayoutParams();
					params.gravity = Gravity.CENTER;
					iv_shopcarpic.setLayoutParams(params);
					int W = getContext().getWindowManager().getDefaultDisplay()
							.getWidth();
					int H = getContext().getWindowManager().getDefaultDisplay()
							.getHeight();
					// Start is the screen centre and end is the cart icon's window position, so
					// endX and endY are the distance to travel; e.g. width 1080 and icon x 960
					// give endX 420.
					int[] start_location = new int[2];
					start_location[0] = W / 2;
					start_location[1] = H / 2;
					int[] end_location = new int[2];
					iv_shopcar.getLocationInWindow(end_location);
					int endX = end_location[0] - start_location[0];
					int endY = end_location[1] - start_location[1];
					// Keyframe times are fractions of 1500 ms. Alpha rises from 0 to 1 by 0.2 (300
					// ms), holds until 0.9 (1350 ms) and falls to 0 at the end.
					float time = 1500.0f;
					Keyframe akf0 = Keyframe.ofFloat(0.0f, 0.0f);
					Keyframe akf1 = Keyframe.ofFloat(300.0f / time, 1.0f);
					Keyframe akf2 = Keyframe.ofFloat(1350.0f / time, 1.0f);
					Keyframe akf3 = Keyframe.ofFloat(1.0f, 0.0f);
					// Scale stays 1 until 160 ms, shrinks to 0.366 at 730 ms and to 0.05 at 1500
					// ms, on both axes together.
					Keyframe skf0 = Keyframe.ofFloat(0.0f, 1.0f);
					Keyframe skf1 = Keyframe.ofFloat(160.0f / time, 1.0f);
					Keyframe skf2 = Keyframe.ofFloat(730.0f / time, 0.366f);

					Keyframe skf3 = Keyframe.ofFloat(1.0f, 0.05f);
					PropertyValuesHolder pvhApa = PropertyValuesHolder.ofKeyframe(
							"alpha", akf0, akf1, akf2, akf3);
					ObjectAnimator apaRotation = ObjectAnimator.ofPropertyValuesHolder(
							iv_shopcarpic, pvhApa);
					PropertyValuesHolder pvhScale = PropertyValuesHolder
							.ofKeyframe("scaleX", skf0, skf1, skf2, skf3);
					ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(
							iv_shopcarpic, pvhScale);
					PropertyValuesHolder pvhScaleY = PropertyValuesHolder
							.ofKeyframe("scaleY", skf0, skf1, skf2, skf3);
					ObjectAnimator scaleAnimY = ObjectAnimator
							.ofPropertyValuesHolder(iv_shopcarpic, pvhScaleY);
					AnimatorSet animSet = new AnimatorSet();
					animSet.playTogether(apaRotation, scaleAnim, scaleAnimY);
					animSet.setDuration(1500);
					AnimationSet animationSet = new AnimationSet(true);
					// Rotation starts after 500 ms and turns from 359 to 0 degrees about the
					// centre every 1000 ms, repeating without end. The translation runs from 160
					// ms to 1500 ms, so the photo arrives as it fades out.
					RotateAnimation rotateAnimation = new RotateAnimation(359.0f, 0.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(1000);
					rotateAnimation.setStartOffset(500);
					rotateAnimation.setRepeatCount(AnimationSet.INFINITE);
					animationSet.addAnimation(rotateAnimation);

					TranslateAnimation translateAnimation = new TranslateAnimation(
							0.0f, endX + 10, 0.0f, endY);
					translateAnimation.setDuration(1340);
					translateAnimation.setStartOffset(160);
					translateAnimation.setRepeatCount(0);
					animationSet.addAnimation(translateAnimation);
					iv_shopcarpic.startAnimation(animationSet);
					animSet.start();
					// The cart button and paging, locked when the request was sent, unlock when
					// the 1500 ms animation ends.
					mUnlockCartHandler.postDelayed(mUnlockCartRunnable, 1500);
				} else {
					iv_shopcar.setEnabled(true);
					ViewPagerLayout.isMove = true;
				}
				ToastUtil.makeText(getContext(), "成功加入购物车！");
				SWMainActivity.getInstance().getShopCarNumber();
			} else {
				ViewPagerLayout.isMove = true;
				iv_shopcar.setEnabled(true);
				ToastUtil.makeText(getContext(), "失败！");
			}
			progressview.setVisibility(View.GONE);
		}
	}

	/**
	 * Undoes the lock set by the cart click.
	 */
	Handler mUnlockCartHandler = new Handler();
	Runnable mUnlockCartRunnable = new Runnable() {
		@Override
		public void run() {
			iv_shopcar.setEnabled(true);
			ViewPagerLayout.isMove = true;
		}
	};

	@Override
	public void onRequestFailed() {
		// Takes the failed request's type off the queue so later replies keep matching their
		// requests.
		httpType = httpTypes.poll();
		// This runs for any failed request, whatever httpType is. It always unlocks the cart
		// button and paging; a failed detail request also hides the progress view.
		iv_shopcar.setEnabled(true);
		ViewPagerLayout.isMove = true;
		if (httpType == 1) {
			progressview.setVisibility(View.GONE);
		}
	}

	private void setTextView(int ids, String txt) {
		((TextView) mView.findViewById(ids)).setText(txt);
	}

	/**
	 * Message code and flag for the click lock. Each accepted click sets isClick and unlockHandler
	 * clears it 1000 ms later, so clicks within that second are ignored.
	 */
	public final int UNLOCK_CLICK = 1000;
	public boolean isClick = false; // true 时暂时屏蔽点击

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			// As in the detail request, a user not known yet (no visitor answer so far) goes out as 0.
			UserNode user = SWApplication.getInstance().getUserNode();
			long uid = user != null ? user.getId() : 0;
			switch (v.getId()) {
			case R.id.btnsetting:
				onBackPressed();
				break;
			case R.id.btnmaterial:
				// The material screen gets tid as a string extra.
				Intent intent = new Intent(getContext(), MaterialActivity.class);
				intent.putExtra("tid", "" + tid);
				getContext().startActivity(intent);
				break;
			case R.id.tx_origin:// 跳转网址
				intent = new Intent(getContext(), WebViewActivity.class);
				String url = thingNode.getOrigin();
				intent.putExtra("title", "蒸汽车间");
				intent.putExtra("url", url);
				context.startActivity(intent);
				break;
			case R.id.zansharecollect:
				PopupMenu();// 弹出menu
				break;
			case R.id.comment:
				// The comment screens read the id and the node from static fields set just before
				// the start.
				CommentActivity.oid = tid;
				intent = new Intent(getContext(), CommentActivity.class);
				if (thingNode != null) {
					WriteCommentActivity.thingNode = thingNode;
				}
				getContext().startActivity(intent);
				break;
			case R.id.iv_shopcar:
				// tid is 0 until a getView overload runs, and the cart click does nothing before
				// that.
				if (tid != 0) {
					iv_shopcar.setEnabled(false);
					ViewPagerLayout.isMove = false;
					httpType = 6;
					httpTypes.add(httpType);
					HttpManager.getInstance().requestGet(
							Constants.getJiaShopCarApi(
									tid,
									uid), "正在加入", this);
				}
				break;
			case R.id.share:
				// The share text is the node's WeChat description, or the general one when that is
				// the empty string. The link is built from the node id and user id.
				showShare("陪孩子玩的一万种方法", "".equals(thingNode.getWxdepict()) ? thingNode
						.getDepict() : thingNode.getWxdepict(),
						Constants.shareDetailstep(thingNode.getId(),
								uid),
						Constants.getPhotoUrl(thingNode.getPhoto()));
				break;
			case R.id.collect:
				// An already collected node (flag 1) sends no request, and the popup stays as it
				// is.
				if (selThingNode.getIsCollect() != 1) {
					httpType = 2;
					httpTypes.add(httpType);
					HttpManager.getInstance().requestGet(
							Constants.collectSaveApi(
									tid,
									uid), "正在收藏...", this);
				}
				break;
			case R.id.zan:
				// Praise is sent only when the flag is not 1, with 0 as its middle argument.
				if (selThingNode.getIsPraise() != 1) {
					httpType = 3;
					httpTypes.add(httpType);
					HttpManager.getInstance().requestGet(
							Constants.praiseSaveApi(
									tid,
									0,
									uid), "正在点赞...", this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Indices below 4 are raised by one before closing, so position 2 closes at 3 while 5 stays 5.
	 * It also shows the main bottom bar again and returns a landscape screen to portrait.
	 */
	public void onBackPressed() {
		int selPos = position;
		if (position < 4) {
			selPos = selPos +1;
		}
		mZoomTutorial.closeZoomAnim(selPos);
		SWMainActivity.getInstance().hideBottom(false);
		DetailActivityView.isShow = false;
		if (context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private PopupWindow popupMenu;

	/**
	 * The popup is built once and reused. Its icons reflect the static node's collect and praise
	 * flags at first opening; later changes come from the replies.
	 */
	private void PopupMenu() {
		if (popupMenu == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.amenu_pop, null);
			TextView share = (TextView) mView.findViewById(R.id.share);
			collect = (TextView) mView.findViewById(R.id.collect);
			zan = (TextView) mView.findViewById(R.id.zan);
			share.setOnClickListener(this);
			collect.setOnClickListener(this);
			zan.setOnClickListener(this);
			Drawable drawable;
			if (thingNode.getIsCollect() == 0) {
				drawable = context.getResources().getDrawable(
						R.drawable.collectdetailnor);
			} else {
				drawable = context.getResources().getDrawable(
						R.drawable.collectdetailpre);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			collect.setCompoundDrawables(drawable, null, null, null);
			if (thingNode.getIsPraise() == 0) {
				drawable = context.getResources().getDrawable(
						R.drawable.praisedetailnor);
			} else {
				drawable = context.getResources().getDrawable(
						R.drawable.praisedetailpre);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			zan.setCompoundDrawables(drawable, null, null, null);
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The popup is sized at 7/24 of the screen width and 9/40 of its height, e.g. 315x432
			// on 1080x1920.
			popupMenu = new PopupWindow(mView,
					(manager.getDefaultDisplay().getWidth() * 7) / 24,
					(manager.getDefaultDisplay().getHeight() * 9) / 40, true);
			popupMenu.setAnimationStyle(R.style.popwin_mater_anim_style);
		}
		// A background drawable set together with focusable and outside-touchable lets a touch
		// outside close the popup.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();
		// The popup is placed with its bottom edge on the button's top by subtracting the popup
		// height from the button's screen y.
		int[] location = new int[2];
		mView.findViewById(R.id.zansharecollect).getLocationOnScreen(location);
		popupMenu.showAtLocation((View) mView.findViewById(R.id.zansharecollect),
				Gravity.NO_GRAVITY, location[0], location[1]
						- popupMenu.getHeight()); // 显示在按钮上方
	}

	public void showShare(String title, String customText, String url,
			String imageUrl) {

		// Uses silent dialog mode with SSO off; the callback toasts the result and records
		// successful shares.
		final OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// 设置分享标题
		oks.setTitle(title);
		// 分享网络链接
		oks.setTitleUrl(url);
		oks.setText(customText);
		// 设置显示的图片
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setSite("蒸汽车间");
		oks.setSiteUrl("");
		oks.setVenueName("蒸汽车间");
		oks.setVenueDescription("");
		oks.setShareFromQQAuthSupport(false);
		oks.setCallback(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.makeText(getContext(), "操作失败！");
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				ToastUtil.makeText(getContext(), "操作成功！");
				// Platform code sent to the share record: Wechat gives 2, WechatMoments 1 and any
				// other platform 3.
				int type = 1;
				if ("Wechat".equals(plat.getName())) {
					type = 2;
				} else if ("WechatMoments".equals(plat.getName())) {
					type = 1;
				} else {
					type = 3;
				}
				UserNode user = SWApplication.getInstance().getUserNode();
				// Queued like any other request so the response queue stays aligned.
				httpType = 330;
				httpTypes.add(httpType);
				HttpManager.getInstance().requestGet(
						Constants.getShareApi(tid, user != null ? user.getId() : 0, type), "", DetailActivityView.this);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		oks.show(context);
	}

	@Override
	public void OnViewPageChange(int postionon) {
		// Page 0 shows labels and title and hides the step text. Other pages do the reverse and
		// stop any playing video, showing the play cover again.
		if (postionon == 0) {// 列表
			mView.findViewById(R.id.ll_depict).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_labelview).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_titlelabel).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.ll_depict).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_labelview).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_titlelabel).setVisibility(View.GONE);
			if (ViewPagerLayout.videoView != null) {
				ViewPagerLayout.videoView.stopPlayback();
				ViewPagerLayout.videoview.setVisibility(View.GONE);
				ViewPagerLayout.fl_playbuju.setVisibility(View.VISIBLE);
			}
		}
		// Pages within the step list update the current photo and video, the counter, the
		// description and the menu icons; e.g. page 2 of 5 steps shows "3" of "5".
		if (thingNode != null && postionon < thingNode.getTstepNodes().size()) {
			if (thingNode != null) {
				picpostionurl = thingNode.getTstepNodes().get(postionon)
						.getPhoto();
				videopostionurl = thingNode.getTstepNodes().get(postionon)
						.getVideo();
			}
			llbottomxqview.setVisibility(View.VISIBLE);
			tx_origin.setVisibility(View.GONE);
			((TextView) mView.findViewById(R.id.txt_postion)).setText(String
					.format("%d", thingNode.getTstepNodes().size()));
			((TextView) mView.findViewById(R.id.txt_postionstart)).setText(""
					+ (postionon + 1));
			setTextView(R.id.tx_depict, thingNode.getTstepNodes()
					.get(postionon).getDepict());
			// Menu color 0 selects the white icon set, and any other value the dark set.
			if (thingNode.getTmenucolor() == 0) {
				((ImageView) mView.findViewById(R.id.btnsetting))
						.setImageResource(R.drawable.detailwhite);
				((ImageView) mView.findViewById(R.id.btnmaterial))
						.setImageResource(R.drawable.cailiaowhite);
			} else {
				((ImageView) mView.findViewById(R.id.btnsetting))
						.setImageResource(R.drawable.detailchi);
				((ImageView) mView.findViewById(R.id.btnmaterial))
						.setImageResource(R.drawable.cailiao);
			}
			if (isHaveBreathing) {// 判断是否添加气泡
				if (ToastUtil.animation != null) {
					if (ToastUtil.shanImage != null) {
						ToastUtil.setFlickerAnimation(getContext(),
								ToastUtil.shanImage);
					}
				}
			}
		} else if (postionon == thingNode.getTstepNodes().size()) {
			// A page index equal to the step count, one past the last step, hides the bottom panel
			// and forces the dark icons.
			llbottomxqview.setVisibility(View.GONE);
			((ImageView) mView.findViewById(R.id.btnsetting))
					.setImageResource(R.drawable.detailchi);
			((ImageView) mView.findViewById(R.id.btnmaterial))
					.setImageResource(R.drawable.cailiao);
		}
	}

	@Override
	public void OnViewPageChange() {
		// Called when paging past the end; it only shows a toast.
		ToastUtil.makeText(getContext(), "已到最后一页!");
	}

	@Override
	public void OnViewPageFullChange(int postion) {
		// Page-full state 0 hides the top and bottom bars; any other value shows them.
		if (postion == 0) {
			topview.setVisibility(View.GONE);
			ll_bottombuju.setVisibility(View.GONE);
		} else {
			topview.setVisibility(View.VISIBLE);
			ll_bottombuju.setVisibility(View.VISIBLE);
		}
	}

	public String material = "";
	public String materialTitle = "";

	Handler mHandler = new Handler();
	/**
	 * Ends the load: hides the spinner and saves the source name under "framenttype" in the
	 * private "activityframent" preferences, with commit writing it before returning.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			progressview.setVisibility(View.GONE);
			if (context != null) {
				SharedPreferences sp = context.getSharedPreferences(
						"activityframent", Context.MODE_PRIVATE);
				if (sp != null) {
					Editor edit = sp.edit();
					edit.putString("framenttype", mactivity);
					edit.commit();
				}
			}	
		}
	};
/**
 * Clears the click lock when the delayed UNLOCK_CLICK message arrives; other messages are ignored.
 */
public Handler unlockHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {//解锁点击事件
				isClick = false;
			}
		};
	};
}
