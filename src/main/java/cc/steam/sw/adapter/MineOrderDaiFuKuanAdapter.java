/*
 * Shows a list of orders, one row per OrderNode, with the order's items, its paid amount and three
 * tap targets. getView builds each row and attaches one item view per ShopCarNode. Its listeners
 * pass the order to other screens through their static fields and intent extras. getShowMoney
 * fills three float fields shared by all rows, and each handler that reads them calls it first, so
 * the values belong to the tapped order. SetBaseActivity must be called before any tap, because
 * every handler goes through mActivity.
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
import cc.steam.sw.activity.SureOrderActivity;
import cc.steam.sw.node.OrderNode;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MineOrderDaiFuKuanAdapter extends BaseAdapter {
    Context mParent;
    /**
     * getCount and getItem read this list with no null check; only addNodes replaces a null list
     * with an empty one.
     */
    public List<OrderNode> mList = new ArrayList<OrderNode>();
    MineOrderActivity mActivity;

    public MineOrderDaiFuKuanAdapter(Context context) {
        this.mParent = context;
    }

    public void SetBaseActivity(MineOrderActivity partent) {
        this.mActivity = partent;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Stores the caller's list reference without notifying, so later appends and RemoveAll act on
     * that same list; call notifyDataSetChanged to redraw.
     */
    public void setmItemList(List<OrderNode> mItemList) {
        this.mList = mItemList;
    }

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
     * Inflates a new row on every call instead of reusing convertView. Item views are appended to
     * orderview with addView, so a new row never carries children left over from another order.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mParent).inflate(
                R.layout.adapter_mineorderdaifukuan, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        holder.orderview = (LinearLayout) view.findViewById(R.id.orderview);
        holder.tv_fukaun = (TextView) view.findViewById(R.id.tv_fukaun);
        holder.tv_cancelorder = (TextView) view
                .findViewById(R.id.tv_cancelorder);
        holder.ll_daifukuan = (LinearLayout) view
                .findViewById(R.id.ll_daifukuan);
        view.setTag(holder);

        final OrderNode orderNode = getItem(position);
        List<ShopCarNode> mNodesZi = orderNode.getDetailNodes();
        View orderlv;
        for (int j = 0; j < mNodesZi.size(); j++) {
            orderlv = LayoutInflater.from(mParent).inflate(
                    R.layout.adapter_mineorder, null);
            // v_line shows under every item except the last. With three items it is visible for j
            // = 0 and 1 and gone for j = 2, and a single item has none.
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
            // These params are set explicitly because the view was inflated with a null parent, so
            // the layout's root params were not applied.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            orderlv.setLayoutParams(params);
            holder.orderview.addView(orderlv);
        }
        // Each getView overwrites this field, and the detail handler reads orderNode.getAmount()
        // again rather than using it. The price shows two decimals, so 12.5 becomes 实付: ¥12.50.
        zongPrice = orderNode.getAmount();
        holder.tv_price.setText("实付: ¥" + String.format("%.2f", zongPrice));

        holder.tv_fukaun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recomputes this order's totals just before reading the shared fields. Each float
                // goes out as a string, so 16.0f becomes "16.0".
                getShowMoney(orderNode.getDetailNodes());
                // The item list reaches SureOrderActivity through its static field, which is
                // assigned before startActivity.
                SureOrderActivity.mSureOrderList = orderNode.getDetailNodes();
                Intent intent = new Intent(mActivity, SureOrderActivity.class);
                intent.putExtra("moneychuan", strmoneychuan + "");
                intent.putExtra("money", strmoney + "");
                intent.putExtra("discountmoney", strdiscountmoney + "");
                intent.putExtra("activity", "MineOrderActivity");
                intent.putExtra("adaptertype", "adapterdaifukuan");
                intent.putExtra("strOrderNumber", orderNode.getOrderno());
                mActivity.startActivity(intent);
            }
        });
        holder.tv_cancelorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.dialog(orderNode.getId(), 1, 3);
            }
        });
        holder.ll_daifukuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getShowMoney(orderNode.getDetailNodes());
                // OrderDetailsActivity gets the order only through static fields; this adapter
                // sets adapterType 1, and the awaiting-receipt adapter sets 3.
                OrderDetailsActivity.adapterType = 1;
                OrderDetailsActivity.priceZongjia = orderNode.getAmount();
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

    double zongPrice = 0;
    private float strmoneychuan = 0;
    private float strmoney = 0;
    private float strdiscountmoney = 0;

    /**
     * moneychuan sums number × price. money uses the discount price when discount > 0 and the list
     * price otherwise. discountmoney adds number × (price − discount) only for discounted items.
     * Example: 2 items at price 10 with discount 8, plus 1 at price 5 with discount 0, give
     * moneychuan 25, money 21 and discountmoney 4. The * 1.0 makes each product a double, and +=
     * narrows it back to float. An empty list gives 0 for all three.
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
        LinearLayout orderview, ll_daifukuan;
        TextView tv_price, tv_fukaun, tv_cancelorder;
    }
}
