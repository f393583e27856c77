/*
 * Binds material nodes to rows of two texts, name and quantity. setmItemList only swaps the list;
 * the caller calls notifyDataSetChanged to redraw. A null list shows no rows.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.node.CaiLiaoNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Material rows of a product: the material's name and its quantity.
 */
public class CaiLiaoAdapter extends BaseAdapter {
    public List<CaiLiaoNode> mList = new ArrayList<CaiLiaoNode>();
    private final Context mParent;

    public CaiLiaoAdapter(Context context) {
        mParent = context;
    }

    /** Keeps the caller's list itself. */
    public void setmItemList(List<CaiLiaoNode> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CaiLiaoNode getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled view exists. The two texts are looked up by id on every
        // bind, without a holder, and both are always overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(mParent).inflate(R.layout.adapter_cailiaoitem, parent, false);
        }
        CaiLiaoNode node = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_material)).setText(node.getMaterial());
        ((TextView) convertView.findViewById(R.id.txt_quantity)).setText(node.getQuantity());
        return convertView;
    }
}
