/*
 * Logs the user in with a mobile number and password, then loads the profile and opens the main
 * screen. Tapping login shows the progress dialog and calls getDataFromNet. It validates both
 * fields and posts a login request through the shared xUtils HttpUtils instance. The request
 * handler is kept so a running request can be cancelled on a repeat tap or when the activity is
 * destroyed. A successful reply stores the token, mobile and password in the setting preferences
 * and calls getuserinfo. That fills Constant.userInfo, calls Util.regsiterPush, starts
 * MainActivity with CLEAR_TOP and finishes this screen. On creation the fields are pre-filled from
 * the saved preferences.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.Utils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.entity.UserInfo;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity  {
	/**
	 * Handle of the latest login request; it is kept only so the request can be cancelled while
	 * still running.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Shown on a login tap. Every exit path dismisses it: a validation failure, no network, an
	 * HTTP failure or any HTTP response.
	 */
	private MyProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Util.ShowToast(this, "您还未登录，请先登录！");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("登录");
		aQuery.id(R.id.login).clicked(this);
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.forget).clicked(this);
		mobile = aQuery.id(R.id.mobile).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		// Restores the credentials saved by the last successful login; both fields are blank until
		// one has happened.
		mobile.setText("" + setting.getString("mobile", ""));
		password.setText("" + setting.getString("password", ""));
		mDialog = new MyProgressDialog(this);
	}

	private EditText mobile, password;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only while the request is neither finished, failed nor already cancelled, so a
		// request still in flight is stopped when the screen goes away.
		if (httpHandler != null&&httpHandler.getState() != HttpHandler.State.FAILURE&&httpHandler.getState() != HttpHandler.State.SUCCESS&&httpHandler.getState() != HttpHandler.State.CANCELLED) {
			// 取消正在下载的任务
			httpHandler.cancel();
		}
	}

	private void getDataFromNet() {
		// A repeat tap cancels the earlier pending request before the new one is sent, so at most
		// one login request from this screen is in flight.
		if (httpHandler != null&&httpHandler.getState() != HttpHandler.State.FAILURE&&httpHandler.getState() != HttpHandler.State.SUCCESS&&httpHandler.getState() != HttpHandler.State.CANCELLED) {
			// 取消正在下载的任务
			httpHandler.cancel();
		}

		mobile.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		password.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		// The mobile check comes first, so an empty form reports only the missing number. The
		// dialog opened by onClick is closed on either failure.
		if (TextUtils.isEmpty(mobile.getText().toString())) {
			Util.ShowToast(this, "请输入手机号码");
			mDialog.dismiss();
		} else if (TextUtils.isEmpty(password.getText().toString())) {
			Util.ShowToast(this, "请输入密码");
			mDialog.dismiss();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("a", "login");
			params.addBodyParameter("mobile", mobile.getText().toString());
			params
					.addBodyParameter("password", password.getText().toString());

			RequestCallBack<String> callBack = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (!TextUtils.isEmpty(responseInfo.result)) {
						try {
							JSONObject jsObject = new JSONObject(
									responseInfo.result);
							String status = jsObject.optString("status");
							String msginfo = jsObject.optString("info");
							// status is compared as a string. "1" means success, "-99" starts
							// another LoginActivity for request code 5, and anything else shows
							// the server's "info" text.
							if (status.equalsIgnoreCase("1")) {
								// "data" holds a JSON string carrying the token, so it is parsed a
								// second time.
								String tokenjs = jsObject.optString("data");
								SharedPreferences.Editor editor = setting.edit();
								if (!TextUtils.isEmpty(tokenjs)) {
									JSONObject jstkn = new JSONObject(tokenjs);
									if (null != jstkn) {
										// Sets the token field before the profile request uses it.
										token = jstkn.optString("token");
										if (!TextUtils.isEmpty(token)) {
											editor
													.putString(
															"token",
															token);
											editor
													.putString(
															"mobile",
															mobile
																	.getText()
																	.toString());
											editor
													.putString(
															"password",
															password
																	.getText()
																	.toString());
											// The profile fetch is sent before the commit below,
											// but the saved values are written by that commit
											// regardless of how the fetch ends.
											getuserinfo(token);
										}
										// The puts above are saved only here. With an empty token
										// the editor holds no changes, and nothing new is written.
										editor.commit();
									}
								}
							} else if (status.equalsIgnoreCase("-99")) {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this,
										LoginActivity.class);
								startActivityForResult(intent, 5);
							} else {
								Util.ShowToast(LoginActivity.this, msginfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String message) {
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Log.e("为什么登录失败", "" + error);
					Util.ShowToast(LoginActivity.this, "登录失败");

				}
			};
			// Without network the request is skipped and the dialog is closed. Otherwise the
			// returned handler is kept for cancellation.
			if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
				httpHandler = XUtilsManager.getHttpUtilsInstance().send(
						HttpRequest.HttpMethod.POST, "https://server.example/api.php", params, callBack);
			} else {
				Util.ShowToast(this, "没有网络！");
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取个人资料
	 * 
	 * @param token
	 */
	private void getuserinfo(String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", token);
		DataListener.getDataFromUrl(LoginActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					if (json instanceof JSONObject) {
						Log.e("登录获取到的个人资料", "" + json);
						JSONObject obj = (JSONObject) json;
						if (obj != null) {
							// A new UserInfo replaces any earlier one in the static
							// Constant.userInfo; optString stores "" for each missing key.
							Constant.userInfo = new UserInfo();
							Constant.userInfo.setBirthday(obj
									.optString("birthday"));
							Constant.userInfo
									.setPic(obj.optString("pic"));
							Constant.userInfo.setTruename(obj
									.optString("truename"));
							Constant.userInfo.setSick(obj.optString("sick"));
							Constant.userInfo.setId(obj.optString("id"));
							Constant.userInfo.setNew_msg_num(obj
									.optString("new_msg_num"));
							Constant.userInfo.setSex(obj.optString("sex"));
							Constant.userInfo.setMobiles(obj
									.optString("mobiles"));
							Constant.userInfo.setIdcard(obj
									.optString("idcard"));
							Constant.userInfo.setSick(obj.optString("sick"));
							Constant.userInfo.setWeight(obj.optString("weight"));
							Constant.userInfo.setHeight(obj.optString("height"));
							// 设备标识注册服务器
							Util.regsiterPush(LoginActivity.this.getApplicationContext());
							Util.ShowToast(LoginActivity.this, "登录成功");
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							// CLEAR_TOP together with finish() leaves MainActivity on top without
							// this login screen under it.
							intent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}

			@Override
			public void OnFail(int status) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.login) {
			// The dialog is shown before the request and is closed by getDataFromNet's branches or
			// its callbacks.
			mDialog.show();
			getDataFromNet();
		} else if (v.getId() == R.id.register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.forget) {// 忘记密码
			startActivity(new Intent(this, ResetActivity.class));
		}
	}
}
