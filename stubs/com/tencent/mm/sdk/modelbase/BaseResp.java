// Stand-in for BaseResp of the WeChat SDK (libammsdk): the WeChat app's answer; errCode 0 means
// done, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
