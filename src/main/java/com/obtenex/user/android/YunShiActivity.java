/*
 * Loads four pregnancy-history values for the signed-in user and lets the user edit and save them.
 * getUsergHistory and updateUsergHistory each post the token through the shared xUtils client and
 * share one httpHandler, cancelling any unfinished request first. Both handle the reply the same
 * way. Status "1" means success, "-99" opens LoginActivity with request code 5, and any other
 * status shows the server's info text. A progress dialog is shown before each request, and it is
 * dismissed in both callbacks and on the no-network path. A successful save shows a toast and
 * closes the screen.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕史
 */
public class YunShiActivity extends BaseActivity {
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;
	private EditText babynum;
	private TextView exfetation;
	private EditText datainum;
	private EditText liunum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunshi);
		// Shown before getUsergHistory runs; the request's callbacks or the no-network branch
		// dismiss it.
		mDialog = new MyProgressDialog(this);
		mDialog.show();
		 datainum=(EditText)findViewById(R.id.datainum);
		 exfetation=(TextView)findViewById(R.id.is_nodrink);
		 babynum=(EditText)findViewById(R.id.minutes);
		 liunum=(EditText)findViewById(R.id.liunum);
		aQuery.id(R.id.title).text("孕史");
		aQuery.id(R.id.left).visible().clicked(this);
		exfetation.setOnClickListener(this);
		aQuery.id(R.id.yunshi_save).visible().clicked(this);
		aQuery.id(R.id.yunshi_cancle).visible().clicked(this);
		getUsergHistory();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.is_nodrink:
			// Any text other than "是", including an empty or unexpected server value, becomes "是"
			// on tap; only "是" switches to "否".
			if (exfetation.getText().toString().trim().equals("是")) {
				exfetation.setText("否");
			} else {
				exfetation.setText("是");
			}
			break;
		case R.id.yunshi_save:
			// The dialog is shown again because the load may already have dismissed it.
			mDialog.show();
			updateUsergHistory();
			
			break;
		case R.id.yunshi_cancle:
			finish(); 
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still in progress when the screen is destroyed is cancelled.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	/**
	 * 获取孕史信息
	 */
	private void getUsergHistory() {
		// A handler not in FAILURE, SUCCESS or CANCELLED is still running, so it is cancelled
		// before httpHandler is overwritten by the new request.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("孕史.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// An empty body skips parsing, and the dialog has already been dismissed above.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						if (status.equalsIgnoreCase("1")) {
							// The "data" value is re-parsed as its own JSON object. If it is
							// missing or not an object, the JSONException is caught below and the
							// fields keep their current text.
							JSONObject jsonObject=new JSONObject(jsObject.optString("data"));
							if (jsonObject!=null) {
								String baby_num=jsonObject.optString("baby_num");
								String is_exfetation=jsonObject.optString("is_exfetation");
								String abortion_num=jsonObject.optString("abortion_num");
								String ab_num=jsonObject.optString("ab_num");
								 babynum.setText(baby_num);
								 // The server's value is shown as is, and the tap toggle applies
								 // to it afterwards.
								 exfetation.setText(is_exfetation);
								 liunum.setText(abortion_num);
								 datainum.setText(ab_num);
							}
							
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(YunShiActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 5);
						} else {
							Util.ShowToast(YunShiActivity.this, msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么获取数据失败", "" + exception);
				Util.ShowToast(YunShiActivity.this, "获取数据失败");
			}
		};
		// Sends only when NetUtils reports a network. Otherwise it shows a toast and dismisses the
		// dialog so it does not stay up with no request pending.
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.POST,
							"https://api.example/api.php?a=getUsergHistory", params,
							callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}

	/**
	 * 更新孕史
	 */
	private void updateUsergHistory() {
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		// Values are sent as trimmed text, so an empty field is sent as an empty string.
		params.addBodyParameter("baby_num", babynum.getText().toString().trim());
		params.addBodyParameter("is_exfetation", exfetation.getText().toString().trim());
		params.addBodyParameter("abortion_num", liunum.getText().toString().trim());
		params.addBodyParameter("ab_num", datainum.getText().toString().trim());
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("孕史.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						if (status.equalsIgnoreCase("1")) {
							// The screen closes only on status "1"; other replies leave it open
							// with the user's input intact.
							Util.ShowToast(YunShiActivity.this, "更新孕史成功");
							finish();
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(YunShiActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 5);
						} else {
							Util.ShowToast(YunShiActivity.this, msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么获取数据失败", "" + exception);
				Util.ShowToast(YunShiActivity.this, "获取数据失败");
			}
		};
		// Same network gate as the load, so without a network the save dialog is dismissed and
		// nothing is sent.
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.POST,
							"https://api.example/api.php?a=updateUsergHistory", params,
							callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}
}
