/*
 * Shows one head image per PraiseNode, loaded through AsyncImageLoader from the URL Constants
 * builds out of the node's uhead value, and reuses recycled rows through a ViewHolder tag.
 */
package cc.steam.sw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.steam.sw.R;
import cc.steam.sw.node.PraiseNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {

	public List<PraiseNode> getPraiseNodes() {
		return praiseNodes;
	}

	public void setPraiseNodes(List<PraiseNode> praiseNodes) {
		this.praiseNodes = praiseNodes;
	}

	private List<PraiseNode> praiseNodes;

	public PraiseAdapter(List<PraiseNode> praiseNodes) {
		this.praiseNodes = praiseNodes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return praiseNodes == null ? 0 : praiseNodes.size();
	}

	@Override
	public PraiseNode getItem(int position) {
		return praiseNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds the holder only when a new row is inflated; recycled rows give it back through
		// getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.praise_item, null);

			ViewHolder holder = new ViewHolder();
			holder.headpic = (ImageView) convertView.findViewById(R.id.headpic);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		PraiseNode praiseNode = getItem(position);
		AsyncImageLoader.getInstance().displayHeadImage(
				Constants.getPhotoUrl(praiseNode.getUhead()), holder.headpic);

		return convertView;
	}

	class ViewHolder {
		ImageView headpic;
	}
}
