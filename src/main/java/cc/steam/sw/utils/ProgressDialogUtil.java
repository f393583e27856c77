/*
 * Wraps a ProgressDialog that is set up once in the constructor. showProgress shows it on the
 * calling thread. closeProgress posts the dismissal to the main looper, so work on any thread can
 * end it.
 */
package cc.steam.sw.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog that may be closed from any thread.
 */
public class ProgressDialogUtil {
    private final ProgressDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressDialogUtil(Context context, int titleRes, int msgRes, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(context.getString(msgRes));
        dialog.setCancelable(cancelable);
    }

    public void showProgress() {
        dialog.show();
    }

    public void closeProgress() {
        // The check and the dismiss run later on the main thread, and closing a dialog that is not
        // showing does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
