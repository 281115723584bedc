/*
 * Receives the result intent that WeChat sends back after a payment and passes it to the WeChat
 * API, which calls onResp. On success it shows a toast and returns to ChongzhiActivity, on failure
 * it shows a message, and it then closes.
 */
package com.obtenex.user.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.obtenex.user.android.ChongzhiActivity;
import com.obtenex.user.android.util.Util;

public class WXPayEntryActivity extends WXCallbackActivity {
    /**
     * The same ID is used both to create the API and to register it.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);

        // The intent's result is delivered to onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {

        // 5: WeChat pay response
        if (resp.getType() == 5) {
            // Code 0 means success, -1 a payment error, -2 a user cancel, and any other code falls
            // to the unknown-error toast.
            if (resp.errCode == 0) {
                Util.ShowToast(this, "充值成功！");
                Intent intent = new Intent();
                // With CLEAR_TOP, an existing ChongzhiActivity is brought forward and the
                // activities above it are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, ChongzhiActivity.class);
                startActivity(intent);
            } else if (resp.errCode == -1) {
                Util.ShowToast(this, "支付发生错误！");
            } else if (resp.errCode == -2) {
                Util.ShowToast(this, "支付取消！");
            } else {
                Util.ShowToast(this, "未知错误！");
            }
            // This runs for every pay response; responses of other types leave the activity open.
            finish();
        }
    }
}
