// Stand-in for PayTask of the Alipay SDK, a billing stand-in: pay() answers "resultStatus={6001}"
// (not paid, cancelled) unless a test has called setPaid(true), then "resultStatus={9000}" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paid;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={6001};memo={用户取消};result={}";
    }
}
