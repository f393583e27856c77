/*
 * A lazily created singleton that turns GET and POST calls into HttpRequest objects and calls
 * load() on each one, building a new request per call. The public methods fix the request type and
 * hand off to private overloads. It also holds a single-thread scheduled executor that callers can
 * read or replace through the getter and setter.
 */
package cc.steam.sw.utils.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description:HTTP管理类
 */
public class HttpManager {

    public ExecutorService getHttpService() {
        return httpService;
    }

    public void setHttpService(ExecutorService httpService) {
        this.httpService = httpService;
    }

    private volatile static HttpManager httpManager;

    // http管理，单线程
    private ExecutorService httpService = Executors
            .newSingleThreadScheduledExecutor();

    private HttpManager() {
    }

    /**
     * The class is locked on every call before the null check, so concurrent first calls still
     * create just one instance.
     */
    public static HttpManager getInstance() {
        synchronized (HttpManager.class) {
            if (httpManager == null) {
                httpManager = new HttpManager();
            }
        }
        return httpManager;
    }

    public enum E_HTTP_TYPE {
        GET, POST,
    }

    private void requestGet(String url, String _loadingMsg,
                            E_HTTP_TYPE http_TYPE, HttpCallBack httpResponse) {
        new HttpRequest(url, _loadingMsg, http_TYPE, httpResponse).load();
    }

    private void requestPost(String url, String _loadingMsg,
                             E_HTTP_TYPE http_TYPE, String data, HttpCallBack httpResponse) {
        new HttpRequest(url, _loadingMsg, http_TYPE, data, httpResponse).load();
    }

    /**
     * get方式访问网络
     */
    public void requestGet(String url, String _loadingMsg,
                           HttpCallBack httpResponse) {
        requestGet(url, _loadingMsg, E_HTTP_TYPE.GET, httpResponse);
    }

    /**
     * post方式访问网络
     */
    public void requestPost(String url, String data, String _loadingMsg, HttpCallBack httpResponse) {
        // The public signature takes data before the loading message, while the private overload
        // takes the message first, so the arguments are reordered here.
        requestPost(url, _loadingMsg, E_HTTP_TYPE.POST, data, httpResponse);
    }
}
