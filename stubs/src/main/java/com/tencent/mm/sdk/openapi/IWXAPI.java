// Stand-in for the old Tencent WeChat SDK's IWXAPI (no registry serves com.tencent.mm.sdk).
// WeChat is not installed here (see WXAPIFactory), so no payment can be made.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);
}
