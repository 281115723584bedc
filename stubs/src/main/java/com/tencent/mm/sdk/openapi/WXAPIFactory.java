// Stand-in for the old Tencent WeChat SDK's WXAPIFactory (no registry serves com.tencent.mm.sdk).
// WeChat is an outside app that is not rebuilt: the API reports it as not installed, registers
// nothing and finds no WeChat answer in any intent, so a payment stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
				return false;
			}
		};
	}
}
