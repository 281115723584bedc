// Stand-in for the old Tencent WeChat SDK's IWXAPIEventHandler (no registry serves
// com.tencent.mm.sdk): receives WeChat's answers passed on by IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
