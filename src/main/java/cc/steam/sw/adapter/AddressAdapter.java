/*
 * Binds address nodes to swipeable rows. Every bind resets the text, the default mark, the pane
 * sizes and three click listeners, so recycled rows show no stale data. Row actions go back to the
 * owning AddressActivity: chooseAddress, or dialog with the node's id and the row position.
 * Editing passes the node to EditAddressActivity through a static field. AddInfos and RemoveAll
 * only swap the list; the owner calls refush afterwards to redraw.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.AddressActivity;
import cc.steam.sw.activity.EditAddressActivity;
import cc.steam.sw.node.AddressMorenNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery address rows for a SwipeListView: tapping a row chooses the address, its edit icon
 * opens EditAddressActivity, and the right pane (slid in from the right) asks to delete it.
 */
public class AddressAdapter extends BaseAdapter {
    public List<AddressMorenNode> mList = new ArrayList<AddressMorenNode>();
    private final Context mParent;
    private final AddressActivity mActivity;
    /**
     * Width of the delete pane in pixels, as LinearLayout.LayoutParams takes it.
     */
    private final int mRightWidth;

    public AddressAdapter(Context context, AddressActivity activity, int rightWidth) {
        mParent = context;
        mActivity = activity;
        mRightWidth = rightWidth;
    }

    /** Keeps the caller's list itself. */
    public void AddInfos(List<AddressMorenNode> listNodes) {
        // Does not notify the list view; call refush afterwards.
        mList = listNodes;
    }

    public void RemoveAll() {
        mList = new ArrayList<AddressMorenNode>();
    }

    public void refush() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list set to null counts as zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public AddressMorenNode getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so everything below must be set on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mParent).inflate(R.layout.adapter_addressitem, parent, false);
        }
        // Final so the listeners below capture this row's node and position, not those of a later
        // bind.
        final AddressMorenNode node = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_shouhuoname)).setText(node.getUname());
        ((TextView) convertView.findViewById(R.id.tv_shouhuophone)).setText(node.getPhone());
        ((TextView) convertView.findViewById(R.id.tv_shouhuoaddress)).setText(node.getArea() + node.getAddress());
        // Only "0" marks an address that is not the default.
        ((CheckBox) convertView.findViewById(R.id.cb_moren)).setChecked(!"0".equals(node.getDefaddr()));

        // The left pane is as wide as the row; the right pane lies beyond it until the row slides.
        convertView.findViewById(R.id.item_left).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        View right = convertView.findViewById(R.id.item_right);
        // Set on each bind so every row, recycled or new, uses the width given to the constructor.
        right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes along so the activity can tell which row to drop after
                // deleting.
                mActivity.dialog(node.getId(), position);
            }
        });
        convertView.findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.chooseAddress(node);
            }
        });
        convertView.findViewById(R.id.iv_changeaddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the screen starts, so the node is in place when EditAddressActivity
                // opens.
                EditAddressActivity.addressNode = node;
                mActivity.startActivity(new Intent(mActivity, EditAddressActivity.class));
            }
        });
        return convertView;
    }
}
