/*
 * Builds a swipeable gallery: a root RelativeLayout holds an inner ViewPager and a dot strip along
 * its bottom edge. AddItem turns each item into a page (a scaled image with price tags, or an
 * embedded video player) and adds one final text page that shows either tips or principle. The
 * outer methods find the pager again through a clock-derived view id and forward calls to it. Page
 * selection updates the dots and miTopIndex and notifies OnViewPageChangeListener, and a
 * timer-driven handler can advance pages on its own. The player views, the full-screen state and
 * the swipe lock isMove live in static fields, so every instance shares them.
 */
package cc.steam.sw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cc.steam.sw.R;
import cc.steam.sw.activity.DetailActivityView;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.WebViewActivity;
import cc.steam.sw.node.TstepTagInfosNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 演化ViewPager 类
 */
public class ViewPagerLayout extends LinearLayout
{
	/*
	 * 通用组件参数
	 */
	int miRelativeLayoutID = 6000;
	/**
	 * The three ids start at fixed values, but both constructors replace them with clock-derived
	 * values; the pager and the dot strip are found again only through these ids.
	 */
	int miViewPagerID = 6001;
	int miVmain = 6002;
	public static int currentPost = 0;
	
	/* 当前最顶层图片的序号 */
	int miTopIndex = 0;

	/* 点击事件监听器 */
	OnViewPageClickListener mOnViewPageClickListener;
	/**
	 * Receives the selected index, a no-argument call when the user drags on the last page, and
	 * orientation changes made by the full-screen button.
	 */
	OnViewPageChangeListener mOnViewPageChangeListener;

	/**
	 * Root container that InitItem adds: the pager fills it and the dot strip overlays its bottom.
	 */
	RelativeLayout mRvMain;
	RelativeLayout mRvMain2;
	int miDefaultResID = 0;
	/**
	 * Static, so it is shared by every instance. viewFullChange sets it false in landscape, and
	 * both touch methods of the pager then refuse swipes.
	 */
	public static boolean isMove=true;
	/**
	 * Text for the trailing page. A non-empty principle selects the principle page, otherwise tips
	 * is shown. A non-empty origin shows the source link and is passed as the url extra to
	 * WebViewActivity.
	 */
	String principle="";// 原理
	String origin="";// 来源
	String tips="";// 小窍门
	/**
	 * Reassigned for each image page while AddItems runs, so afterwards it holds the last image
	 * page built.
	 */
	View view1;
	private View rl_viewbuju;
	private ImageView iv_firstpic;
	TextView txt_origintwo;
	/**
	 * Context passed to AddItem and null before that call. viewFullChange casts it to Activity,
	 * and the source link starts activities with it.
	 */
	private Context context;
	public ImageView iv_play;
	private View adView;
	/**
	 * These static player views are filled by viewInfo from the most recently built video page;
	 * each later call overwrites them.
	 */
	public static View contrView;
	public static View videoview;
	public static View progressview;
	public static VideoView videoView;
	private TextView totaltime;
	private TextView currenttime;
	/**
	 * Static, like the other player views; the progress handler and the seek listener read it.
	 */
	private static SeekBar skbProgress;
	/** The progress timer of the last seek listener: a new listener cancels the one it replaces. */
	private static Timer progressTimer;
	public static View fl_playbuju;// 容器
	public static ImageView btn_play;//播放暂停按钮
	private ImageView btn_full;//全屏大小
	private TagImageView tagImageView;
	PowerManager powerManager = null;
	/**
	 * playUrl of the last item that has one; the play icon and the popup's confirm button both
	 * play it.
	 */
	String mstrplayUrl="";
	/**
	 * URL last handed to setVideoPath; playUrl compares against it to avoid restarting a video
	 * that is already playing.
	 */
	private String currentPlayUrl = "";
	
	/* 切换控制栏的显示状态 */
	private Handler handleContr = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(contrView.getVisibility()==View.VISIBLE){
				contrView.setVisibility(View.INVISIBLE);
			}else{
				contrView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Ids come from the current milliseconds modulo 1,000,000, e.g. a clock of 123456789 ms gives
	 * 456789, 456790 and 456791. They must be set before InitItem, which assigns them to the new
	 * views.
	 */
	public ViewPagerLayout(Context context)
	{
		super(context);
		miRelativeLayoutID = (int)(System.currentTimeMillis() % 1000000);
		miViewPagerID = miRelativeLayoutID + 1;
		miVmain = miViewPagerID+1;
		InitItem();
	}

	public ViewPagerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		miRelativeLayoutID = (int)(System.currentTimeMillis() % 1000000);
		miViewPagerID = miRelativeLayoutID + 1;
		miVmain = miViewPagerID+1;
		InitItem();
	}

	/**
	 * Adds the pager first and the 35-pixel dot strip second; RelativeLayout draws children in the
	 * order they were added, so the strip is drawn over the pager's bottom edge.
	 */
	void InitItem()
	{
		mRvMain = new RelativeLayout(getContext());
		mRvMain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mRvMain.setId(miRelativeLayoutID);
		addView(mRvMain);
		int iWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int iHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(iWidth, iHeight);
		CustomViewPager viewPager = new CustomViewPager(getContext());
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		viewPager.setId(miViewPagerID);
		mRvMain.addView(viewPager);
		LinearLayout lvMain = new LinearLayout(getContext());
		lvMain.setId(miVmain);
		// Full width and 35 pixels tall; the bottom-alignment rule below places it at the foot of
		// mRvMain.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,35);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		lvMain.setGravity(Gravity.CENTER);
		
		lvMain.setHorizontalGravity(Gravity.CENTER);
		lvMain.setLayoutParams(layoutParams);
		mRvMain.addView(lvMain);
	}

	/** 图片页点击事件 */
	public void SetOnViewPageClickListener(OnViewPageClickListener Listener)
	{
		// Called for every click the pager handles, including player controls, with the clicked
		// view's tag.
		mOnViewPageClickListener = Listener;
	}

	public void SetOnViewPageChangeListener(OnViewPageChangeListener Listener)
	{
		mOnViewPageChangeListener = Listener;
	}

	/** 图片页添加数据 */
	public void AddItem(List<ViewPagerItem> ViewPagerList,String mstrprinciple,String mstrorigin,String msttips,Context ccontext)
	{
		// These fields must be stored before AddItems runs, because the trailing page and the
		// source link read tips and origin from them rather than from parameters.
		principle=mstrprinciple;
		origin=mstrorigin;
		tips=msttips;
		this.context=ccontext;
		((CustomViewPager) findViewById(miViewPagerID)).AddItems(ViewPagerList,principle);
	}

	/** 图片页设置当前页 */
	public void SetCurrentItem(int iCurrentItem)
	{
		((CustomViewPager) findViewById(miViewPagerID)).setCurrentItem(iCurrentItem);
		((CustomViewPager) findViewById(miViewPagerID)).SetSel(iCurrentItem);
	}

	/** 图片页获取当前页 */
	public int GetCurrentItem()
	{
		// Page indices include the trailing text page, so they run from 0 to the item count.
		return ((CustomViewPager) findViewById(miViewPagerID)).getCurrentItem();
	}

	/** 图片页设置圆点资源 */
	public void SetDotInfo(int iNormalResID, int iFocusResID)
	{
		((CustomViewPager) findViewById(miViewPagerID)).SetDotInfo(iNormalResID, iFocusResID);
	}

	/** 图片页设置自动切换时间毫秒数 */
	public void SetAutoChange(int iMilliSec)
	{
		((CustomViewPager) findViewById(miViewPagerID)).SetAutoChange(iMilliSec);
	}

	/** 设置默认资源ID */
	public void SetDefaultResID(int iResID)
	{
		miDefaultResID = iResID;
	}

	/** 获取视图数 */
	public int GetViewCount()
	{
		// Counts items only, one fewer than the adapter's pages, since the text page is excluded.
		return ((CustomViewPager) findViewById(miViewPagerID)).GetViewCount();
	}

	/** 显示下一页 */
	public void Next()
	{
		((CustomViewPager) findViewById(miViewPagerID)).Next();
	}

	/** 显示上一页 */
	public void Prev()
	{
		((CustomViewPager) findViewById(miViewPagerID)).Prev();
	}
	/**
	 * An inner class, so it reads and writes the outer fields directly: miTopIndex, the ids, the
	 * text fields and the shared player views.
	 */
	public class CustomViewPager extends ViewPager implements OnClickListener
	{

		/*
		 * ViewPager相关参数
		 */
		List<ViewPagerItem> mViewPagerList = new LinkedList<ViewPagerItem>();
		/**
		 * Adapter pages: one per item followed by the text page, so the size is items + 1.
		 * mDotViewList holds one dot per item and none for the text page.
		 */
		List<RelativeLayout> mViewPageViewList = new LinkedList<RelativeLayout>();
		List<ImageView> mDotViewList = new LinkedList<ImageView>();
		LinearLayout mDotViewPage;
		ViewPageChangeListener mViewPageChangeListener;
		/**
		 * Set only by the single-argument constructor, which is the one InitItem uses; AddItems
		 * inflates every page with it.
		 */
		Context mParent;

		/** 自动切换时间 */
		Timer mTimer;
		/**
		 * The timer and the task are replaced together by SetAutoChange.
		 */
		TimerTask mTask;
		/**
		 * Dot backgrounds are applied when AddItems creates the dots, so SetDotInfo has to run
		 * before AddItem for them to show.
		 */
		int miNormalRes, miSelectedRes;
		public PopupWindow mPopupIsUpYouXian;
		public CustomViewPager(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public CustomViewPager(Context context)
		{
			super(context);
			mParent = context;
		}

		/**
		 * miTopIndex is incremented before use. When it equals the dot count, the pager is first
		 * moved to page 0, and the next line then requests page miTopIndex. onPageSelected later
		 * overwrites miTopIndex with the page that was actually selected.
		 */
		public void Next()
		{
			ViewPagerLayout.this.miTopIndex++;
			if (ViewPagerLayout.this.miTopIndex == mDotViewList.size())
			{
				this.setCurrentItem(0);
			}
			this.setCurrentItem(ViewPagerLayout.this.miTopIndex);
		}

		// 切换前一页
		public void Prev()
		{
			// At index 0 it jumps to the last item's page (dot count - 1) without touching
			// miTopIndex; onPageSelected sets it once the page changes.
			if (ViewPagerLayout.this.miTopIndex == 0)
			{
				this.setCurrentItem(mDotViewList.size() - 1);
			}
			else
			{
				// The pre-decrement moves the index and the page together.
				this.setCurrentItem(--ViewPagerLayout.this.miTopIndex);
			}
		}

		public void SetSel(int iCurSel)
		{
			// Calls the page listener directly, so dots, miTopIndex and the outer listener update
			// even when setCurrentItem changed nothing. It needs the listener that AddItems
			// creates.
			mViewPageChangeListener.onPageSelected(iCurSel);
		}

		public void SetAutoChange(int iMilliSec)
		{
			// The old timer and task are cancelled first, so only one schedule is ever running.
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
			}
			if (mTask != null)
			{
				mTask.cancel();
				mTask = null;
			}
			// The task runs on the timer's thread and only posts a message; Next runs on
			// mHandler's thread, where view changes are allowed.
			mTask = new TimerTask()
			{

				@Override
				public void run()
				{
					mHandler.sendMessage(new Message());
				}
			};
			// Timer(true) uses a daemon thread. A delay of 0 fires at once, then every iMilliSec;
			// Timer throws IllegalArgumentException for a period of 0 or less.
			mTimer = new Timer(true);
			mTimer.schedule(mTask, 0, iMilliSec);
		}

		public int GetViewCount()
		{
			return mViewPagerList.size();
		}

		public void SetDotInfo(int iNormalResID, int iFocusResID)
		{
			miNormalRes = iNormalResID;
			miSelectedRes = iFocusResID;
		}

		/**
		 * Does nothing while there are no dots, i.e. before AddItems or when the item list is
		 * empty.
		 */
		Handler mHandler = new Handler()
		{
			// handleMessage为处理消息的方法
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (mDotViewList.size() != 0)
				{
					Next();
				}
			}
		};

		/**
		 * Rebuilds everything from scratch: it clears the lists, resets miTopIndex, builds one
		 * page per item plus the text page, and then installs a new adapter and a new page
		 * listener.
		 */
		public void AddItems(List<ViewPagerItem> ViewPagerList, String principle)
		{
			mViewPagerList.clear();
			mViewPagerList.addAll(ViewPagerList);
			mViewPageViewList.clear();
			miTopIndex = 0;
			// The first call looks up the dot strip under mRvMain by miVmain; later calls reuse it
			// and remove the old dots.
			if (mDotViewPage != null)
			{
				mDotViewPage.removeAllViews();
				mDotViewList.clear();
			}
			else
			{
				mDotViewPage = (LinearLayout) mRvMain.findViewById(miVmain);
			}
			// Both branches build the item pages in the same way; the only difference is the
			// trailing page, which shows tips here and principle in the else branch.
			if ("".equals(principle)) {
				// The loop runs items + 1 times, and the final pass (i == size) builds the text
				// page.
				for (int i = 0; i < ViewPagerList.size()+1; i++)
				{
					if (i < ViewPagerList.size())
					{
						ViewPagerItem item = ViewPagerList.get(i);
						RelativeLayout relatinelayout = new RelativeLayout(mParent);
						view1 = LayoutInflater.from(mParent).inflate(R.layout.fayestartbuju, null);
						ImageView imageView = (ImageView) view1.findViewById(R.id.iv_picfanye);
						rl_viewbuju = view1.findViewById(R.id.rl_viewbuju);
						iv_firstpic = (ImageView) view1.findViewById(R.id.iv_firstpic);
						float imgScaleX = 1;
						int imgHeight = 0, imgWidth = 0;
						// A positive DetailActivityView.width chooses that class's static screen
						// sizes; otherwise DetailActivityViewActivity's are used.
						if (DetailActivityView.width > 0)
						{
							imgHeight = DetailActivityView.height;
							imgWidth = DetailActivityView.widthReal;
							if(!"0".equals(item.strImgSrcWidth)){
								// Scale is screen width over source width, e.g. 720 / "1440" gives
								// 0.5. The value "0" keeps the scale at 1, and a non-numeric
								// string makes parseInt throw NumberFormatException.
								imgScaleX = DetailActivityView.width * 1.0f / Integer.parseInt(item.strImgSrcWidth);
							}
						}
						else
						{
							imgHeight = DetailActivityViewActivity.height;
							imgWidth = DetailActivityViewActivity.widthReal;
							if(!"0".equals(item.strImgSrcWidth)){
								imgScaleX = DetailActivityViewActivity.width * 1.0f / Integer.parseInt(item.strImgSrcWidth);
							}
						}
						// The cast requires iv_picfanye's parent in fayestartbuju to be a
						// LinearLayout.
						LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						params.height = imgHeight;
						params.width = imgWidth;
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// A video page paints the main image black, loads the poster into
						// iv_firstpic and wires the player through viewInfo. It also overwrites
						// mstrplayUrl, so the last video item wins.
						if(!"".equals(item.playUrl)){
							mstrplayUrl=item.playUrl;
							rl_viewbuju.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.blackbacground);
							AsyncImageLoader.getInstance().displayReflectedImage(Constants.getPhotoUrl(item.strImgSrc), iv_firstpic);
							viewInfo(view1);
						}else{
							rl_viewbuju.setVisibility(View.GONE);
							AsyncImageLoader.getInstance().displayReScaleImage(Constants.getPhotoUrl(item.strImgSrc), imageView, imgScaleX);
						}
						
						// This tag is the object that reaches OnViewPageClick when the image is
						// tapped.
						imageView.setTag(item.Tag);
						imageView.setOnClickListener(this);
						
						relatinelayout.addView(view1);
						mViewPageViewList.add(relatinelayout);
						
						// Each dot is a 20 by 20 pixel view that starts with the normal resource.
						ImageView dianImageView = new ImageView(mParent);
						dianImageView.setBackgroundResource(miNormalRes);
						dianImageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
						mDotViewPage.addView(dianImageView);
						mDotViewList.add(dianImageView);

						// Price tags appear only on image pages that have nodes. Placement in
						// pixels, with W = widthReal and lx·W = 360 on W = 720: 360 is not below
						// 15, and 360 + 172 does not exceed 720, so x = 345. At lx·W = 648, 648 +
						// 172 > 720 gives x = 466. Positions below 15 give x = 10.
						if (DetailActivityView.width > 0)
						{
							if ("".equals(item.playUrl) && item.tstepInfoNodes.size() > 0)
							{
								for (int j = 0; j < item.tstepInfoNodes.size(); j++)
								{
									TstepTagInfosNode mnode = item.tstepInfoNodes.get(j);// 标签
									tagImageView = (TagImageView) view1.findViewById(R.id.image_layout);
									float x = 0.0f;
									if (mnode.getLx() * DetailActivityView.widthReal < 15)
									{
										x = 10;
									}
									else if (mnode.getLx() * DetailActivityView.widthReal + 172 > DetailActivityView.widthReal)
									{
										x = mnode.getLx() * DetailActivityView.widthReal - 182;
									}
									else
									{
										x = mnode.getLx() * DetailActivityView.widthReal - 15;
									}
									// Vertical placement works the same way: with height 900 and
									// ly·height = 450, y = 363. Positions below 87 pin y to 167,
									// and positions within 157 of the bottom give height - 167.
									float y = 0.0f;
									if (mnode.getLy() * DetailActivityView.height < 87)
									{
										y = 167;
									}
									else if (mnode.getLy() * DetailActivityView.height + 157 > DetailActivityView.height)
									{
										y = DetailActivityView.height - 167;
									}
									else
									{
										y = mnode.getLy() * DetailActivityView.height - 87;
									}
									// The tag points left (0) when its centre, x + 86, lies in the
									// left half; e.g. x = 345 on a width of 720 gives 431, which
									// is not below 360, so isLeft stays 1.
									int isLeft = 1;
									if (x + 86 < DetailActivityView.widthReal / 2)
									{
										isLeft = 0;
									}
									// The price has 元 appended, and the tid travels with the tag.
									tagImageView.addTextTag(mnode.getLabel(), mnode.getPrice() + "元", x, y, isLeft, mnode
											.getTid());
								}
							}
						}
						else
						{
							// Same placement rules, measured against DetailActivityViewActivity's
							// sizes.
							if ("".equals(item.playUrl) && item.tstepInfoNodes.size() > 0)
							{
								for (int j = 0; j < item.tstepInfoNodes.size(); j++)
								{
									TstepTagInfosNode mnode = item.tstepInfoNodes.get(j);// 标签
									tagImageView = (TagImageView) view1.findViewById(R.id.image_layout);
									float x = 0.0f;
									if (mnode.getLx() * DetailActivityViewActivity.widthReal < 15)
									{
										x = 10;
									}
									else if (mnode.getLx() * DetailActivityViewActivity.widthReal + 172 > DetailActivityViewActivity.widthReal)
									{
										x = mnode.getLx() * DetailActivityViewActivity.widthReal - 182;
									}
									else
									{
										x = mnode.getLx() * DetailActivityViewActivity.widthReal - 15;
									}
									float y = 0.0f;
									if (mnode.getLy() * DetailActivityViewActivity.height < 87)
									{
										y = 167;
									}
									else if (mnode.getLy() * DetailActivityViewActivity.height + 157 > DetailActivityViewActivity.height)
									{
										y = DetailActivityViewActivity.height - 167;
									}
									else
									{
										y = mnode.getLy() * DetailActivityViewActivity.height - 87;
									}
									int isLeft = 1;
									if (x + 86 < DetailActivityViewActivity.widthReal / 2)
									{
										isLeft = 0;
									}
									tagImageView.addTextTag(mnode.getLabel(), mnode.getPrice() + "元", x, y, isLeft, mnode
											.getTid());
								}
							}
						}
					}
					else
					{// 最后一页显示小窍门
						RelativeLayout tvLayout = new RelativeLayout(mParent);
						// This local view1 shadows the field, so the field still refers to the
						// last image page.
						View view1 = LayoutInflater.from(mParent).inflate(R.layout.fayelastbuju, null);
					
						TextView txt_principle = (TextView) view1.findViewById(R.id.txt_principle);
						TextView tv_name = (TextView) view1.findViewById(R.id.tv_name);
						tv_name.setText("Tips:");
						txt_origintwo = (TextView) view1.findViewById(R.id.txt_origintwo);
						txt_principle.setText(tips);
						// setFlags replaces all paint flags with underline alone, which is why
						// anti-aliasing is turned back on right after.
						txt_principle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						txt_principle.getPaint().setAntiAlias(true);
						txt_principle.getPaint().setColor(Color.parseColor("#97988d"));
						if (!"".equals(origin))
						{
							txt_origintwo.setVisibility(View.VISIBLE);
							txt_origintwo.setText("来源");
							// A tap reaches onClick's txt_origintwo case, which opens origin.
							txt_origintwo.setOnClickListener(this);
						}
						else
						{
							txt_origintwo.setVisibility(View.GONE);
						}
						tvLayout.addView(view1);
						mViewPageViewList.add(tvLayout);
					}
				}
			
		    }else{
		    	// Page building matches the tips branch above; only the trailing page differs.
		    	for (int i = 0; i < ViewPagerList.size()+1; i++)
				{
		    		if (i < ViewPagerList.size())
					{
		    			ViewPagerItem item = ViewPagerList.get(i);
		    			RelativeLayout relatinelayout = new RelativeLayout(mParent);
		    			view1 = LayoutInflater.from(mParent).inflate(R.layout.fayestartbuju, null);
		    			ImageView imageView = (ImageView) view1.findViewById(R.id.iv_picfanye);
		    			rl_viewbuju = view1.findViewById(R.id.rl_viewbuju);
		    			iv_firstpic = (ImageView) view1.findViewById(R.id.iv_firstpic);
		    			float imgScaleX = 1;
		    			int imgHeight = 0, imgWidth = 0;
		    			if (DetailActivityView.width > 0)
		    			{
		    				imgHeight = DetailActivityView.height;
		    				imgWidth = DetailActivityView.widthReal;
		    				if(!"0".equals(item.strImgSrcWidth)){
		    					imgScaleX = DetailActivityView.width * 1.0f / Integer.parseInt(item.strImgSrcWidth);
		    				}
		    			}
		    			else
		    			{
		    				imgHeight = DetailActivityViewActivity.height;
		    				imgWidth = DetailActivityViewActivity.widthReal;
		    				if(!"0".equals(item.strImgSrcWidth)){
		    					imgScaleX = DetailActivityViewActivity.width * 1.0f / Integer.parseInt(item.strImgSrcWidth);
		    				}
		    			}
		    			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) imageView
		    					.getLayoutParams();
		    			params.height = imgHeight;
		    			params.width = imgWidth;
		    			imageView.setLayoutParams(params);
		    			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    			// Video pages are wired the same way as above, and the last one again
		    			// overwrites mstrplayUrl and the static player views.
		    			if(!"".equals(item.playUrl)){
		    				mstrplayUrl=item.playUrl;
		    				rl_viewbuju.setVisibility(View.VISIBLE);
		    				imageView.setImageResource(R.drawable.blackbacground);
		    				AsyncImageLoader.getInstance().displayReflectedImage(Constants.getPhotoUrl(item.strImgSrc), iv_firstpic);
		    				viewInfo(view1);
		    			}else{
		    				rl_viewbuju.setVisibility(View.GONE);
		    				AsyncImageLoader.getInstance().displayReScaleImage(Constants.getPhotoUrl(item.strImgSrc), imageView, imgScaleX);
		    			}
		    			
		    			imageView.setTag(item.Tag);
		    			imageView.setOnClickListener(this);
		    			
		    			relatinelayout.addView(view1);
		    			mViewPageViewList.add(relatinelayout);
		    			
		    			ImageView dianImageView = new ImageView(mParent);
		    			dianImageView.setBackgroundResource(miNormalRes);
		    			dianImageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
		    			mDotViewPage.addView(dianImageView);
		    			mDotViewList.add(dianImageView);
		    			
		    			// Tag placement matches the tips branch.
		    			if (DetailActivityView.width > 0)
		    			{
		    				if ("".equals(item.playUrl) && item.tstepInfoNodes.size() > 0)
		    				{
								for (int j = 0; j < item.tstepInfoNodes.size(); j++)
								{
									TstepTagInfosNode mnode = item.tstepInfoNodes.get(j);// 标签
									tagImageView = (TagImageView) view1.findViewById(R.id.image_layout);
									float x = 0.0f;
									if (mnode.getLx() * DetailActivityView.widthReal < 15)
									{
										x = 10;
									}
									else if (mnode.getLx() * DetailActivityView.widthReal + 172 > DetailActivityView.widthReal)
									{
										x = mnode.getLx() * DetailActivityView.widthReal - 182;
									}
									else
									{
										x = mnode.getLx() * DetailActivityView.widthReal - 15;
									}
									float y = 0.0f;
									if (mnode.getLy() * DetailActivityView.height < 87)
									{
										y = 167;
									}
									else if (mnode.getLy() * DetailActivityView.height + 157 > DetailActivityView.height)
									{
										y = DetailActivityView.height - 167;
									}
									else
									{
										y = mnode.getLy() * DetailActivityView.height - 87;
									}
									int isLeft = 1;
									if (x + 86 < DetailActivityView.widthReal / 2)
									{
										isLeft = 0;
									}
									tagImageView.addTextTag(mnode.getLabel(), mnode.getPrice() + "元", x, y, isLeft, mnode
											.getTid());
								}
								
		    				}
		    			}
		    			else
		    			{
		    				// The fallback sizes come from DetailActivityViewActivity.
		    				if ("".equals(item.playUrl) && item.tstepInfoNodes.size() > 0)
		    				{
		    					for (int j = 0; j < item.tstepInfoNodes.size(); j++)
		    					{
		    						TstepTagInfosNode mnode = item.tstepInfoNodes.get(j);// 标签
		    						tagImageView = (TagImageView) view1.findViewById(R.id.image_layout);
		    						float x = 0.0f;
		    						if (mnode.getLx() * DetailActivityViewActivity.widthReal < 15)
		    						{
		    							x = 10;
		    						}
		    						else if (mnode.getLx() * DetailActivityViewActivity.widthReal + 172 > DetailActivityViewActivity.widthReal)
		    						{
		    							x = mnode.getLx() * DetailActivityViewActivity.widthReal - 182;
		    						}
		    						else
		    						{
		    							x = mnode.getLx() * DetailActivityViewActivity.widthReal - 15;
		    						}
		    						float y = 0.0f;
		    						if (mnode.getLy() * DetailActivityViewActivity.height < 87)
		    						{
		    							y = 167;
		    						}
		    						else if (mnode.getLy() * DetailActivityViewActivity.height + 157 > DetailActivityViewActivity.height)
		    						{
		    							y = DetailActivityViewActivity.height - 167;
		    						}
		    						else
		    						{
		    							y = mnode.getLy() * DetailActivityViewActivity.height - 87;
		    						}
		    						int isLeft = 1;
		    						if (x + 86 < DetailActivityViewActivity.widthReal / 2)
		    						{
		    							isLeft = 0;
		    						}
		    						tagImageView.addTextTag(mnode.getLabel(), mnode.getPrice() + "元", x, y, isLeft, mnode
		    								.getTid());
		    					}
		    				}
		    			}
		    		}else{
		    			// Trailing page labelled 原理: and showing principle, with the same source
		    			// link rule as the tips page.
		    			RelativeLayout tvLayout = new RelativeLayout(mParent);
		    			View view1 = LayoutInflater.from(mParent).inflate(R.layout.fayelastbuju, null);
		    			
		    			TextView txt_principle = (TextView) view1.findViewById(R.id.txt_principle);
		    			TextView tv_name = (TextView) view1.findViewById(R.id.tv_name);
		    			tv_name.setText("原理:");
		    			txt_origintwo = (TextView) view1.findViewById(R.id.txt_origintwo);
		    			txt_principle.setText(principle);
		    			txt_principle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		    			txt_principle.getPaint().setAntiAlias(true);
		    			txt_principle.getPaint().setColor(Color.parseColor("#97988d"));
		    			if (!"".equals(origin))
		    			{
		    				txt_origintwo.setVisibility(View.VISIBLE);
		    				txt_origintwo.setText("来源");
		    				txt_origintwo.setOnClickListener(this);
		    			}
		    			else
		    			{
		    				txt_origintwo.setVisibility(View.GONE);
		    			}
		    			tvLayout.addView(view1);
		    			mViewPageViewList.add(tvLayout);
		    			
						}
		    	}
		    }

			// With zero or one item the strip is hidden; otherwise the first dot is highlighted to
			// match page 0.
			if (ViewPagerList.size() <= 1)
			{
				mDotViewPage.setVisibility(View.GONE);
			}
			else
			{
				mDotViewPage.setVisibility(View.VISIBLE);
				mDotViewList.get(0).setBackgroundResource(miSelectedRes);
			}

			// A fresh listener starts with oldPosition at 0, which matches the highlight on the
			// first dot just set.
			setAdapter(new ViewPageAdapter());
			mViewPageChangeListener = new ViewPageChangeListener();
			setOnPageChangeListener(mViewPageChangeListener);
		}
		
		/**
		 * Points the static player fields at this page's views, sizes the poster and player areas
		 * from dimensions, routes the control clicks to onClick and attaches a seek listener that
		 * starts its own progress timer.
		 */
		private void viewInfo(View view1){
			contrView=view1.findViewById(R.id.contrView);
			videoview=view1.findViewById(R.id.videoview);
			adView=view1.findViewById(R.id.adView);
			progressview = view1.findViewById(R.id.progressview);
			iv_play = (ImageView) view1.findViewById(R.id.iv_play);
			fl_playbuju=view1.findViewById(R.id.fl_playbuju);
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) fl_playbuju.getLayoutParams(); //取控件当前的布局参数 
			linearParams.height = (int) getResources().getDimension(R.dimen.demenvideoview);// 控件的高强制设成demenvideoview像素
			linearParams.bottomMargin= (int) getResources().getDimension(R.dimen.demenvideoviewbottom);// 控件的外边距
			fl_playbuju.setLayoutParams(linearParams);
			
			RelativeLayout.LayoutParams linearParams1 =(RelativeLayout.LayoutParams) videoview.getLayoutParams(); //取控件当前的布局参数 
			linearParams1.height = (int) getResources().getDimension(R.dimen.demenvideoview);// 控件的高强制设成demenvideoview像素
			linearParams1.bottomMargin= (int) getResources().getDimension(R.dimen.demenvideoviewbottom);// 控件的外边距
			videoview.setLayoutParams(linearParams1);
			btn_play=(ImageView) view1.findViewById(R.id.btn_play);
			btn_full=(ImageView) view1.findViewById(R.id.btn_full);
			totaltime=(TextView) view1.findViewById(R.id.totaltime);
			currenttime=(TextView) view1.findViewById(R.id.currenttime);
			btn_play.setOnClickListener(this);
			btn_full.setOnClickListener(this);
			adView.setOnClickListener(this);
			iv_play.setOnClickListener(this);
			videoView=(VideoView) view1.findViewById(R.id.videoView);
			videoView.setOnPreparedListener(new OnPrepared());
			videoView.setOnCompletionListener(new OnCompletion());
			videoView.setOnInfoListener(new OnInfo());
			// Creating the seek listener cancels the progress timer of the listener it replaces.
			skbProgress=(SeekBar) view1.findViewById(R.id.skbProgress);
			skbProgress.setOnSeekBarChangeListener(new OnSeekBarChange(videoView));
			
		}
		/**
		 * Same effect as SetDotInfo.
		 */
		public void SetDot(int iNormalRes, int iSelectedRes)
		{
			miNormalRes = iNormalRes;
			miSelectedRes = iSelectedRes;
		}

		/**
		 * With isMove false the event is reported as unhandled, so swipes do nothing while in
		 * landscape full screen.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if(isMove)
			{
				return super.onTouchEvent(event);
			}
			else
			{
				return false;
			}
		}

		/**
		 * Declining to intercept leaves touches with child views such as the player controls.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event)
		{
			if(isMove)
			{
				return super.onInterceptTouchEvent(event);
			}
			else
			{
				return false;
			}
		}

		@Override
		public void onClick(View v)
		{
			// The outer listener sees every click before the id switch, and controls without a tag
			// deliver null.
			if (mOnViewPageClickListener != null)
			{
				mOnViewPageClickListener.OnViewPageClick(v.getTag());
			}
			switch (v.getId()) {
			
			// With no network it shows a toast, on mobile data it asks first through the popup,
			// and on Wi-Fi it plays at once. Any current playback is stopped before the new URL is
			// loaded.
			case R.id.iv_play:
				if(!Utility.isNetworkConnected(getContext())){
					ToastUtil.makeText(getContext(), "您目前处于无网络状态!");
			    	}else{
			    		if(!Utility.isWifi(getContext())){
			    			initPopupMenuShuJu();
			    		}else{
			    			videoview.setVisibility(View.VISIBLE);//播放状态设为可见
			    			ViewPagerLayout.progressview.setVisibility(View.VISIBLE);
			    			fl_playbuju.setVisibility(View.GONE);
			    			// 播放原页面的视频
				    		if (!"".equals(mstrplayUrl))
				    		{
				    			if(videoView!=null){
				    				videoView.stopPlayback();
				    			}
				    			playUrl(Constants.getFileUrl(mstrplayUrl));//播放原页面的视频
				    		}
			    		}
			    	}
				break;
			// Opens origin in WebViewActivity with a fixed title, using the context passed to
			// AddItem.
			case R.id.txt_origintwo:
				Intent intent = new Intent(getContext(), WebViewActivity.class);
				intent.putExtra("title", "蒸汽车间");
				intent.putExtra("url", origin);
				context.startActivity(intent);
				break;
			case R.id.adView:
				handleContr.sendEmptyMessage(0);//切换控制栏的显示状态
				break;
			// The icon shows viewstop while paused and video02 while playing.
			case R.id.btn_play:
				if(videoView.isPlaying()){
					btn_play.setBackgroundResource(R.drawable.viewstop);
					videoView.pause();
				}else{
					btn_play.setBackgroundResource(R.drawable.video02);
					videoView.start();
				}
				break;
			case R.id.btn_full:
				viewFullChange();
				break;
			default:
				
				break;
		   }	
		}
		
		/**
		 * Any requested orientation other than landscape, including unspecified, switches to
		 * landscape. In landscape the player wraps its content with no bottom margin and swiping
		 * is locked; portrait restores the dimension sizes and unlocks it. context must be an
		 * Activity, or the cast throws.
		 */
		public void viewFullChange(){
			if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{// 切换为横屏
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (mOnViewPageChangeListener != null)
				{
					mOnViewPageChangeListener.OnViewPageFullChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				btn_full.setImageResource(R.drawable.videobac);
				if(videoview!=null){
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
					linearParams.height = LayoutParams.WRAP_CONTENT;// 控件的高度自适应
					linearParams.bottomMargin = 0;// 控件的外边距
					videoview.setLayoutParams(linearParams);
				}
				isMove=false;
			}
			else
			{// 切换为竖屏
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (mOnViewPageChangeListener != null)
				{
					mOnViewPageChangeListener.OnViewPageFullChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				btn_full.setImageResource(R.drawable.video04);
				if(videoview!=null){
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
					linearParams.height = (int) getResources().getDimension(R.dimen.demenvideoview);// 控件的高强制设成demenvideoview像素
					linearParams.bottomMargin = (int) getResources().getDimension(R.dimen.demenvideoviewbottom);// 控件的外边距
					videoview.setLayoutParams(linearParams);
				}
				isMove=true;
			}
		}
		/**
		 * Acts only when landscape was requested, then does the same as the portrait branch of
		 * viewFullChange; playback completion calls it.
		 */
		public void viewSmallChange(){
			if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (mOnViewPageChangeListener != null)
				{
					mOnViewPageChangeListener.OnViewPageFullChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				btn_full.setImageResource(R.drawable.video04);
				if(videoview!=null){
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
					linearParams.height = (int) getResources().getDimension(R.dimen.demenvideoview);// 控件的高强制设成demenvideoview像素
					linearParams.bottomMargin = (int) getResources().getDimension(R.dimen.demenvideoviewbottom);// 控件的外边距
					videoview.setLayoutParams(linearParams);
				}
				isMove=true;
			}
		}
		
		public void playUrl(String videoUrl)
		{
			try
			{
				// Skips an empty URL, and skips a URL that is already playing. The same URL while
				// paused or stopped is loaded again through setVideoPath.
				if (!"".equals(videoUrl)&&(!currentPlayUrl.equals(videoUrl) || !videoView.isPlaying()))
				{
					// This toggles the control bar rather than showing it, so its result depends
					// on its current state.
					handleContr.sendEmptyMessage(0);
					btn_play.setBackgroundResource(R.drawable.video02);
					currentPlayUrl = videoUrl;
					videoView.setVideoPath(videoUrl);
					videoView.start();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Full-screen focusable confirmation shown before playing on mobile data. The panel's
		 * background alpha of 150 out of 255 keeps it partly see-through.
		 */
		private void initPopupMenuShuJu()
		{
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.activity_viewdeowifi, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.updata);
			layout.getBackground().setAlpha(150);// 设置透明度
			v.findViewById(R.id.shaohougengxin).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mPopupIsUpYouXian.dismiss();
				}
			});

			// Confirm runs the same steps as the Wi-Fi branch of onClick and then closes the
			// popup.
			v.findViewById(R.id.lijigengxin).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					videoview.setVisibility(View.VISIBLE);//播放状态设为可见
	    			ViewPagerLayout.progressview.setVisibility(View.VISIBLE);
	    			fl_playbuju.setVisibility(View.GONE);
	    			// 播放原页面的视频
		    		if (!"".equals(mstrplayUrl))
		    		{
		    			if(videoView!=null){
		    				videoView.stopPlayback();
		    			}
		    			playUrl(Constants.getFileUrl(mstrplayUrl));//播放原页面的视频
		    		}
					
					mPopupIsUpYouXian.dismiss();
				}
			});

			// Sized to the full display, so it covers the whole screen.
			mPopupIsUpYouXian = new PopupWindow(v, getResources().getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels, true);
			// PopupWindow needs a background drawable for outside touches and back presses to
			// dismiss it.
			mPopupIsUpYouXian.setBackgroundDrawable(new BitmapDrawable());
			mPopupIsUpYouXian.setFocusable(true);
			mPopupIsUpYouXian.setOutsideTouchable(true);
			mPopupIsUpYouXian.update();
			mPopupIsUpYouXian.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		}
		
		/* 播放完成 */
		private class OnCompletion implements MediaPlayer.OnCompletionListener
		{
			/**
			 * Stops playback, brings back the poster layout and returns to portrait if landscape
			 * was requested.
			 */
			@Override
			public void onCompletion(MediaPlayer mediaplayer)
			{
				videoView.stopPlayback();
				videoview.setVisibility(View.GONE);
				fl_playbuju.setVisibility(View.VISIBLE);
				viewSmallChange();
			}
		}
		/* 缓冲状态 */
		private class OnInfo implements MediaPlayer.OnInfoListener{
			/**
			 * The spinner shows on buffering start, and any other info event hides it. Returning
			 * false leaves the event unhandled.
			 */
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					progressview.setVisibility(View.VISIBLE);//显示系统自带的进度条
				}else {
					progressview.setVisibility(View.GONE);//隐藏系统自带的进度条
				}
				return false;
			}
		}
		/* 当前拖动条监听事件 */
		private class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener{

			/**
			 * Shadows the static videoView and keeps the player this listener was made for.
			 */
			VideoView videoView;
			public OnSeekBarChange(VideoView videoView) {
				this.videoView=videoView;
				// Progress refreshes once per second on this timer's thread, and only while the
				// video is playing. The shared player fields now point at this page, so the timer
				// of the listener bound before it stops.
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				// Field initializers run before this constructor body, so mTimer and mTimerTask
				// already exist here.
				progressTimer = mTimer;
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			/**
			 * Target position in milliseconds, which onStopTrackingTouch seeks to.
			 */
			int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Runs for both drags and the timer's setProgress calls, since fromUser is not
				// checked. E.g. duration 200000 ms, progress 50 and max 100 give 100000.
				this.progress=videoView.getDuration()* progress / skbProgress.getMax();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				videoView.seekTo(progress);
			}
			/**
			 * Timer() uses a non-daemon thread.
			 */
			private Timer mTimer=new Timer();
			private TimerTask mTimerTask=new TimerTask(){
				@Override
				public void run() {
					// The timer thread only posts a message, and only while the video plays; the
					// handler updates the views.
					if (videoView.isPlaying()) {
						handleProgress.sendEmptyMessage(0);
					}		
				}
			};
			/**
			 * E.g. position 30000 and duration 120000 with max 100 give progress 25. The duration
			 * > 0 check skips the division before the length is known.
			 */
			private Handler handleProgress=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					int position=videoView.getCurrentPosition();
					int duration=videoView.getDuration();
					totaltime.setText("/"+getMusicTime(duration));
					currenttime.setText(getMusicTime(position));
					if (duration>0) {
						long pos=skbProgress.getMax()*position/duration;
						skbProgress.setProgress((int) pos);
					}
					// The buffer percentage (0 to 100) is set directly as the secondary progress.
					skbProgress.setSecondaryProgress(videoView.getBufferPercentage());
				}
			};
		}
		
		/**
		 * Formats milliseconds as mm:ss. E.g. 125400 gives 125 s, which is "02:05"; minutes are
		 * not wrapped, so 3725000 gives "62:05".
		 */
		private String getMusicTime(int duration){
			int s=duration/1000;
			int m=s/60;
			s=s%60;
			return String.format("%02d",m)+":"+String.format("%02d",s);
		}
		
		/* 准备播放 */
		private class OnPrepared implements MediaPlayer.OnPreparedListener
		{
			@Override
			public void onPrepared(MediaPlayer mediaplayer)
			{
				// Shows the spinner while starting playback; OnInfo hides it on the next info
				// event other than buffering start.
				progressview.setVisibility(View.VISIBLE);
				mediaplayer.start();// 开始播放
			}
		}

		/** 图片页适配器 */
		private class ViewPageAdapter extends PagerAdapter
		{
			@Override
			public int getCount()
			{
				// Items + 1, counting the text page.
				return mViewPageViewList == null ? 0 : mViewPageViewList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Pages are prebuilt views, and the view itself is returned as the key, matching
				// the identity check in isViewFromObject.
				container.addView(mViewPageViewList.get(position));
				return mViewPageViewList.get(position);
			}

			/**
			 * The page stays in mViewPageViewList, so instantiateItem later adds the same view
			 * back.
			 */
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Parcelable saveState()
			{
				// Nothing is saved, so the pager keeps no adapter state across restores.
				return null;
			}
		}

		/** 页面改变事件通知 */
		private class ViewPageChangeListener implements OnPageChangeListener
		{
			private int oldPosition = 0;

			/** 新的页面被选中时调用 */
			@Override
			public void onPageSelected(int position)
			{
				// The trailing text page has no dot.
				if (oldPosition < mDotViewList.size())
				{
					mDotViewList.get(oldPosition).setBackgroundResource(miNormalRes);
				}
				// The text page's position equals the dot count, so no dot lights there; e.g. with
				// 3 items, page 3 only resets the previous dot.
				if (position < mDotViewList.size())
				{
					mDotViewList.get(position).setBackgroundResource(miSelectedRes);
				}
				oldPosition = position;
				// Keeping miTopIndex in step means Next and Prev continue from the page the user
				// swiped to.
				miTopIndex = position;
				if (mOnViewPageChangeListener != null)
				{
					mOnViewPageChangeListener.OnViewPageChange(miTopIndex);
				}
			}

			/** 当滑动状态改变时调用 */
			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Settling and idle both clear the flag.
				if(state==ViewPager.SCROLL_STATE_DRAGGING){
					isScrolling=true;
				}else{
					isScrolling=false;
				}
			}

			/** 当当前页面被滑动时调用 */
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Fires the no-argument callback when a drag happens on the last page, the text
				// page; e.g. with 3 items, index 3. The flag is cleared after the first scroll
				// callback, so this happens at most once per drag.
				if (isScrolling)
				{
					if (position==(mViewPageViewList.size()-1))//最后一页
					{
						if(getCurrentItem()==(mViewPageViewList.size()-1)){
						if (mOnViewPageChangeListener!=null) {
							mOnViewPageChangeListener.OnViewPageChange();
						}
						}
					}
					isScrolling = false;

				}
			    
			}

		}
	}
	/**
	 * The index overload reports selection, the no-argument one reports a drag on the last page,
	 * and the orientation one carries an ActivityInfo orientation constant.
	 */
	public interface OnViewPageChangeListener
	{
		void OnViewPageChange(int index);
		void OnViewPageChange();
		void OnViewPageFullChange(int orientation);
		
	}

	/**
	 * Implemented by the host to react to page image taps; it receives ViewPagerItem.Tag.
	 */
	public interface OnViewPageClickListener
	{
		/** 图片单击时返回Tag */
		void OnViewPageClick(Object tag);
	}

	/**
	 * Non-static inner class, so instances need an enclosing ViewPagerLayout. strImgSrcWidth must
	 * be a numeric string ("0" means no scaling), an empty playUrl marks an image page, and image
	 * pages read tstepInfoNodes for price tags.
	 */
	public class ViewPagerItem
	{
		public String strImgSrc;
		public String strImgSrcWidth;
		public String strImgSrcHeight;
		public String depict;
		public Object Tag;
		public String playUrl;
		public List<TstepTagInfosNode> tstepInfoNodes;
	}


	/**
	 * Set true by onPageScrollStateChanged when a drag begins, and consumed by the next
	 * onPageScrolled call.
	 */
	private boolean isScrolling = false;
}
