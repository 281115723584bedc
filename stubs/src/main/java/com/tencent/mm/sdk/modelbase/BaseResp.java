// Stand-in for the old Tencent WeChat SDK's BaseResp (no registry serves com.tencent.mm.sdk): the
// answer WeChat sends back. This stand-in never produces one.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
