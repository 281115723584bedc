// Stand-in for the old Tencent WeChat SDK's BaseReq (no registry serves com.tencent.mm.sdk): a request
// to WeChat. The stand-in API never sends one (WeChat is not installed here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
