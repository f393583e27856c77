/*
 * Backs a list of item cards: getView inflates a row once, caches its child views in a ViewHolder
 * kept on the row's tag, and refills them from the ThingNode at that position on every call.
 * Tapping a row's cart icon stores the tapped view and position in static fields of whichever
 * fragment was passed in, then calls that fragment's addShopCar with the item id and user id. A
 * shared isClick flag, cleared by a delayed Handler message, drops further taps for one second.
 * startAnim flies a cart image from a given view toward shopCartImage on a temporary overlay added
 * to the window's decor view and removed when the animation ends.
 */
package cc.steam.sw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.SearchLabelListFragment;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.widget.ScaleImageView;

import java.util.List;

/**
* 功能：物品列表页面适配器
*/
public class ThingAdapter extends BaseAdapter {
	/**
	 * Each constructor sets only one of these two fragments; whichever is non-null decides where
	 * cart taps are sent.
	 */
	public HomeFragment homeFragment;
	public SearchLabelListFragment labelListFragment;
	/**
	 * Null until set or added; getCount treats null as an empty list.
	 */
	List<ThingNode> thingNodes = null;
	Context mParent;
	/**
	 * Its position in the window is the end point of the fly animation in setAnim.
	 */
	private ImageView shopCartImage;
	private TextView shopCart;
	private final Activity mActivity;
	private ViewGroup anim_mask_layout;
	private ImageView buyImg;
	public ThingAdapter(final Activity tactivity, HomeFragment fragment,
			TextView tshopCart, ImageView tshopCartImage) {
		this.homeFragment = fragment;
		this.mActivity = tactivity;
		this.shopCart = tshopCart;
		this.shopCartImage = tshopCartImage;
	}
	public ThingAdapter(final Activity tactivity,
			SearchLabelListFragment fragment, TextView tshopCart,
			ImageView tshopCartImage, int key) {
		this.labelListFragment = fragment;
		this.mActivity = tactivity;
		this.shopCart = tshopCart;
		this.shopCartImage = tshopCartImage;
	}
	public List<ThingNode> getThingNodes() {
		return thingNodes;
	}
	public void setThingNodes(List<ThingNode> thingNodes) {
		this.thingNodes = thingNodes;
	}
	/**
	 * When no list is held yet, the given list object itself is adopted, so later calls addAll
	 * into that same caller-owned list.
	 */
	public void addThingNodes(List<ThingNode> thingNodes) {
		if (this.thingNodes == null) {
			this.thingNodes = thingNodes;
		} else {
			this.thingNodes.addAll(thingNodes);
		}
	}
	@Override
	public int getCount() {
		return thingNodes == null ? 0 : thingNodes.size();
	}
	@Override
	public ThingNode getItem(int position) {
		// Assumes thingNodes is non-null and position is below getCount.
		return thingNodes.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and the findViewById lookups happen only for new rows; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			holder.praiseicon = (ImageView) convertView
					.findViewById(R.id.praiseicon);
			holder.iv_collect = (ImageView) convertView
					.findViewById(R.id.iv_collect);
			holder.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
			holder.tv_collect = (TextView) convertView
					.findViewById(R.id.tv_collect);
			holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.depict = (TextView) convertView.findViewById(R.id.depict);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_shopcar = (ImageView) convertView.findViewById(R.id.iv_shopcar);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ThingNode thingNode = getItem(position);
		final int tid = thingNode.getId();
		// The item's size reaches the ScaleImageView before the image loads.
		holder.imageView.setImageWidth(thingNode.getWidth());
		holder.imageView.setImageHeight(thingNode.getHeight());
		holder.title.setText(thingNode.getTitle());
		holder.depict.setText(thingNode.getDepict());
		holder.praise.setText(String.format("%d", thingNode.getPraise()));
		holder.tv_collect.setText(String.format("%d", thingNode.getCollect()));
		holder.tv_read.setText(String.format("%d", thingNode.getReading()));
		// A suitflag of 1 shows the cart icon and any other value hides it; both branches are
		// needed because a recycled row may still show the previous item's state.
		if(thingNode.getSuitflag() == 1){
			holder.iv_shopcar.setVisibility(View.VISIBLE);
		}else{
			holder.iv_shopcar.setVisibility(View.GONE);
		}
		// Icons are reset to their normal images on every bind for the same recycling reason.
		holder.praiseicon.setImageResource(R.drawable.praise_nor);
		holder.iv_collect.setImageResource(R.drawable.collectnor);
		holder.iv_read.setImageResource(R.drawable.readnor);
		AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrl(thingNode.getPhoto()),
				holder.imageView);
		// The age is a comma-separated string and only its first part is shown with a plus, e.g.
		// "3,6" becomes "3+".
		if (!"".equals(thingNode.getAge())) {
			String[] ages = thingNode.getAge().split(",");
			holder.tv_age.setText(ages[0] + "+");
		} else {
			holder.tv_age.setText("");
		}
		//添加购物车
		holder.iv_shopcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isClick belongs to the adapter, so a tap on any row locks all rows until
				// UNLOCK_CLICK arrives one second later.
				if(isClick == false){
					isClick = true;
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				long uid;
				// A uid of 0 is sent when no user node is held.
				if (SWApplication.getInstance().getUserNode() != null) {
					uid = SWApplication.getInstance().getUserNode()
							.getId();
				} else {
					uid = 0L;
				}
				// HomeFragment wins when both fragments are set; the tapped view and position go
				// into that fragment class's static fields before addShopCar is called.
				if(homeFragment!=null){
					HomeFragment.view=v;
					HomeFragment.postion=position;
					homeFragment.addShopCar(tid, uid);
				}else if(labelListFragment!=null){
					SearchLabelListFragment.view=v;
					SearchLabelListFragment.postion=position;
					labelListFragment.addShopCar(tid, uid);
				}
			}
			}
		});
		return convertView;
	}
	/**
	 * v gives the start point in window coordinates; position is not used in the animation.
	 */
	public  void startAnim(View v, int position){
		int start_location[] = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
		// Each call makes a new ImageView and a new overlay layer, removed when the run ends.
		buyImg = new ImageView(mActivity);// buyImg是动画的图片
		buyImg.setImageResource(R.drawable.animshopcar);// 设置buyImg的图片
		setAnim(buyImg, start_location);
	}
	private void setAnim(final View v, int[] start_location) {
		// Each call adds a fresh overlay to the decor view and keeps only the newest one in this
		// field.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		shopCartImage.getLocationInWindow(end_location);// shopCartImage是那个购物车
		// Example with start (100, 800) and cart (600, 1200): endXb = 350 - 100 = 250 and endYb is
		// always -400, so the first phase rises 400 px while moving 250 px right.
		int endXb = ((end_location[0]+start_location[0])/2)-start_location[0];
		int endYb = start_location[1]-400 - start_location[1];
		// Same example: endX = 600 - 350 + 30 = 280 and endY = 1200 - 400 = 800; the translations
		// add up to 530 px right and 400 px down, landing 30 px right of the cart's left edge.
		int endX = end_location[0] - (end_location[0]+start_location[0])/2 + 30;
		int endY = end_location[1]-(start_location[1]-400); 
		// 动画
		TranslateAnimation translateAnimationX1 = new TranslateAnimation(0,endXb,0,0);
		translateAnimationX1.setInterpolator(new LinearInterpolator());
		translateAnimationX1.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX1.setDuration(180);
		// Fill-after keeps the image at its moved position instead of snapping back before
		// onAnimationEnd removes it.
		translateAnimationX1.setFillAfter(true);
		
		TranslateAnimation translateAnimationY1 = new TranslateAnimation(0,0,0,endYb);
		translateAnimationY1.setInterpolator(new AccelerateInterpolator());
		translateAnimationY1.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY1.setDuration(180);
		translateAnimationY1.setFillAfter(true);
		
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX,0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		// The second pair waits 180 ms so that it follows the first, 180 ms pair.
		translateAnimationX.setStartOffset(180);
		translateAnimationX.setDuration(500);
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setStartOffset(180);
		translateAnimationY.setDuration(500);
		translateAnimationY.setFillAfter(true);
		// Grouping the four moves lets one listener show the image at the start and remove the
		// overlay at the end.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translateAnimationY1);
		set.addAnimation(translateAnimationX1);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600+80);
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// v is the image added to the overlay in setAnim; it is the same view being
				// animated.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the image first keeps it from staying on screen where fill-after left it.
				v.setVisibility(View.GONE);
				// The overlay layer made for this run is taken off the decor view again.
				((ViewGroup) mActivity.getWindow().getDecorView()).removeView((View) v.getParent());
			}
		});
		
	}
	/**
	 * @Description: 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is a full-window, transparent LinearLayout added on top of the decor view's
		// existing children so the image can move across the whole screen.
		ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	/**
	 * @Description: 将View添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Window coordinates become left and top margins, so the image starts over the tapped view
		// inside the full-window overlay.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Holds a row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		ScaleImageView imageView;
		TextView title;
		TextView depict;
		TextView tv_age;
		TextView praise;
		TextView tv_collect;
		TextView tv_read;
		public ImageView iv_shopcar;
		public ImageView praiseicon;
		public ImageView iv_read;
		public ImageView iv_collect;
	}
	public boolean isClick = false;
	public final int UNLOCK_CLICK = 1000;
	/**
	 * Built without a Looper argument, this Handler binds to the looper of the thread that
	 * constructs the adapter, which is where the unlock message is handled.
	 */
	public Handler unlockHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UNLOCK_CLICK){
				isClick = false;
			}
		}
	};
}
