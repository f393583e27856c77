/*
 * Lists orders in a list view, one row per OrderNode, with their items, paid amount, a logistics
 * link, a confirm-receipt action and a tap on the whole row that opens the details. As in the
 * pending-payment adapter, target screens get the order through their static fields assigned right
 * before startActivity. getShowMoney recomputes shared totals for the tapped order before they are
 * sent as extras. mActivity must be set through SetBaseActivity before any tap.
 */
package cc.steam.sw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.activity.MineOrderActivity;
import cc.steam.sw.activity.OrderDetailsActivity;
import cc.steam.sw.activity.ViewLogisticsActivity;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MineOrderDaiShouHuoAdapter extends BaseAdapter {
    Context mParent;
    public List<OrderNode> mList = new ArrayList<OrderNode>();
    MineOrderActivity mActivity;

    public MineOrderDaiShouHuoAdapter(Context context) {
        this.mParent = context;
    }

    public void SetBaseActivity(MineOrderActivity partent) {
        this.mActivity = partent;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Keeps the given reference as is; getCount would throw if it were null, since only addNodes
     * guards against that.
     */
    public void setmItemList(List<OrderNode> mItemList) {
        this.mList = mItemList;
    }

    /**
     * Neither append method calls notifyDataSetChanged, so the caller must refresh the view.
     */
    public void addNodes(List<OrderNode> nodes) {
        if (mList == null) {
            mList = new ArrayList<OrderNode>();
        }
        mList.addAll(nodes);
    }

    public void AddInfos(List<OrderNode> listNodes) {
        int iSize = listNodes.size();
        for (int i = 0; i < iSize; i++) {
            mList.add(listNodes.get(i));
        }
    }

    public void RemoveAll() {
        mList.clear();
    }

    public OrderNode getItem(int position) {

        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Never reuses convertView. Each call starts a new row, so the addView loop below fills an
     * empty orderview.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mParent).inflate(
                R.layout.adapter_mineorderdaishouhuo, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        holder.ll_daishouhuo = (LinearLayout) view
                .findViewById(R.id.ll_daishouhuo);
        holder.orderview = (LinearLayout) view.findViewById(R.id.orderview);
        holder.tv_viewlogistics = (TextView) view
                .findViewById(R.id.tv_viewlogistics);
        holder.tv_confirmreceipt = (TextView) view
                .findViewById(R.id.tv_confirmreceipt);
        view.setTag(holder);
        final OrderNode orderNode = getItem(position);
        List<ShopCarNode> mNodesZi = orderNode.getDetailNodes();
        View orderlv;
        for (int j = 0; j < mNodesZi.size(); j++) {
            orderlv = LayoutInflater.from(mParent).inflate(
                    R.layout.adapter_mineorder, null);
            // Hides the separator after the last item: for two items v_line is visible at j = 0
            // and gone at j = 1.
            if (mNodesZi.size() == 1) {
                orderlv.findViewById(R.id.v_line).setVisibility(View.GONE);
            } else if (mNodesZi.size() > 1) {
                if (j == mNodesZi.size() - 1) {
                    orderlv.findViewById(R.id.v_line).setVisibility(View.GONE);
                } else {
                    orderlv.findViewById(R.id.v_line).setVisibility(
                            View.VISIBLE);
                }
            }
            ImageView cfindimage = (ImageView) orderlv
                    .findViewById(R.id.cfindimage);
            TextView cfindtitle = (TextView) orderlv
                    .findViewById(R.id.cfindtitle);
            TextView tv_shopmiaoshu = (TextView) orderlv
                    .findViewById(R.id.tv_shopmiaoshu);
            TextView tv_number = (TextView) orderlv
                    .findViewById(R.id.tv_number);
            AsyncImageLoader.getInstance().displayImage(
                    Constants.getPhotoUrlSuo(mNodesZi.get(j).getPhoto()),
                    cfindimage);
            cfindtitle.setText(mNodesZi.get(j).getTitle());
            tv_shopmiaoshu.setText(mNodesZi.get(j).getMaterial());
            tv_number.setText("×" + mNodesZi.get(j).getNumber());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            orderlv.setLayoutParams(params);
            holder.orderview.addView(orderlv);
        }
        // A final local captured by the detail handler, so each row's listener keeps its own
        // order's amount instead of sharing one field.
        final double zongPrice = orderNode.getAmount();
        holder.tv_price.setText("实付: ¥" + String.format("%.2f", zongPrice));

        holder.tv_viewlogistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ViewLogisticsActivity gets the order only through this static field, so it must
                // be assigned before the activity starts.
                ViewLogisticsActivity.orderNode = orderNode;
                Intent intent = new Intent(mActivity,
                        ViewLogisticsActivity.class);
                mActivity.startActivity(intent);
            }
        });
        holder.tv_confirmreceipt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends this order's id to the parent activity's dialog with the fixed arguments 3
                // and 2; the pending-payment cancel uses 1 and 3.
                mActivity.dialog(orderNode.getId(), 3, 2);
            }
        });
        holder.ll_daishouhuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recomputes the totals for this order first, because strmoneychuan, strmoney and
                // strdiscountmoney are shared across all rows.
                getShowMoney(orderNode.getDetailNodes());
                OrderDetailsActivity.adapterType = 3;
                OrderDetailsActivity.priceZongjia = zongPrice;
                OrderDetailsActivity.mOrderList = orderNode.getDetailNodes();
                OrderDetailsActivity.orderNode = orderNode;
                Intent intent = new Intent(mActivity, OrderDetailsActivity.class);
                intent.putExtra("moneychuan", strmoneychuan + "");
                intent.putExtra("money", strmoney + "");
                intent.putExtra("discountmoney", strdiscountmoney + "");
                mActivity.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * These hold only the latest getShowMoney result; any row's tap overwrites them.
     */
    private float strmoneychuan = 0;
    private float strmoney = 0;
    private float strdiscountmoney = 0;

    /**
     * Example: 3 units at price 4 with discount 3 give moneychuan 12, money 9 and discountmoney 3.
     * With discount 0, money equals moneychuan and discountmoney stays 0. Each += narrows the
     * double product back to float.
     */
    public void getShowMoney(List<ShopCarNode> nodes) {
        float moneychuan = 0;
        float money = 0;
        float discountmoney = 0;
        int number = 0;
        for (ShopCarNode node : nodes) {
            number++;
            moneychuan += node.getNumber() * node.getPrice() * 1.0;
            if (node.getDiscount() > 0) {
                money += node.getNumber() * node.getDiscount() * 1.0;
                discountmoney += node.getNumber()
                        * (node.getPrice() - node.getDiscount()) * 1.0;
            } else {
                money += node.getNumber() * node.getPrice() * 1.0;
            }
        }
        strmoneychuan = moneychuan;
        strmoney = money;
        strdiscountmoney = discountmoney;
    }

    class ViewHolder {
        LinearLayout orderview, ll_daishouhuo;
        TextView tv_price, tv_viewlogistics, tv_confirmreceipt;
    }
}
