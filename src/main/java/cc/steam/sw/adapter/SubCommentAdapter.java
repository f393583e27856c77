/*
 * Shows the replies under a comment as rows with an avatar, a name line, a formatted date and the
 * text. A reply to another user reads as "name回复target". Empty nicknames fall back to an account
 * built from a mobile number, and "0" is shown as 游客. Tapping a row writes static fields on
 * SubCommentActivity. The author of the row gets the popup from showPop, and anyone else gets
 * reply targets set and showText called.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.SubCommentActivity;
import cc.steam.sw.node.CommentNode;
import cc.steam.sw.node.UserNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.DateKit;
import cc.steam.sw.utils.Utility;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter {
	/**
	 * Kept by reference; addCommentNodes appends into it unless none is held yet.
	 */
	private List<CommentNode> commentNodes = null;
	/**
	 * Stays null until the first row is inflated, so getContext returns null before then.
	 */
	private Context context = null;
	private UserNode userNode;
	SubCommentActivity mactivity;
	String nickname="";

	public Context getContext() {
		return context;
	}

	public SubCommentAdapter(List<CommentNode> commentNodes, UserNode userNode, SubCommentActivity activity) {
		this.commentNodes = commentNodes;
		this.userNode = userNode;
		this.mactivity = activity;
	}

	public List<CommentNode> getCommentNodes() {
		return commentNodes;
	}

	public void setCommentNodes(List<CommentNode> commentNodes) {
		this.commentNodes = commentNodes;
	}

	public void addCommentNodes(List<CommentNode> nodes) {
		if (this.commentNodes == null) {
			this.commentNodes = nodes;
		} else {
			this.commentNodes.addAll(nodes);
		}
	}

	public void RemoveAll() {
		commentNodes.clear();
	}

	@Override
	public int getCount() {
		return (null == this.commentNodes) ? 0 : this.commentNodes.size();
	}

	@Override
	public CommentNode getItem(int position) {

		return this.commentNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final CommentNode commentNode;
		if (null == convertView) {
			// The context comes from the parent list at first inflation, since the constructor
			// gets none.
			context = parent.getContext();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subcomment_item, null);
			holder = new ViewHolder();
			holder.headpic = (ImageView) convertView.findViewById(R.id.headpic);
			holder.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.txt_cdeate = (TextView) convertView.findViewById(R.id.txt_cdeate);
			holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
			convertView.setTag(holder);
		}

		// Read from the tag in both cases, including just after a new holder is stored.
		holder = (ViewHolder) convertView.getTag();
		commentNode = getItem(position);
		AsyncImageLoader.getInstance().displayHeadImage(
				Constants.getPhotoUrlSuo(commentNode.getUhead()), holder.headpic);

		// A positive tuid marks a reply to another user. The writer's fallback then uses
		// getUmobile, while a plain comment falls back to getMobile. Only the writer's name is
		// mapped to 游客, not the target's.
		if (commentNode.getTuid() > 0) {
			nickname = TextUtils.isEmpty(commentNode.getNname())?Utility.getAccount(commentNode.getUmobile()):commentNode.getNname();
			String tunickname = TextUtils.isEmpty(commentNode.getTunickname())?
					Utility.getAccount(commentNode.getTumobile()):commentNode.getTunickname();
					if("0".equals(nickname)){
						nickname = "游客";
					}
				holder.txt_nickname.setText(nickname+"回复"+tunickname);
				} else {
					nickname = TextUtils.isEmpty(commentNode.getNname())?Utility.getAccount(commentNode.getMobile()):commentNode.getNname();
					if("0".equals(nickname)){
						nickname = "游客";
					}
					holder.txt_nickname.setText(nickname);
				}
		// the field is overwritten by every row drawn, so keep this row's name for the click
		final String rowNickname = nickname;
		holder.txt_cdeate.setText(DateKit.displayFormat(commentNode.getCdate()));
		holder.txt_comment.setText(commentNode.getComment());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The signed-in user's own comment opens the popup; currentId and tieziId are set
				// first so the activity knows which comment it acts on.
				if (userNode.getId() == commentNode.getUid()) {
					// 可以删除
					SubCommentActivity.currentId = commentNode.getId();
					SubCommentActivity.tieziId = commentNode.getTuid();
					mactivity.showPop();
				} else {
					// 可以回复
					System.out.println("commentNode.getTuid()" + commentNode.getTuid());
					System.out.println("commentNode.getCid()" + commentNode.getCid());
					// Replying to a reply keeps the cid that reply already carries, while replying
					// to a plain comment uses that comment's id cast to int.
					if (commentNode.getTuid() > 0) {
						SubCommentActivity.huifCid = commentNode.getCid();
					} else {
						SubCommentActivity.huifCid = (int) commentNode.getId();
					}

					SubCommentActivity.huifOId = commentNode.getOid();
					SubCommentActivity.huifuId = commentNode.getUid();
					SubCommentActivity.huifuName = rowNickname;
					// Called statically after all the huif fields are set, since it reads them
					// from the activity.
					SubCommentActivity.showText();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView headpic;
		// 昵称
		TextView txt_nickname;
		// 时间
		TextView txt_cdeate;
		// 内容
		TextView txt_comment;
	}

}
