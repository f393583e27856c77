/*
 * Shows the shopping-cart rows and lets the user change quantities, select rows, delete a row
 * through the activity and open an item's detail screen. getView binds each recycled row and
 * attaches its listeners. The minus and plus taps change the shown count at once and send a save
 * request through HttpManager, with this adapter as the callback. Each request's node and
 * direction are queued, then popped in onRequestEnd or onRequestFailed, where the node's number is
 * moved by one and the list is redrawn. Selection changes write the node's flag and ask
 * ShopCarActivity to update the select-all state and the total.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.activity.DetailActivityViewActivity;
import cc.steam.sw.activity.ShopCarActivity;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShopCarAdapter extends BaseAdapter implements HttpCallBack {
	/**
	 * Rows shown by the list. AddInfos swaps in the caller's list, and RemoveAll leaves this field
	 * null, which getCount reports as 0.
	 */
	public List<ShopCarNode> mList = new ArrayList<ShopCarNode>();
	public List<ShopCarNode> mSureOrderList = new ArrayList<ShopCarNode>();
	Context mParent;
	ShopCarActivity mactivity;
	/**
	 * Last node a tap acted on; onRequestEnd overwrites it with the node taken from the queue.
	 */
	private ShopCarNode selNode = null;
	float fTotalPrice = 0;
	private boolean isAdd=false;
	/** Rows and directions of the quantity saves in flight, oldest first: HttpManager's one thread answers in order. */
	private LinkedList<ShopCarNode> selNodes = new LinkedList<ShopCarNode>();
	/**
	 * Runs alongside selNodes: the entry at the same place in each queue belongs to the same
	 * request, so both are always added and polled together.
	 */
	private LinkedList<Boolean> isAdds = new LinkedList<Boolean>();
	/**
	 * Fixed width given to each row's right area, while the left area fills the parent.
	 */
	private int mRightWidth = 0;

	public ShopCarAdapter(Context context, ShopCarActivity activity,int mRightWidth) {
		mParent = context;
		mactivity = activity;
		this.mRightWidth = mRightWidth;
	}

	public Context getContext() {
		return this.mParent;
	}

	@Override
	public int getCount() {
		return (null == this.mList) ? 0 : this.mList.size();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the caller must call
	 * notifyDataSetChanged or refush to redraw.
	 */
	public void AddInfos(List<ShopCarNode> listNodes) {
		this.mList = listNodes;
	}

	public void RemoveAll() {
		this.mList.clear();
		this.mList = null;
	}

	@Override
	public ShopCarNode getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// kept in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mParent).inflate(
					R.layout.adapter_shopcaritem, null);

			holder = new ViewHolder();
			holder.item_left = convertView.findViewById(R.id.item_left);
			holder.item_right = convertView.findViewById(R.id.item_right);
			holder.cfindimage = (ImageView) convertView
					.findViewById(R.id.cfindimage);

			holder.paycountjian = (ImageView) convertView
					.findViewById(R.id.paycountjian);

			holder.paycountjia = (ImageView) convertView
					.findViewById(R.id.paycountjia);

			holder.cfindtitle = (TextView) convertView
					.findViewById(R.id.cfindtitle);
			holder.tv_shopmiaoshu = (TextView) convertView
					.findViewById(R.id.tv_shopmiaoshu);
			holder.tv_shoppricestart = (TextView) convertView
					.findViewById(R.id.tv_shoppricestart);
			holder.tv_shoppricesend = (TextView) convertView
					.findViewById(R.id.tv_shoppricesend);
			holder.paycounttext = (TextView) convertView
					.findViewById(R.id.paycounttext);

			holder.cb_choose = (CheckBox) convertView
					.findViewById(R.id.cb_choose);
			holder.rl_choose = (RelativeLayout) convertView
					.findViewById(R.id.rl_choose);
			holder.ll_detailsbuju = (LinearLayout) convertView
					.findViewById(R.id.ll_detailsbuju);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is bound again on each call, because a recycled view still shows the
		// previous row's values.
		final ShopCarNode node = getItem(position);

		AsyncImageLoader.getInstance().displayImage(
				Constants.getPhotoUrlSuo(node.getPhoto()), holder.cfindimage);

		holder.cfindtitle.setText(node.getTitle());
		holder.tv_shopmiaoshu.setText(node.getMaterial());
		holder.paycounttext.setText(node.getNumber() + "");

		// A positive discount shows the original price struck through and the discount as the
		// price, e.g. price 100 and discount 80 give "¥100.00" struck out and "¥80.00"; otherwise
		// only the price shows.
		if (node.getDiscount() > 0) {
			holder.tv_shoppricestart.setVisibility(View.VISIBLE);
			holder.tv_shoppricestart.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_shoppricestart.setText("¥"
					+ String.format("%.2f", node.getPrice()));

			holder.tv_shoppricesend.setText("¥"
					+ String.format("%.2f", node.getDiscount()));
		} else {
			holder.tv_shoppricestart.setVisibility(View.GONE);
			holder.tv_shoppricesend.setText("¥"
					+ String.format("%.2f", node.getPrice()));
		}

		// The tag is set before the checked state below, so a listener still attached from the
		// view's previous row sees the new id, fails its position check and writes nothing.
		holder.cb_choose.setTag(node.getId());

		clickItem(holder, node.isFalg());
		
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		// Remembers the row's node and leaves the confirmation and removal to the activity,
		// passing the id and the list position.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selNode = node;
				mactivity.dialog(selNode.getId(),position);
			}
		});
		
		final ViewHolder selholder = holder;
		selholder.ll_detailsbuju.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mactivity, DetailActivityViewActivity.class);
				intent.putExtra("shopcar", "ShopCarActivity");
				intent.putExtra("detailid", node.getTid() + "");
				mactivity.startActivity(intent);
			}
		});
		selholder.paycountjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count from the text rather than the node, so quick repeated taps build
				// on each other, e.g. shown 2 and two plus taps send 3 then 4.
				int iCount = Integer.parseInt(selholder.paycounttext.getText()
						.toString().trim());
				// At 1 the minus tap does nothing, and no request is sent.
				if (iCount != 1) {
					--iCount;
					if (iCount <= 0) {
						iCount = 1;
					}
					selholder.paycounttext.setText(iCount + "");
					selNode = node;
					
					// onRequestEnd reads isAdd and selNode to decide the direction, so both are
					// queued with the request.
					isAdd=false;
					UserNode userNode = SWApplication.getInstance().getUserNode();
					selNodes.add(selNode);
					isAdds.add(isAdd);
					HttpManager.getInstance().requestGet(Constants.numberSaveApi(selNode.getTid(), userNode.getId(), iCount), "",ShopCarAdapter.this);
				}
			}
		});

		selholder.paycountjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int iCount = Integer.parseInt(selholder.paycounttext.getText()
						.toString().trim());
				++iCount;
				// Caps the count at 99999; at the cap the request is still sent with 99999.
				if (iCount > 99999) {
					iCount = 99999;
				}
				selholder.paycounttext.setText(iCount + "");
				selNode = node;
				
				isAdd=true;
				UserNode userNode = SWApplication.getInstance().getUserNode();
				selNodes.add(selNode);
				isAdds.add(isAdd);
				HttpManager.getInstance().requestGet(Constants.numberSaveApi(selNode.getTid(), userNode.getId(), iCount), "",ShopCarAdapter.this);
			}
		});

		selholder.rl_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the checkbox and the node's flag; setChecked also runs the checked
				// listener below, which writes the same flag and calls the activity again.
				if (selholder.cb_choose.isChecked()) {

					selholder.cb_choose.setChecked(false);
					getItem(position).setFalg(false);
				} else {
					selholder.cb_choose.setChecked(true);
					getItem(position).setFalg(true);
				}

				mactivity.ischickall();
				mactivity.getShowMoney();

			}
		});
		selholder.cb_choose
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Acts only when the box's tag still matches this position's node, so a
						// recycled view does not change another row's flag.
						if ((Integer) buttonView.getTag() == getItem(position)
								.getId()) {
							getItem(position).setFalg(isChecked);
							mactivity.ischickall();
							mactivity.getShowMoney();
						}
					}
				});

		return convertView;
	}

	/**
	 * Sets only the checkbox; the flag change and total come from the checked listener.
	 */
	public void clickItem(ViewHolder viewHolder, boolean checked) {
		viewHolder.cb_choose.setChecked(checked);// 根据存储的选择状态赋值
	}

	/**
	 * Selects or clears every row: sets each node's flag, redraws so the checkboxes follow, then
	 * the activity recomputes the total.
	 */
	public void clickItem(boolean checked) {
		for(ShopCarNode node:mList){
			node.setFalg(checked);
		}
		notifyDataSetChanged();
		mactivity.getShowMoney();
	}

	/**
	 * Redraws the rows and has the activity recompute the total, e.g. after it changes the list.
	 */
	public void refush() {
		notifyDataSetChanged();
		mactivity.getShowMoney();
	}

	class ViewHolder {
		/**
		 * 左布局
		 */
		View item_left;
		/**
		 * 右布局
		 */
		View item_right;
		
		ImageView cfindimage;

		ImageView paycountjian;

		ImageView paycountjia;

		TextView cfindtitle;
		TextView tv_shopmiaoshu;
		TextView tv_shoppricestart;
		TextView tv_shoppricesend;
		TextView paycounttext;

		CheckBox cb_choose;
		RelativeLayout rl_choose;
		LinearLayout ll_detailsbuju;

	}

	@Override
	public void onRequestEnd(String buf) {
		// Takes the oldest queued pair, which matches this response because requests are queued in
		// the order they were sent.
		selNode = selNodes.poll();
		isAdd = isAdds.poll();
		// On success, the node moves by one in the direction of the tap that sent this request,
		// not to the value sent. For example, 2 with plus becomes 3. The main screen's cart count
		// is then refreshed. On failure the rows are redrawn from the nodes, so the count shown
		// goes back to the saved one.
		if (ParseJson.parseReqSuccess(buf)) {
			int scount=0;
			if(isAdd){
				scount=selNode.getNumber()+1;
			}else{
				scount=selNode.getNumber()-1;
			}
			selNode.setNumber(scount);
			notifyDataSetChanged();
			mactivity.getShowMoney();
			SWMainActivity.getInstance().getShopCarNumber();
		} else {
			notifyDataSetChanged();
			ToastUtil.makeText(mParent, "操作失败！");
		}
	}

	@Override
	public void onRequestFailed() {
		// A failure still pops its pair so the queues stay aligned with later responses; the
		// redraw puts the saved count back in the row.
		selNode = selNodes.poll();
		isAdd = isAdds.poll();
		notifyDataSetChanged();
		ToastUtil.makeText(mParent, "操作失败！");
	}

}
