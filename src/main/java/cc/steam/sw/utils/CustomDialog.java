package cc.steam.sw.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given theme (R.style.cDialog).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
