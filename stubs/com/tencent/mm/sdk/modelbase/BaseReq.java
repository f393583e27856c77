// Stand-in for BaseReq of the WeChat SDK (libammsdk): a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
