/*
 * A FrameLayout that overlays tag labels on an image at given coordinates, and lets the user add
 * the tagged item to the shopping cart. Each label shows text, a price, a flashing icon and a cart
 * button. The item id is stored as the cart button's view tag. A click sends a GET request through
 * HttpManager with this view as the callback, and a successful reply refreshes the cart count on
 * SWMainActivity.
 */
package cc.steam.sw.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.utils.http.HttpCallBack;
import cc.steam.sw.utils.http.HttpManager;

public class TagImageView extends FrameLayout implements HttpCallBack, View.OnClickListener {
    private Context context;
    /**
     * Overwritten by each addTextTag and again on each click, so each label's own id lives in its
     * button's view tag.
     */
    private int mIstid=0;

    public TagImageView(Context context) {
        super(context);
        this.context=context;
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    /**
     * add TextTag
     *
     * @param text
     * @param x
     * @param y
     */
    public void addTextTag(String text,String price, float x, float y,int locationtype,String stid) {
        // An empty stid gives 0, which turns that label's cart button into a no-op. A null or
        // non-numeric stid makes parseInt throw NumberFormatException.
        if("".equals(stid)){
            mIstid=0;
        }else {
            mIstid=Integer.parseInt(stid);
        }

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // locationtype 1 uses the tagright layout, and any other value uses tag.
        if (locationtype==1){
            view = mInflater.inflate(R.layout.tagright,null);
        }else {
            view = mInflater.inflate(R.layout.tag, null);
        }
        TextView tag_text = (TextView) view.findViewById(R.id.tag_text);
        tag_text.setText(text);

        TextView text_prtice= (TextView) view.findViewById(R.id.text_prtice);
        text_prtice.setText(price);


        ImageView iv_shan = (ImageView) view.findViewById(R.id.iv_shan);
        ToastUtil.setFlickerAnimation(context, iv_shan);

        ImageView iv_shopcar = (ImageView) view.findViewById(R.id.iv_shopcar);
        iv_shopcar.setOnClickListener(this);
        iv_shopcar.setTag(mIstid);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tag_layout);

        addView(layout);

        // After addView the params are FrameLayout.LayoutParams. The left margin is x rounded, and
        // the top margin is y rounded minus 157: x=12.6, y=300.4 gives 13 and 143.
        LayoutParams mlp = (LayoutParams) layout.getLayoutParams();
        mlp.leftMargin = Math.round(x);
        mlp.topMargin = Math.round(y) - 157;
        layout.setLayoutParams(mlp);
    }
    @Override
    public void onRequestEnd(String buf) {
        // ParseJson.parseReqSuccess decides the result. Only success refreshes the cart count.
        if (ParseJson.parseReqSuccess(buf)) {
            ToastUtil.makeText(getContext(),"成功收入购物车！");
            SWMainActivity.getInstance().getShopCarNumber();
        } else {
            ToastUtil.makeText(getContext(),"失败！");
        }
    }

    @Override
    public void onRequestFailed() {
        ToastUtil.makeText(getContext(),"失败！");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_shopcar:
                // Reads the id of the label that was clicked, since mIstid may belong to a later
                // label. An id of 0 sends no request.
                mIstid=(Integer) v.getTag();
                if (mIstid!=0){
                    HttpManager.getInstance().requestGet(Constants.getJiaShopCarApi(mIstid, SWApplication.getInstance().getUserNode().getId()), "正在加入",this);
                }
            break;
        }
    }
}
