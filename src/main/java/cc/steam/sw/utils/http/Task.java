package cc.steam.sw.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cc.steam.sw.R;
import cc.steam.sw.utils.ToastUtil;
import cc.steam.sw.utils.TokenControl;

/**
 * A request: runTask() runs on HttpManager's single worker thread and reports to mainHandler
 * (3 reply, 4 failure, 6 start, 7 no network), which calls mCallback on the UI thread.
 */
public abstract class Task {
    protected HttpCallBack mCallback;
    protected Context mContext;
    protected Handler mainHandler;
    protected String loadingMsg;
    private Dialog loadingDialog;

    /**
     * Prepares the loading dialog; none for an empty message or without an activity to show it.
     */
    protected void initLoading() {
        if (TextUtils.isEmpty(loadingMsg) || !(mContext instanceof Activity)) {
            return;
        }
        loadingDialog = new Dialog(mContext, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.loading_dialog);
        ((TextView) loadingDialog.findViewById(R.id.txt_msg)).setText(loadingMsg);
    }

    /**
     * Queues runTask() on HttpManager's single thread, so requests run one at a time.
     */
    public void load() {
        HttpManager.getInstance().getHttpService().execute(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    public abstract void runTask();

    private void closeLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected class HttpHandler extends Handler {

        public HttpHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (loadingDialog != null && !((Activity) mContext).isFinishing()) {
                        loadingDialog.show();
                    }
                    break;
                case 7:
                    ToastUtil.makeText(mContext, "您目前处于无网络状态!");
                    break;
                case 3:
                    closeLoading();
                    String buf = (String) msg.obj;
                    int errno = 0;
                    try {
                        errno = new JSONObject(buf).optInt("errorCode");
                    } catch (JSONException e) {
                    }
                    if (mContext != null) {
                        // 1006: signed in elsewhere, back to the login screen
                        TokenControl.setConfigControl(mContext, errno);
                    }
                    mCallback.onRequestEnd(buf);
                    break;
                case 4:
                    closeLoading();
                    mCallback.onRequestFailed();
                    break;
            }
        }
    }
}
