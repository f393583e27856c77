/*
 * Binds a list of CommentNode entries to rows of the comment_item layout, showing avatar, display
 * name, date, praise and reply counts, comment text and an optional grid of pictures. Tapping a
 * row or its reply count puts the node into the static SubCommentActivity.commentNode and starts
 * that activity. Tapping the praise icon of a comment not yet praised stores the node in
 * selCommentNode and sends a GET request with this adapter as the callback. onRequestEnd then
 * raises that node's count, marks it praised and redraws the list. The context field is taken from
 * the parent in getView, so it is null until a row has been bound.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.activity.SubCommentActivity;
import cc.steam.sw.node.CommentNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.DateKit;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

import java.util.List;

public class CommentAdapter extends BaseAdapter implements HttpCallBack {
	/**
	 * Held by reference, not copied, so addCommentNodes also grows the caller's list.
	 */
	private List<CommentNode> commentNodes = null;
	/**
	 * Set by the praise click and read in onRequestEnd to update that node; a later praise tap
	 * replaces it.
	 */
	private CommentNode selCommentNode = null;
	/**
	 * Refreshed from the parent on every getView and used by the click handlers and both request
	 * callbacks.
	 */
	private Context context = null;
	public CommentAdapter(List<CommentNode> commentNodes) {
		super();
		this.commentNodes = commentNodes;
	}
	public Context getContext(){
		return context;
	}
	public List<CommentNode> getCommentNodes() {
		return commentNodes;
	}

	public void setCommentNodes(List<CommentNode> nodes) {
		this.commentNodes = nodes;
	}

	/**
	 * With no list held, the given list itself becomes the backing list; otherwise its items are
	 * appended. Neither branch notifies the view.
	 */
	public void addCommentNodes(List<CommentNode> nodes) {
		if(commentNodes == null){
			commentNodes = nodes;
		}else{
			commentNodes.addAll(nodes);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return commentNodes==null ? 0 : commentNodes.size();
	}

	@Override
	public CommentNode getItem(int position) {
		return commentNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		context = parent.getContext();
		// A new row is inflated on every call and convertView is ignored, so the holder is always
		// fresh and the grid keeps the layout's default visibility when there are no pictures.
		convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
		ViewHolder holder=new ViewHolder();
		holder.headpic = (ImageView) convertView.findViewById(R.id.headpic);
		holder.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
		holder.txt_cdeate = (TextView) convertView.findViewById(R.id.txt_cdeate);
		holder.txt_praisenum = (TextView) convertView.findViewById(R.id.txt_praisenum);
		holder.txt_commentnum = (TextView) convertView.findViewById(R.id.txt_commentnum);
		holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
		holder.gv_viewpic = (GridView) convertView.findViewById(R.id.comment_gridviews);
		holder.iv_zanpic = (ImageView)convertView.findViewById(R.id.iv_zanpic);
		convertView.setTag(holder);
		// holder1 is the same object as holder, read back from the tag.
		ViewHolder holder1=(ViewHolder)convertView.getTag();
		final CommentNode commentNode = getItem(position);
		
		// 显示商品评论图片
		if(!"".equals(commentNode.getPicture())){
			holder1.gv_viewpic.setVisibility(View.VISIBLE);
			// The picture field is a comma-separated list. Each entry is mapped twice, through
			// getPhotoUrlSuo for the cells shown in the grid and through getPhotoUrl for the array
			// given to the image viewer, index for index; for example "a,b" gives two shown URLs
			// and two viewer URLs.
			String[] picurlStrings = commentNode.getPicture().split(",");
			String[] picurlStringsyuan = commentNode.getPicture().split(",");
			for(int i = 0;i<picurlStrings.length;i++){
				picurlStrings[i] = Constants.getPhotoUrlSuo(picurlStrings[i]);
				picurlStringsyuan[i] = Constants.getPhotoUrl(picurlStringsyuan[i]);
			}
			GridViewGetPicAdapter picAdapter = new GridViewGetPicAdapter(picurlStrings, picurlStringsyuan);
			holder1.gv_viewpic.setAdapter(picAdapter);
		}
		AsyncImageLoader.getInstance().displayHeadImage(Constants.getPhotoUrlSuo(commentNode.getUhead()), holder1.headpic);
		String nickname;
		// The display name falls back from nname to Utility.getAccount of the mobile number, and a
		// result of "0" is replaced by the guest label.
		if(TextUtils.isEmpty(commentNode.getNname())){
			nickname = Utility.getAccount(commentNode.getMobile());
		}else{
			nickname = commentNode.getNname();
		}
		if("0".equals(nickname)){
			nickname = "游客";
		}
		holder1.txt_nickname.setText(nickname);
		holder1.txt_cdeate.setText(DateKit.displayFormat(commentNode.getCdate()));
		// Both counts are strings; onRequestEnd parses the praise count as an int.
		holder1.txt_praisenum.setText(commentNode.getPcount());
		holder1.txt_commentnum.setText(commentNode.getCcount());
		holder1.txt_comment.setText(commentNode.getComment());
		
		// Only 0 shows the unpraised icon; any other value shows the praised one.
		if(commentNode.getIsPraise()==0){	// 0:未点赞
			holder1.iv_zanpic.setImageResource(R.drawable.zan_nor);
		}else{								// 1：已点赞
			holder1.iv_zanpic.setImageResource(R.drawable.zan_pre);
		}
		
		holder1.iv_zanpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点赞
				if(commentNode.getIsPraise()!=1){
					// Only a comment whose isPraise is not 1 sends a request, made with the
					// comment id, 1 and the current user's id; the node is kept so the callback
					// knows which count to raise.
					selCommentNode = commentNode;
					UserNode userNode = SWApplication.getInstance().getUserNode();
					HttpManager.getInstance().requestGet(Constants.praiseSaveApi(selCommentNode.getId(), 1, userNode.getId()), "正在请求...", CommentAdapter.this);
				}
			}
		});
		
		holder1.txt_commentnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到详情评论页面
				SubCommentActivity.commentNode = commentNode;
				
				// The node travels through a static field rather than the intent, so it must be
				// set before startActivity.
				Intent intent = new Intent(context,SubCommentActivity.class);
				context.startActivity(intent);
			}
		});
		
		//点击条目事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到详情评论页面
				SubCommentActivity.commentNode = commentNode;
				
				Intent intent = new Intent(context,SubCommentActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	//评论item视图绑定类
	class ViewHolder{
		ImageView headpic;
		TextView txt_nickname;
		TextView txt_cdeate;
		TextView txt_praisenum;
		TextView txt_commentnum;
		TextView txt_comment;
		GridView gv_viewpic;
		ImageView iv_zanpic;
	}
	
	@Override
	public void onRequestEnd(String buf) {
		// Success is judged from the response body by ParseJson.parseReqSuccess; any other body,
		// like a failed request in onRequestFailed, only shows the failure toast and leaves the
		// node as it was.
		if(ParseJson.parseReqSuccess(buf)){		// 点赞成功
			ToastUtil.makeText(context, "操作成功！");
			try {
				// Example: a count of "4" parses to 4, is pre-incremented to 5 and stored as "5";
				// the node is then marked praised and notifyDataSetChanged rebinds the rows so
				// icon and count change. A non-numeric count throws before either setter runs, so
				// the node stays unpraised.
				int pcount = Integer.valueOf(selCommentNode.getPcount());
				selCommentNode.setPcount(String.format("%d", ++pcount));
				selCommentNode.setIsPraise(1);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.makeText(context, "操作失败！");
		}
		
	}
	@Override
	public void onRequestFailed() {
		ToastUtil.makeText(context, "操作失败！");
	}

}
