/*
 * Shows the shopping cart: it loads the cart rows from the server, keeps running totals for the
 * selected rows, deletes rows after confirmation and starts checkout. The one callback
 * onRequestEnd serves three kinds of request, and the field httpType, set just before each
 * request, tells it how to read the reply: 1 for the cart list, 2 for a delete result, 3 for the
 * checkout time window. Only one request should be in flight at a time, because a later request
 * overwrites httpType. Static fields carry state between screens: a non-empty SHOPCARACTIVITY
 * makes onResume reload the cart, and SureOrderActivity gets the selected rows through its static
 * list.
 */
package cc.steam.sw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.SWApplication;
import cc.steam.sw.SWMainActivity;
import cc.steam.sw.adapter.ShopCarAdapter;
import cc.steam.sw.fragment.LoginFragment;
import cc.steam.sw.node.ShopCarNode;
import cc.steam.sw.node.TimeAreaNode;
import cc.steam.sw.utils.Constants;
import cc.steam.sw.utils.CustomDialog;
import cc.steam.sw.utils.ParseJson;
import cc.steam.sw.utils.SwipeListView;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.Utility;
import cc.steam.sw.utils.http.HttpManager;

import java.text.ParseException;
import java.util.List;

public class ShopCarActivity extends BaseActivity implements View.OnClickListener {

    SwipeListView mListView;
    ShopCarAdapter mAdapter;
    /**
     * Rows parsed from the last cart reply; null until the first reply arrives.
     */
    private List<ShopCarNode> mNodes = null;

    /**
     * Chooses how onRequestEnd reads the next reply. The values 1, 2 and 3 are set by htttpRequst,
     * deleteShopCar and getJieSuanTime.
     */
    private int httpType = 1;
    int currPage = 1;

    TextView tv_number, tv_allmoney, tv_discountmoney, tv_qishouprice;
    CheckBox cb_chooseall;
    private LinearLayout ll_bottombuju;
    LinearLayout ll_jiesuan, ll_chooseall;
    /**
     * Totals cached by the last getShowMoney call and sent to SureOrderActivity at checkout: the
     * list-price sum, the payable sum and the discount sum.
     */
    private float strmoneychuan = 0;
    private float strmoney = 0;
    private float strdiscountmoney = 0;
    /**
     * Adapter index of the row being deleted. It is read when the delete reply arrives.
     */
    int mipostion = 0;
    TimeAreaNode timeNode;
    /**
     * Minimum order amount taken from the server reply. It falls back to 38 when the server gives
     * 0 or less.
     */
    private int atleastPrice = 0;
    /**
     * Set elsewhere. When it is non-empty, the next onResume reloads the cart and then clears it.
     */
    public static String SHOPCARACTIVITY = "";

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already requested the cart through initView, so onResume reloads only when
        // the flag is set. It also resets the select-all box.
        if (!"".equals(SHOPCARACTIVITY)) {
            htttpRequst();
            SHOPCARACTIVITY = "";
            if (cb_chooseall != null) {
                cb_chooseall.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_bujuall);
        rl.setBackgroundColor(Color.parseColor("#f2f2f2"));
        initView();
    }

    private View progressview;

    private void initView() {
        progressview = findViewById(R.id.progressview);
        ll_bottombuju = (LinearLayout) findViewById(R.id.ll_bottombuju);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        tv_discountmoney = (TextView) findViewById(R.id.tv_discountmoney);
        cb_chooseall = (CheckBox) findViewById(R.id.cb_chooseall);
        ll_jiesuan = (LinearLayout) findViewById(R.id.ll_jiesuan);
        ll_jiesuan.setOnClickListener(this);
        ll_chooseall = (LinearLayout) findViewById(R.id.ll_chooseall);
        ll_chooseall.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_qishouprice = (TextView) findViewById(R.id.tv_qishouprice);
        mListView = (SwipeListView) findViewById(R.id.mListView);
        // The adapter is replaced again on every cart reply, so this first one only holds the list
        // until data comes in.
        if (mAdapter == null) {
            mAdapter = new ShopCarAdapter(this, this, mListView.getRightViewWidth());
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        htttpRequst();
    }

    // 初始化金额
    public void getShowMoney() {
        // Only selected rows count. For example, number 2, price 10 and discount 8 add 20 to
        // moneychuan, 16 to money and 4 to discountmoney. With discount 0, the row adds 20 to both
        // moneychuan and money and nothing to discountmoney.
        float moneychuan = 0, money = 0, discountmoney = 0;
        int number = 0;
        for (ShopCarNode node : mAdapter.mList) {
            if (node.isFalg()) {
                number++;
                moneychuan += node.getNumber() * node.getPrice() * 1.0;
                if (node.getDiscount() > 0) {
                    money += node.getNumber() * node.getDiscount() * 1.0;
                    discountmoney += node.getNumber() * (node.getPrice() - node.getDiscount()) * 1.0;
                } else {
                    money += node.getNumber() * node.getPrice() * 1.0;
                }
            }
        }
        // Amounts show two decimals, so 36 becomes "36.00".
        tv_allmoney.setText("合计:" + String.format("%.2f", money) + "元");
        tv_discountmoney.setText("折扣: -" + String.format("%.2f", discountmoney) + "元");
        tv_number.setText("(" + number + ")");
        strmoneychuan = moneychuan;
        strmoney = money;
        strdiscountmoney = discountmoney;
    }

    @Override
    public void onRequestEnd(String buf) {
        if (httpType == 1) {
            mNodes = ParseJson.parseShopCarListNodes(buf);
            // minsale is a static value filled in by the parse call above, so it must be read
            // after parseShopCarListNodes.
            atleastPrice = ParseJson.minsale;
            if (atleastPrice > 0) {
                tv_qishouprice.setText("满" + atleastPrice + "起售");
            } else {
                atleastPrice = 38;
                tv_qishouprice.setText("满38起售");
            }
            // An empty cart shows the placeholder with an underlined link that closes the screen.
            // It also hides the bottom bar and the minimum-price label.
            if (mNodes.isEmpty()) {
                // 默认没数据
                if (mNodes.size() == 0) {
                    findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_see)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    findViewById(R.id.tv_see).setOnClickListener(this);
                    ll_bottombuju.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rl_moren).setVisibility(View.GONE);
                    ll_bottombuju.setVisibility(View.VISIBLE);
                }
                tv_qishouprice.setVisibility(View.GONE);
            } else {
                // A reload with rows after an empty cart takes the placeholder away again.
                findViewById(R.id.rl_moren).setVisibility(View.GONE);
                ll_bottombuju.setVisibility(View.VISIBLE);
                tv_qishouprice.setVisibility(View.VISIBLE);
            }
            // A new adapter is built on each reload, so the old rows and their selection are
            // dropped.
            mAdapter = new ShopCarAdapter(this, this, mListView.getRightViewWidth());
            mListView.setAdapter(mAdapter);
            mAdapter.AddInfos(mNodes);
            mAdapter.refush();
        } else if (httpType == 2) {
            if (ParseJson.parseReqSuccess(buf)) {
                ToastUtil.makeText(ShopCarActivity.this, "删除成功！");
                // The row removed is the position stored by the last deleteShopCar call, not one
                // looked up from the reply.
                mAdapter.mList.remove(mipostion);
                mAdapter.refush();
                if (mAdapter.mList.size() == 0) {
                    findViewById(R.id.rl_moren).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_see)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    findViewById(R.id.tv_see).setOnClickListener(this);
                    ll_bottombuju.setVisibility(View.GONE);
                    tv_qishouprice.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rl_moren).setVisibility(View.GONE);
                    ll_bottombuju.setVisibility(View.VISIBLE);
                    tv_qishouprice.setVisibility(View.VISIBLE);
                    // The deleted row may have been the only unchecked one, so the select-all box
                    // is checked again. For example, deleting the one unchecked row out of three
                    // checks the box.
                    ischickall();
                }
                // Updates the cart count held by the main screen after a successful delete.
                SWMainActivity.getInstance().getShopCarNumber();
            } else {
                ToastUtil.makeText(ShopCarActivity.this, "操作失败！");
            }
        } else if (httpType == 3) {
            timeNode = ParseJson.parseTimeAreaNode(buf);
            if (timeNode == null) {
                return;
            }
            String startTime = timeNode.getStartdate();
            String endTime = timeNode.getEnddate();
            try {
                // When Utility.isTrue reports true for the window, checkout is refused. A
                // ParseException is only printed and checkout goes on.
                if (Utility.isTrue(startTime, endTime)) {
                    ToastUtil.makeText(ShopCarActivity.this, "暂时不能购买该商品！");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //确定下单
            if (SWApplication.isLogin()) {
                // The order list is rebuilt from the selected rows, in list order.
                if (mAdapter.mSureOrderList.size() > 0) {
                    mAdapter.mSureOrderList.clear();
                }
                int j = 0;
                for (int i = 0; i < mAdapter.mList.size(); i++) {
                    if (mAdapter.mList.get(i).isFalg()) {
                        mAdapter.mSureOrderList.add(j, mAdapter.mList.get(i));
                        j++;
                    }
                }
                if (mAdapter.mSureOrderList == null) {
                    ToastUtil.makeText(this, "请选择结算商品！");
                    return;
                } else {
                    if (mAdapter.mSureOrderList.size() > 0) {

                        // Compares the cached payable, discounted total with the minimum. For
                        // example, 30 against 38 is refused, even when the undiscounted sum is 40.
                        if (strmoney < atleastPrice) {
                            ToastUtil.makeText(this, "起售金额不足！");
                            return;
                        }

                        // Passes the rows through a static field and the amounts as strings. These
                        // amounts are the ones last computed by getShowMoney.
                        SureOrderActivity.mSureOrderList = mAdapter.mSureOrderList;
                        Intent intent = new Intent(this, SureOrderActivity.class);
                        intent.putExtra("moneychuan", "" + strmoneychuan);
                        intent.putExtra("money", "" + strmoney);
                        intent.putExtra("discountmoney", "" + strdiscountmoney);
                        startActivity(intent);
                    } else {
                        ToastUtil.makeText(this, "请选择结算商品！");
                        return;
                    }
                }
            } else {
                // Sets the login type to 3 before opening the login screen. Checkout is not
                // retried here.
                LoginFragment.framentType = 3;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        // The early returns in the checkout branch skip this line, and so does a failed request,
        // which leaves the progress view as it was.
        progressview.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed() {
        // A failure leaves httpType unchanged, so the next reply is read as the same kind of
        // request.
        ToastUtil.makeText(ShopCarActivity.this, "失败！");
    }

    public void htttpRequst() {
        httpType = 1;
        // When no user is logged in, the id sent is 0.
        long customId = 0;
        if (SWApplication.getInstance().getUserNode() != null) {
            customId = SWApplication.getInstance().getUserNode().getId();
        }
        String url = Constants.getShopCarApi(customId, 1);
        HttpManager.getInstance().requestGet(url, "", this);
    }

    // 获取接口时间表
    private void getJieSuanTime() {
        httpType = 3;
        String url = Constants.getTimeAreaApi();
        HttpManager.getInstance().requestGet(url, "", this);
    }

    @Override
    public void onClick(View v) {
        //防重点击
        if(isClick){
            return;
        }
        isClick = true;
        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
        switch (v.getId()) {
            case R.id.btn_back:
                bacHome();
                break;
            case R.id.ll_jiesuan:
                getJieSuanTime();
                break;
            case R.id.ll_chooseall:
                // The click lands on the surrounding layout, so the box is flipped by hand. The
                // adapter is then told to select or clear every row.
                if (cb_chooseall.isChecked()) {
                    cb_chooseall.setChecked(false);
                    mAdapter.clickItem(false);
                } else {
                    cb_chooseall.setChecked(true);
                    mAdapter.clickItem(true);
                }
                break;
            case R.id.tv_see:
                bacHome();
                break;
            default:
                break;
        }
    }

    void bacHome() {
        finish();
    }

    // 判断是否为全选
    public void ischickall() {
        // An empty list counts as all selected, so the box ends up checked.
        boolean isChecked = true;
        for (ShopCarNode node : mAdapter.mList) {
            if (!node.isFalg()) {
                isChecked = false;
                break;
            }
        }
        cb_chooseall.setChecked(isChecked);
    }

    // 删除购物车
    public void deleteShopCar(int id, int postion) {
        // The position is stored before the request, for the reply handler to use.
        mipostion = postion;
        httpType = 2;
        String url = Constants.deleteShopCarApi(id);
        HttpManager.getInstance().requestGet(url, "删除中...", this);
    }

    /**
     * The delete request is sent only from the confirm button. Cancel just closes the dialog.
     */
    public void dialog(final int id, final int postion) {
        final CustomDialog dialog = new CustomDialog(ShopCarActivity.this, R.style.cDialog);
        dialog.setContentView(R.layout.dialog_exit);
        Button bt_exit_determine = (Button) dialog.findViewById(R.id.bt_exit_determine);
        Button bt_exit_cancel = (Button) dialog.findViewById(R.id.bt_exit_cancel);
        TextView tv_exit_dialogcontent = (TextView) dialog.findViewById(R.id.tv_exit_dialogcontent);
        tv_exit_dialogcontent.setText("确定要删除吗？");
        bt_exit_determine.setText("确认");
        bt_exit_cancel.setText("取消");
        bt_exit_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShopCar(id, postion);
                dialog.dismiss();
            }
        });
        bt_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
