// Stand-in for Umeng social's WXCallbackActivity (no registry serves Umeng): a plain Activity that
// takes WeChat's answers (IWXAPIEventHandler) and ignores them unless a subclass overrides onResp.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onResp(BaseResp resp) {
	}
}
