/*
 * Shows the balance, from the "account" extra or fetched from the server, and tops it up through
 * the WeChat SDK. A click on the weixin button validates the amount and checks the app is
 * installed. addRecharge then creates the order on the server, turns the returned fields into a
 * PayReq and sends it. A progress dialog covers only the order request, and either callback
 * dismisses it.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值：显示账户余额，输入金额后用微信支付。支付结果由微信回到WXPayEntryActivity，
 * 成功时它不带"account"重新打开本界面，这时重新读取余额。
 */
public class ChongzhiActivity extends BaseActivity {

	// 与WXPayEntryActivity相同的微信APP_ID
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_layout);
		aQuery.id(R.id.title).text("充值");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.weixin).clicked(this);
		dialog = new MyProgressDialog(this);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		String account = getIntent().getStringExtra("account");
		if (account == null) {
			getMyAccount();
		} else {
			aQuery.id(R.id.account).text("账户余额：" + account);
		}
	}

	@Override
	public void onClick(View v) {
		// super handles the title bar's back button.
		super.onClick(v);
		if (v.getId() == R.id.weixin) {
			String fee = aQuery.id(R.id.fee).getText().toString().trim();
			// Accepts digits with an optional fraction: "10" and "0.5" pass, while ".5", "-1" and
			// "1." fail. "0" passes the pattern but fails the > 0 check. The pattern runs first,
			// so parseDouble cannot throw.
			if (!fee.matches("\\d+(\\.\\d+)?") || Double.parseDouble(fee) <= 0) {
				Util.ShowToast(this, "请输入充值金额");
			} else if (!api.isWXAppInstalled()) {
				Util.ShowToast(this, "未安装微信，充值没有完成");
			} else {
				addRecharge(fee);
			}
		}
	}

	private void getMyAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyAccount");
		// The token comes from the "setting" prefs, reloaded in every onResume.
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				// A response that is not an object leaves the balance label as it was.
				if (json instanceof JSONObject) {
					aQuery.id(R.id.account).text("账户余额：" + ((JSONObject) json).optString("account"));
				}
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}

	/**
	 * 向服务器下充值单，取回微信支付的预支付参数后交给微信。
	 */
	private void addRecharge(String fee) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addRecharge");
		params.put("token", token);
		params.put("fee", fee);
		// Stays up until OnSuccess or OnFail dismisses it.
		dialog.show();
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				dialog.dismiss();
				try {
					// The cast and each getString sit inside the try, so a non-object response or
					// a missing field ends in the error toast.
					JSONObject obj = (JSONObject) json;
					PayReq req = new PayReq();
					req.appId = APP_ID;
					req.partnerId = obj.getString("partnerid");
					req.prepayId = obj.getString("prepayid");
					req.nonceStr = obj.getString("noncestr");
					req.timeStamp = obj.getString("timestamp");
					req.packageValue = obj.getString("package");
					req.sign = obj.getString("sign");
					// sendReq returns false when the request could not be handed to the app.
					if (!api.sendReq(req)) {
						Util.ShowToast(ChongzhiActivity.this, "无法打开微信支付，充值没有完成");
					}
				} catch (Exception e) {
					AQUtility.debug(e);
					Util.ShowToast(ChongzhiActivity.this, "支付信息有误，充值没有完成");
				}
			}

			@Override
			public void OnFail(int status) {
				// A failed order only closes the dialog; no toast is shown here.
				dialog.dismiss();
			}
		});
	}
}
