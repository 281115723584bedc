/*
 * Lets the user view and change a pregnancy-preparation date. On start it POSTs the token to
 * getUsergTime and shows the returned gestation_time in a TextView. Tapping the row opens a picker
 * dialog that writes its date into that same TextView. The confirm button POSTs that text to
 * updateUsergTime, and on status "1" the activity returns RESULT_OK and finishes. Both requests
 * share one HttpHandler field, so starting either cancels an unfinished one, and onDestroy cancels
 * whatever is still pending. In either response, status "-99" opens LoginActivity with request
 * code 5.
 */
package com.tortaren.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.view.MyPregnantPicker;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备孕时间设置页面
 */
public class PregnantTimeActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton imgbtn;
	private TextView titleTv, Tvbysj;
	private Button btnOk;
	private MyProgressDialog mDialog;
	/**
	 * Holds only the most recent request; each new request replaces it after cancelling an
	 * unfinished predecessor.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Built on first use and then reused, so the picker keeps its state between openings.
	 */
	private Dialog start_dialog;
	/**
	 * calendar seeds the picker and receives its chosen value; end_calendar is derived from it as
	 * one hour later.
	 */
	private Calendar calendar, end_calendar;
	private View vwlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_time);
		initView();
	}

	private void initView() {
		imgbtn = (ImageButton) findViewById(R.id.left);
		titleTv = (TextView) findViewById(R.id.title);
		btnOk = (Button) findViewById(R.id.right);
		Tvbysj = (TextView) findViewById(R.id.activity_pregnantTime_Tvbysj);
		vwlayout = findViewById(R.id.activity_pregnantTime_linlayout);
		imgbtn.setVisibility(View.VISIBLE);
		titleTv.setText("备孕时间");
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setText("确定");
		mDialog = new MyProgressDialog(this);
		// Shown before the fetch; every outcome of getUsergTime dismisses it, the no-network
		// branch included.
		mDialog.show();
		getUsergTime();
		btnOk.setOnClickListener(this);
		vwlayout.setOnClickListener(this);
		imgbtn.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first, then the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			mDialog.show();
			updateUsergTime();
			break;
		case R.id.activity_pregnantTime_linlayout:
			// Both calendars are rebuilt from fixed parsed strings on each tap, but only the first
			// tap's value reaches the picker, because setCalendar is called only when the dialog
			// is first built.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				java.util.Date d = format.parse("2015-12-13");
				java.util.Date d2 = format.parse("2015-12-14");
				calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(d);
				end_calendar = Calendar.getInstance(Locale.getDefault());
				end_calendar.setTime(d2);
				creatStartTimeSelect();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 创建开始时间选择器
	 * 
	 */
	private void creatStartTimeSelect() {
		// The listeners and window setup below run only once; later calls skip straight to show().
		if (start_dialog == null) {
			start_dialog = new Dialog(this, R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_pregnantpicker);
			final MyPregnantPicker picker = (MyPregnantPicker)start_dialog.findViewById(R.id.pregnant_datepicker);
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This label text is exactly what updateUsergTime sends, so the server
					// receives whatever format picker.getDate() produces.
					Tvbysj.setText(picker.getDate());
					calendar = picker.getCalendar();
					start_dialog.dismiss();
					end_calendar = (Calendar) calendar.clone();
					// Calendar is lenient by default, so the hour rolls over. For example, a
					// chosen hour of 23 becomes 24, which reads back as 00 on the next day.
					end_calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			picker.getCancle().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start_dialog.dismiss();
				}
			});
			Window window = start_dialog.getWindow();
			android.view.WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stretches the dialog to the full screen width, centred, with the custom enter/exit
			// animation.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			// Cancels only a request that is still running, meaning any state other than FAILURE,
			// SUCCESS or CANCELLED.
			if (httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}
	}

	/**
	 * 获取备孕时间
	 * 
	 */
	private void getUsergTime() {
		if (httpHandler != null) {
			if (httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}
		RequestParams params = new RequestParams();
		// token is the login token field inherited from BaseActivity.
		params.addBodyParameter("token", token);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取备孕时间.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsObject;
					try {
						jsObject = new JSONObject(responseInfo.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						String data = jsObject.optString("data");
						// Status "1" means success. data is a nested JSON string, and an empty one
						// leaves the label unchanged.
						if (status.equalsIgnoreCase("1")) {
							if (!TextUtils.isEmpty(data)) {
								JSONObject json = new JSONObject(data);
								String time = json.optString("gestation_time");
								Tvbysj.setText(time);
							}
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(PregnantTimeActivity.this, LoginActivity.class);
							startActivityForResult(intent, 5);
						} else {
							// Any other status shows the server's own info text as a toast.
							Util.ShowToast(PregnantTimeActivity.this, msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				Log.e("为什么登录失败", "" + error);
				Util.ShowToast(PregnantTimeActivity.this, "登录失败");
			}
		};
		// Without a network no request is sent, and the dialog shown in initView is dismissed
		// here.
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://api.clinic.example/api.php?a=getUsergTime", params,
					callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}

	/**
	 * 更新备孕时间
	 * 
	 */
	private void updateUsergTime() {
		if (httpHandler != null) {
			if (httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		Log.e("更新的时间为", Tvbysj.getText().toString());
		// Sends the label text as it stands: the loaded value, the picked value, or the layout's
		// default text if neither arrived.
		params.addBodyParameter("gestation_time", Tvbysj.getText().toString());
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取备孕时间.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsObject;
					try {
						jsObject = new JSONObject(responseInfo.result);
						if (jsObject != null) {
							String status = jsObject.optString("status");
							String msginfo = jsObject.optString("info");
							// On success, an empty result Intent with RESULT_OK is set before
							// finishing, so the caller only learns that the update succeeded.
							if (status.equalsIgnoreCase("1")) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
								Util.ShowToast(PregnantTimeActivity.this, "更新备孕时间成功");
							} else if (status.equalsIgnoreCase("-99")) {
								Intent intent = new Intent();
								intent.setClass(PregnantTimeActivity.this, LoginActivity.class);
								startActivityForResult(intent, 5);
							} else {
								Util.ShowToast(PregnantTimeActivity.this, msginfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				Log.e("为什么更新备孕时间失败", "" + error);
				Util.ShowToast(PregnantTimeActivity.this, "更新备孕时间失败");
			}
		};
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://api.clinic.example/api.php?a=updateUsergTime", params,
					callBack);
		} else {
			Util.ShowToast(this, "没有网络！");
			mDialog.dismiss();
		}
	}

}
