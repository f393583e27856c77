/*
 * Callback for an asynchronous request: response text on success, or a bare failure notice.
 */
package cc.steam.sw.utils.http;

/** 
 * @Description:异步请求回调接口
 */

public interface HttpCallBack {

    public void onRequestEnd(String strResult);

    void onRequestFailed();
}
