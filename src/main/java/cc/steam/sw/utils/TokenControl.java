/*
 * On error code 1006, warns that the account is logged in elsewhere, sets the login fragment type
 * to 4 and opens the login activity; any other code only records the context.
 */
package cc.steam.sw.utils;

import android.content.Context;
import android.content.Intent;

import cc.steam.sw.activity.LoginActivity;
import cc.steam.sw.fragment.LoginFragment;

/**
 * Function:登录验证
 *
 */

public class TokenControl {
    private static Context mContext;

    public static void setConfigControl(Context context, int errno) {
        mContext = context;
        if (errno == 1006) {
            ToastUtil.makeText(mContext, "该账号已在别处登录!");
            LoginFragment.framentType = 4;
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }
    }
}
