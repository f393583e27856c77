/*
 * Builds one HTTP request from a URL, a type, optional form data and a callback, and reports
 * progress and result as numbered messages sent to a handler. The constructor derives a context
 * from the callback's type and checks the network. It then either queues message 7, or calls
 * initLoading and queues message 6. runTask then performs a GET or a form POST with an
 * Authorization token header. It queues the body on status 200 and a failure code otherwise, and
 * always shuts down the request's own client.
 */
package cc.steam.sw.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;

import cc.steam.sw.SWApplication;
import cc.steam.sw.activity.DetailActivityView;
import cc.steam.sw.adapter.CommentAdapter;
import cc.steam.sw.adapter.ShopCarAdapter;
import cc.steam.sw.adapter.SubCommentAdapter;
import cc.steam.sw.utils.TagImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @Description:执行请求类
 */

public class HttpRequest extends Task {
    private String mUrl;
    /**
     * The constructor always replaces this with the given type; runTask treats anything but GET,
     * null included, as POST.
     */
    private HttpManager.E_HTTP_TYPE mHttp_TYPE = HttpManager.E_HTTP_TYPE.POST;
    /**
     * Sent as the value of the form field cmd in POST requests; GET requests ignore it.
     */
    private String data;

    public HttpRequest(String url, String _loadingMsg,
                       HttpManager.E_HTTP_TYPE http_TYPE, HttpCallBack httpResponse) {
        super();
        mUrl = url;
        mCallback = httpResponse;
        // Picks a context from the callback's concrete type, and the first matching check wins. A
        // callback of none of these types leaves mContext unassigned here, and that value still
        // goes to the network check.
        if (mCallback instanceof Activity) {
            mContext = (Activity) mCallback;
        } else if (mCallback instanceof Fragment) {
            mContext = ((Fragment) httpResponse).getActivity();
        } else if (mCallback instanceof DetailActivityView) {
            mContext = ((DetailActivityView) mCallback).getContext();
        } else if (mCallback instanceof CommentAdapter) {
            mContext = ((CommentAdapter) mCallback).getContext();
        } else if (mCallback instanceof SubCommentAdapter) {
            mContext = ((SubCommentAdapter) mCallback).getContext();
        } else if (mCallback instanceof ShopCarAdapter) {
            mContext = ((ShopCarAdapter) mCallback).getContext();
        }else if (mCallback instanceof TagImageView) {
            mContext = ((TagImageView) mCallback).getContext();
        }else if (mCallback instanceof SWApplication) {
            mContext =  (SWApplication) mCallback;
        }

        mHttp_TYPE = http_TYPE;
        loadingMsg = _loadingMsg;
        // The handler is created only if none is set yet, so an existing one is reused.
        if (mainHandler == null) {
            mainHandler = new HttpHandler();
        }
        // 检查网络
        if (!HttpConnUtil.checkNetworkConnectionState(mContext)) {
            // 没网络时进行说明
            mainHandler.sendEmptyMessage(7);
            // With no network the constructor stops after queueing message 7, so initLoading is
            // skipped and message 6 is never sent.
            return;
        }
        initLoading();
        mainHandler.sendEmptyMessage(6);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public HttpRequest(String url, String _loadingMsg,
                       HttpManager.E_HTTP_TYPE http_TYPE, String data,
                       HttpCallBack httpResponse) {
        // Delegation runs the whole first constructor, network check and queued message included,
        // before data is stored.
        this(url, _loadingMsg, http_TYPE, httpResponse);
        this.data = data;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void runTask() {
        System.out.println("runTask#mUrl=" + mUrl);
        if (mHttp_TYPE == HttpManager.E_HTTP_TYPE.GET) {
            getRequest();
        } else {
            postRequest();
        }
    }

    /**
     * GET请求
     */
    private void getRequest() {
        HttpGet httpGet = new HttpGet(mUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The token is read from the application when runTask runs, so each request carries
            // whatever token the app holds at that moment.
            httpGet.setHeader("Authorization", "token="+ SWApplication.getInstance().getToken());
            HttpResponse httpResp = httpClient.execute(httpGet);
            // Only status 200 counts as success: the body is decoded as UTF-8 and sent as the obj
            // of message 3, while any other status sends message 4 with no body.
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                System.out.println("HttpGet方式请求成功，返回数据如下：");
                System.out.println("result=" + result);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                mainHandler.sendMessage(msg);
            } else {
                System.out.println("HttpGet方式请求失败");
                Message msg = new Message();
                msg.what = 4;
                mainHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            System.out.println("HttpGet方式请求失败");
            // An exception from connecting or from reading the body also sends message 4,
            // identical to the bad-status case.
            Message msg = new Message();
            msg.what = 4;
            mainHandler.sendMessage(msg);
        } finally {
            // The client is this request's own, so its connections are closed with it.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * POST请求
     */
    private void postRequest() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(mUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The whole payload goes in one URL-encoded form field named cmd; for example data
            // {"a":1} is sent as cmd=%7B%22a%22%3A1%7D.
            params.add(new BasicNameValuePair("cmd", data));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpPost.setHeader("Authorization", "token="+SWApplication.getInstance().getToken());
            HttpResponse httpResp = httpClient.execute(httpPost);
            // Status and exceptions are handled exactly as in the GET path, with messages 3 and 4.
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                System.out.println("HttpGet方式请求成功，返回数据如下：");
                System.out.println("result=" + result);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                mainHandler.sendMessage(msg);
            } else {
                System.out.println("HttpGet方式请求失败");
                Message msg = new Message();
                msg.what = 4;
                mainHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            System.out.println("HttpGet方式请求失败");
            Message msg = new Message();
            msg.what = 4;
            mainHandler.sendMessage(msg);
        } finally {
            // The client is this request's own, so its connections are closed with it.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
