/*
 * Small static helpers: a short toast shown in the center of the screen, and a flicker animation
 * for an image. setFlickerAnimation stores the last image and animation in public static fields,
 * replacing them on each call.
 */
package cc.steam.sw.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cc.steam.sw.R;

public class ToastUtil {

    public static ImageView shanImage=null;
    public static Animation animation = null;

    public static void makeText(final Context context, final String strText) {

        // A null context shows nothing instead of failing.
        if (context != null) {
            Toast toast = Toast.makeText(context, strText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
    /**
     * 设置图像的闪烁
     *
     * @param iv_chat_head
     *            图像控件
     */
    public static void setFlickerAnimation(Context context,ImageView iv_chat_head) {
        // Only the most recent image and animation are kept in these static fields.
        shanImage=iv_chat_head;
        animation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale);
        iv_chat_head.setAnimation(animation);
        animation.start();

    }



}
