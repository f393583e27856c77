/*
 * Binds collected items to infos_listcollect rows, reusing ThingAdapter's item list, isClick flag
 * and unlockHandler. The constructor chosen decides where row actions go: exactly one of mFragment
 * and mScreen is non-null, and each listener tests mFragment first. The cart button takes the
 * shared one-second lock, stores the tapped view and position in CollectFragment's static fields,
 * then calls addShopCar with the item id and user id. setIsShow toggles the delete icons and
 * redraws.
 */
package cc.steam.sw.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.activity.CollectActivity;
import cc.steam.sw.fragment.CollectFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.node.ThingNode;
import cc.steam.sw.utils.AsyncImageLoader;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.DateKit;
import cc.steam.sw.widget.ScaleImageView;

/**
 * Rows of the user's collection (infos_listcollect). It keeps ThingAdapter's list handling, click
 * lock and fly-to-cart animation; in edit mode (setIsShow(true)) each row shows a delete control.
 */
public class CollectThingAdapter extends ThingAdapter {
    private final CollectFragment mFragment;
    /** The screen whose rows these are when they are not CollectFragment's. */
    private final CollectActivity mScreen;
    private boolean isShow = false;

    public CollectThingAdapter(Activity tactivity, CollectFragment fragment,
            TextView tshopCart, ImageView tshopCartImage) {
        // The cast makes the null match ThingAdapter's constructor that takes a HomeFragment.
        super(tactivity, (HomeFragment) null, tshopCart, tshopCartImage);
        this.mFragment = fragment;
        // A null mScreen marks fragment mode; the listeners send actions to mFragment.
        this.mScreen = null;
    }

    /** Rows of CollectActivity: delete and cart go to that screen. */
    public CollectThingAdapter(CollectActivity screen, TextView tshopCart, ImageView tshopCartImage) {
        super(screen, (HomeFragment) null, tshopCart, tshopCartImage);
        // A null mFragment sends the delete and cart actions to mScreen.
        this.mFragment = null;
        this.mScreen = screen;
    }

    /** Switches the per-row delete control on or off. */
    public void setIsShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder caches the view lookups in the row's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.infos_listcollect, null);
            holder = new Holder();
            holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.depict = (TextView) convertView.findViewById(R.id.depict);
            holder.praise = (TextView) convertView.findViewById(R.id.praise);
            holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tv_timecollect = (TextView) convertView.findViewById(R.id.tv_timecollect);
            holder.iv_shopcar = (ImageView) convertView.findViewById(R.id.iv_shopcar);
            holder.iv_deletecollect = (ImageView) convertView.findViewById(R.id.iv_deletecollect);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ThingNode thingNode = getItem(position);
        // Set on every bind because a recycled view still carries the previous item's size.
        holder.imageView.setImageWidth(thingNode.getWidth());
        holder.imageView.setImageHeight(thingNode.getHeight());
        AsyncImageLoader.getInstance().displayImage(Constants.getPhotoUrl(thingNode.getPhoto()),
                holder.imageView);
        holder.title.setText(thingNode.getTitle());
        holder.depict.setText(thingNode.getDepict());
        holder.praise.setText(String.format("%d", thingNode.getPraise()));
        holder.tv_collect.setText(String.format("%d", thingNode.getCollect()));
        holder.tv_read.setText(String.format("%d", thingNode.getReading()));
        // Age is a comma list whose first part is shown with "+": "3,6" becomes "3+". An empty age
        // stays blank.
        holder.tv_age.setText("".equals(thingNode.getAge()) ? "" : thingNode.getAge().split(",")[0] + "+");
        // An empty collect date stays blank instead of going through DateKit.
        holder.tv_timecollect.setText("".equals(thingNode.getCcdate()) ? ""
                : DateKit.displayFormat(thingNode.getCcdate()));
        // The cart icon shows only when suitflag is 1.
        holder.iv_shopcar.setVisibility(thingNode.getSuitflag() == 1 ? View.VISIBLE : View.GONE);
        holder.iv_deletecollect.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Replaced on every bind so a recycled row deletes its current item.
        holder.iv_deletecollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    mFragment.deleteCollection(thingNode.getId());
                } else {
                    mScreen.deleteCollection(thingNode.getId());
                }
            }
        });
        holder.iv_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares ThingAdapter's one-second lock against repeated taps.
                if (!isClick) {
                    isClick = true;
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
                    // Uses 0 when no user is stored at all.
                    long uid = SWApplication.getInstance().getUserNode() != null
                            ? SWApplication.getInstance().getUserNode().getId() : 0L;
                    // Written before addShopCar so the receiver can read which row was tapped.
                    CollectFragment.view = v;
                    CollectFragment.postion = position;
                    if (mFragment != null) {
                        mFragment.addShopCar(thingNode.getId(), uid);
                    } else {
                        mScreen.addShopCar(thingNode.getId(), uid);
                    }
                }
            }
        });
        return convertView;
    }

    static class Holder {
        ScaleImageView imageView;
        TextView title;
        TextView depict;
        TextView praise;
        TextView tv_collect;
        TextView tv_read;
        TextView tv_age;
        TextView tv_timecollect;
        ImageView iv_shopcar;
        ImageView iv_deletecollect;
    }
}
