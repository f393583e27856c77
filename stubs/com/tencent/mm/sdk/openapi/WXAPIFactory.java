// Stand-in for WXAPIFactory of the WeChat SDK (libammsdk), a billing stand-in: sendReq(PayReq) answers
// like the WeChat app would, by starting <package>.wxapi.WXPayEntryActivity with the order in the
// extras; handleIntent then delivers the result: "not paid" (errCode -2) unless a test has called
// setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String EXTRA_PREPAY_ID = "wxapi_prepayid";

    private static boolean paid;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public int getWXAppSupportAPI() {
                return 570425345;
            }

            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_PREPAY_ID)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = paid ? 0 : -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
