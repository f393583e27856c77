/*
 * Starts an Alipay payment. ZhiFuBaoZhiFu builds a quoted key=value order string and runs the
 * blocking PayTask.pay call on a new thread. The result goes back to the activity's UI thread
 * through the listener. Call SetResultListerner before ZhiFuBaoZhiFu, because the callback calls
 * mListerner directly.
 */
package cc.steam.sw.pay;

import android.app.Activity;

import cc.steam.sw.utils.Constants;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：订单交给支付宝SDK（后台线程），结果在UI线程回调
 */
public class ZhiFuUtil {

    /** 微信APP_ID，与SureOrderActivity注册的一致 */
    public static final String WX_APP_ID = Constants.APP_ID;

    private ZhiFuResultListerner mListerner;

    public void SetResultListerner(ZhiFuResultListerner listerner) {
        mListerner = listerner;
    }

    public void ZhiFuBaoZhiFu(String subject, String totalFee, String orderNo, String notifyUrl, final Activity activity) {
        // Each value is placed between double quotes and the pairs are joined with &. For example:
        // out_trade_no="A1"&subject="Cake"&total_fee="9.90"&notify_url="…".
        final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&total_fee=\""
                + totalFee + "\"&notify_url=\"" + notifyUrl + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a reply that begins with resultStatus={9000} counts as success. Any other
                // status goes to OnZhiFuFail.
                final boolean ok = new PayTask(activity).pay(orderInfo).startsWith("resultStatus={9000}");
                // pay blocks, so it runs on the worker thread. The outcome is posted back to the
                // UI thread so the listener may update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            mListerner.OnZhiFuSuccess();
                        } else {
                            mListerner.OnZhiFuFail();
                        }
                    }
                });
            }
        }).start();
    }

    public interface ZhiFuResultListerner {

        public void OnZhiFuSuccess();

        public void OnZhiFuFail();
    }
}
