/*
 * Resets a forgotten password using the mobile number, an SMS code and a new password. The code
 * button calls getMobileCode, which requests a reset code and, on success, runs the same 60-second
 * Handler countdown that locks the button through can_send_code. The submit button checks the
 * fields and calls resetPassword, which closes the screen on success.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortaren.netutils.Utils;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

public class ResetActivity extends BaseActivity {
	private EditText mobile, sms_code, password;
	private Button get_msg_code;
	private Handler handler = new Handler();
	/**
	 * Stays false during the countdown so repeat taps send no second code request.
	 */
	private boolean can_send_code = true;
	private int one_minute = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pass_layout);
		aQuery.id(R.id.title).text("忘记密码");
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
		// This action differs from registration's code request.
		map.put("a", "getPwdMobilecode");
		map.put("mobile", mobile.getText().toString());
		DataListener.getDataFromUrl(ResetActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				if (result != null) {
					try {
						Util.ShowToast(ResetActivity.this, "验证码发送成功");
						can_send_code = false;
						get_msg_code.setText(one_minute + "s");
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								one_minute--;
								get_msg_code
										.setText(one_minute + "s");
								if (one_minute > 0) {
									// The Runnable reposts itself each second until one_minute
									// reaches 0, then resets to 60 and unlocks the button.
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

			// On failure the button stays unlocked, so a new code can be requested at once.
			@Override
			public void OnFail(int error_no) {
			}
		});
	}

	private void resetPassword() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The mobile number, SMS code and new password go together in one request.
		map.put("a", "getPwd");
		map.put("mobile", mobile.getText().toString());
		map.put("sms_code", sms_code.getText().toString());
		map.put("password", password.getText().toString());
		DataListener.getDataFromUrl(ResetActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				Util.ShowToast(ResetActivity.this, "重置密码成功！");
				// The screen closes only after the server reports success.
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
		// The view with the register id acts as the submit button here; the same field checks run
		// as on the registration screen.
		if (v.getId() == R.id.register) {
			if (TextUtils.isEmpty(mobile.getText().toString()))
				Util.ShowToast(ResetActivity.this, "手机号不能为空！");
			else if (TextUtils.isEmpty(sms_code.getText().toString()))
				Util.ShowToast(ResetActivity.this, "短信验证码不能为空！");
			else if (TextUtils.isEmpty(password.getText().toString()))
				Util.ShowToast(ResetActivity.this, "密码不能为空！");
			else
				resetPassword();
		} else if (v.getId() == R.id.get_msg_code) {
			if (TextUtils.isEmpty(mobile.getText().toString()))
				Util.ShowToast(ResetActivity.this, "手机号不能为空");
			else if (can_send_code)
				getMobileCode();
		}
	}

}
