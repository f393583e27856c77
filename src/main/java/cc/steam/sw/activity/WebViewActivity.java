/*
 * Shows a web page in an in-app browser; the URL and title arrive as the intent extras "url" and
 * "title". onCreate stores them in the static fields, falls back to a default title, wires the
 * title bar and back button, then configures the WebView and loads the URL. A WebViewClient hides
 * the progress view when a page finishes and hides the WebView on a load error. The hardware back
 * key and the back button both go through OnBack, which steps back through page history before it
 * closes the activity.
 */
package cc.steam.sw.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.steam.sw.R;
import cc.steam.sw.utils.ToastUtil;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    WebSettings mWebSettings;

    public static String mstrUrl = "";
    public static String mstrTitle = "正文";

    WebView mWebView;

    private View progressview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The extras overwrite the static values on every launch, so a missing title extra leaves
        // null here, which the check below replaces.
        mstrTitle = getIntent().getStringExtra("title");
        mstrUrl = getIntent().getStringExtra("url");
        if (mstrTitle == null || mstrTitle.equals("")) {
            mstrTitle = "正文";
        }
        setContentView(R.layout.activity_webview);
        progressview = findViewById(R.id.progressview);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mstrTitle);
        this.findViewById(R.id.btn_back).setOnClickListener(this);

        InitController();
    }

    public void InitController() {
        WebViewContent();
    }

    public void WebViewContent() {
        mWebView = (WebView) findViewById(R.id.web);
        // 设置WebView的背景色
        mWebView.setBackgroundColor(Color.parseColor("#ebebeb"));
        mWebSettings = mWebView.getSettings();
        // 让页面自适应屏幕的高度和宽度
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                ToastUtil.makeText(
                        getApplicationContext(), "网络连接失败 ,请连接网络...");
                // This finds the same view as mWebView; hiding it keeps the failed page from being
                // shown.
                WebView webView = (WebView) findViewById(R.id.web);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressview.setVisibility(View.GONE);
            }
        });

        mWebView.loadUrl(mstrUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default handling from finishing the activity while page
        // history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                OnBack();
                break;
        }
    }

    void OnBack() {
        // For example, after following two links, two back presses return to the first page and a
        // third one finishes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
