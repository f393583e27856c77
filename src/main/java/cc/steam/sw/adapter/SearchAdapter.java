/*
 * Backs a list view of interest labels: each InterestNode shows an icon and a label, and type "5"
 * items get a fixed local icon and label. Selection state lives outside the rows, in isSelected
 * keyed by item id. The boolean clickItem updates isTrue and triggers a redraw. Rows are recycled
 * through a ViewHolder stored as the view tag.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.fragment.SearchFragment;
import cc.steam.sw.node.InterestNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.LinkedList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private List<InterestNode> mItemList = new LinkedList<InterestNode>();
    private SearchFragment mFragment;
    Context mParent;
    /**
     * Keyed by InterestNode id, not by position, so a selection stays with its item when the list
     * is reordered or refilled.
     */
    public LongSparseArray<Boolean> isSelected;
    public boolean isTrue = true;

    public SearchAdapter(SearchFragment fragment, Context context) {
        this.mFragment = fragment;
        this.mParent = context;
        isSelected = new LongSparseArray<Boolean>();
    }

    public List<InterestNode> getmItemList() {
        return mItemList;
    }

    /**
     * Stores the caller's list reference without notifying; AddInfos and RemoveAll then change
     * that same list.
     */
    public void setmItemList(List<InterestNode> mItemList) {
        this.mItemList = mItemList;
    }

    public void AddInfos(List<InterestNode> listNodes) {
        int iSize = listNodes.size();
        for (int i = 0; i < iSize; i++) {
            mItemList.add(listNodes.get(i));
        }
    }

    public void RemoveAll() {
        mItemList.clear();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LongSparseArray<Boolean> getIsSelected() {
        return isSelected;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mParent).inflate(
                    R.layout.item_adpatersearch, null);
            holder = new ViewHolder();
            holder.ivname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.interestpicicon = (ImageView) convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InterestNode node = (InterestNode) getItem(position);
        // "5".equals avoids a null check on getType; any other value, including null, falls
        // through to the remote icon and label.
        if ("5".equals(node.getType())) {
            holder.interestpicicon.setImageResource(R.drawable.taozhuang);
            holder.ivname.setText("套装");
            //说明是套装默认的
        } else {
            AsyncImageLoader.getInstance().displayImageShow(Constants.getPhotoUrl(node.getSicon()), holder.interestpicicon);
            holder.ivname.setText(node.getLabel());
        }

        return convertView;
    }

    /**
     * Records the selection under the item's id, so setting the same id again overwrites the
     * earlier value.
     */
    public void clickItem(int position, ViewHolder viewHolder, boolean selected) {
        InterestNode item = (InterestNode) getItem(position);
        isSelected.put(item.getId(), selected);
    }

    /**
     * Calls notifyDataSetChanged so the list redraws after isTrue changes.
     */
    public void clickItem(boolean selected) {
        this.isTrue = selected;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView ivname;
        ImageView interestpicicon;

    }
}
