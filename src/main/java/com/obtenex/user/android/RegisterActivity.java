/*
 * Registers an account from a mobile number, an SMS code and a password, then loads the new user's
 * profile and moves on to WanshanActivity. The code button calls getMobileCode, which on success
 * starts a 60-second countdown that reposts itself on a Handler and locks the button through
 * can_send_code. The register button checks the three fields, then reg stores the returned token
 * and chains to getUserinfo. getUserinfo fills Constant.userInfo before leaving this screen.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortaren.netutils.Utils;
import com.obtenex.user.android.entity.UserInfo;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private EditText mobile, sms_code, password, idcard;
	private Button get_msg_code;
	private Handler handler = new Handler();
	/**
	 * Stays false while the countdown runs, so taps on the code button send nothing.
	 */
	private boolean can_send_code = true;
	/**
	 * Seconds left in the countdown; it is put back to 60 when it reaches zero so the next
	 * countdown starts full.
	 */
	private int one_minute = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		aQuery.id(R.id.title).text("注册");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.register).clicked(this);
		aQuery.id(R.id.login).clicked(this);
		mobile = aQuery.id(R.id.mobile).getEditText();
		sms_code = aQuery.id(R.id.sms_code).getEditText();
		password = aQuery.id(R.id.password).getEditText();
		mobile.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		sms_code.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		password.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		get_msg_code = aQuery.id(R.id.get_msg_code).clicked(this).getButton();
	}

	private void getMobileCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "getMobilecode");
		map.put("mobile", mobile.getText().toString());
		DataListener.getDataFromUrl(RegisterActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				if (result != null) {
					try {
						Util.ShowToast(RegisterActivity.this, "验证码发送成功");
						can_send_code = false;
						get_msg_code.setText(one_minute + "s");
						// Each tick runs one second after the last: 60s shows first, then 59s and
						// so on. At 0 the label shows 0s and is then immediately replaced by the
						// button text, so the button unlocks after 60 ticks.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								one_minute--;
								get_msg_code
										.setText(one_minute + "s");
								if (one_minute > 0) {
									// The Runnable reposts itself, so one post drives the whole
									// countdown.
									handler.postDelayed(this, 1000);
								} else {
									one_minute = 60;
									get_msg_code.setText("获取验证码");
									can_send_code = true;
								}
							}
						}, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnFail(int error_no) {
			}
		});
	}

	private void reg() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "reg");
		map.put("mobile", mobile.getText().toString());
		map.put("sms_code", sms_code.getText().toString());
		map.put("password", password.getText().toString());
		DataListener.getDataFromUrl(RegisterActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				// The result is taken as the token string. It is committed to preferences to
				// persist, and also set on the field, because getUserinfo reads the field.
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("token", result.toString());
				editor.commit();
				token = result.toString();
				// The profile request is started only after the token is known, because it sends
				// that token.
				getUserinfo();
			}

			@Override
			public void OnFail(int error_no) {
			}
		});
	}

	private void getUserinfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("show_loading", "");
		map.put("a", "getuserinfo");
		DataListener.getDataFromUrl(RegisterActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				// optString gives an empty string for a missing key, so absent profile fields do
				// not throw. The cast expects the result to be a JSONObject.
				JSONObject obj = (JSONObject) result;
				Constant.userInfo = new UserInfo();
				Constant.userInfo.setBirthday(obj.optString("birthday"));
				Constant.userInfo.setIdcard(obj.optString("idcard"));
				Constant.userInfo.setMobiles(obj.optString("mobiles"));
				Constant.userInfo.setPic(obj.optString("pic"));
				Constant.userInfo.setSex(obj.optString("sex"));
				Constant.userInfo.setTruename(obj.optString("truename"));
				Constant.userInfo.setSick(obj.optString("sick"));
				Constant.userInfo.setId(obj.optString("id"));
				Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
				Util.ShowToast(RegisterActivity.this, "注册成功！");
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(RegisterActivity.this, WanshanActivity.class);
				startActivity(intent);
				// finish removes the registration screen, so going back does not return to it.
				finish();
			}

			@Override
			public void OnFail(int error_no) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the first empty field is reported, in the order mobile, SMS code, password.
		if (v.getId() == R.id.register) {
			if (TextUtils.isEmpty(mobile.getText().toString()))
				Util.ShowToast(RegisterActivity.this, "手机号不能为空！");
			else if (TextUtils.isEmpty(sms_code.getText().toString()))
				Util.ShowToast(RegisterActivity.this, "短信验证码不能为空！");
			else if (TextUtils.isEmpty(password.getText().toString()))
				Util.ShowToast(RegisterActivity.this, "密码不能为空！");
			else
				reg();
		} else if (v.getId() == R.id.login) {
			// The login button just closes this screen.
			finish();
		} else if (v.getId() == R.id.get_msg_code) {
			if (TextUtils.isEmpty(mobile.getText().toString()))
				Util.ShowToast(RegisterActivity.this, "手机号不能为空");
			else if (can_send_code)
				getMobileCode();
		}
	}

}
