/*
 * Shows and saves the user's menstrual-cycle settings: the last-period date, cycle length and
 * period length. onCreateView reads the token from the "setting" preferences, shows a progress
 * dialog and calls getDataFromNet to pre-fill the form from getUserMenses. The save button checks
 * the date text and calls updateUserMenses, which posts the form to updateUserMenses. Both
 * requests share one httpHandler field, so starting either one cancels the other while it is still
 * running. Both also close the shared mDialog on every outcome, and both send the user to
 * LoginActivity when the server returns status -99.
 */
package com.tortaren.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortaren.json.TimeExchange;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.Utils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.view.MytimePicker;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.fragment.BaseFragment;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "type" argument picks which labels the form shows, and it is also sent to the server
 * unchanged as is_rule.
 */
public class YuejingzhouqiFragement extends BaseFragment implements View.OnClickListener {
	private Button tvsave, tvcancle;
	private TextView date;
	/**
	 * calendar holds the date chosen in the picker; end_calendar is a copy of it moved one hour
	 * later.
	 */
	private Calendar calendar, end_calendar;
	private String type;
	private Dialog start_dialog;
	private EditText zqday, jqiday;
	/**
	 * token
	 */
	private String token;
	protected SharedPreferences setting;
	private TextView yuejingzhouqi, yuejingdate;
	/**
	 * 月经经期信息
	 */
	private String next_menses_day, menses_period, menses_days, is_rule;
	/**
	 * A single progress dialog is shared by the first load and by every save; each network path
	 * must dismiss it.
	 */
	private MyProgressDialog mDialog;
	/**
	 * Holds the latest request from either method, so a new request can cancel one that is still
	 * running.
	 */
	private HttpHandler<String> httpHandler;

	/**
	 * 更改用户月经周期信息
	 */
	private void updateUserMenses() {
		// 防止重复提交
		if (httpHandler != null) {
			// A request not yet in FAILURE, SUCCESS or CANCELLED is still running and is
			// cancelled. A save made while the first load is pending therefore stops that load.
			if (httpHandler.getState() != HttpHandler.State.FAILURE
					&& httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("is_rule", is_rule);
		// The form keeps the date as yyyy-MM-dd text, and TimeExchange.getTimestamp converts it
		// before sending; the map below gets the same converted value.
		params.addBodyParameter("next_menses_day", TimeExchange.getTimestamp(next_menses_day));
		params.addBodyParameter("menses_period", menses_period);
		params.addBodyParameter("menses_days", menses_days);
		Map<String, String> map = new HashMap<String, String>();
		map.put("is_rule", is_rule);
		map.put("next_menses_day", TimeExchange.getTimestamp(next_menses_day));
		map.put("menses_period", menses_period);
		map.put("menses_days", menses_days);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("arg0.result", "" + arg0.result);
				// The dialog is dismissed before parsing, so a body that is empty or not JSON
				// still unblocks the screen; JSON errors are only logged.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(arg0.result)) {
					JSONObject jsObject;
					try {
						jsObject = new JSONObject(arg0.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						// Status "1" closes the host activity. "-99" opens LoginActivity with
						// request code 5. Any other status shows the server's info text.
						if (status.equalsIgnoreCase("1")) {
							Util.ShowToast(getActivity(), "\u66f4\u65b0\u6708\u7ecf\u5468\u671f\u6210\u529f");
							getActivity().finish();
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivityForResult(intent, 5);
						} else {
							Util.ShowToast(getActivity(), msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("\u4e3a\u4ec0\u4e48\u83b7\u53d6\u6570\u636e\u5931\u8d25", "" + arg0);
				Util.ShowToast(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25");

			}

		};
		// The request is sent only when NetUtils reports a network. Otherwise a toast is shown and
		// the dialog that onClick opened is closed, so nothing stays blocked.
		if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/api.php?a=updateUserMenses", params, callBack);
		} else {
			Util.ShowToast(getActivity(), "\u6ca1\u6709\u7f51\u7edc\uff01");
			mDialog.dismiss();
		}
	}

	/**
	 * 此接口为 Fragment 提供内容给 Activity。
	 * 
	 */
	public interface CallBack {
		/**
		 * 这个方法的参数就是需要传递出去的内容
		 * 
		 * @param data
		 */
		void getResult(String data);
	}

	/**
	 * 通过这个方法获得 Fragment 中的各种数据，比如说 EditText 中的内容
	 * 
	 * @param callBack
	 */
	public void getEditText(CallBack callBack) {
		// 可以像下面这样取值
		String msg = zqday.getText().toString();
		callBack.getResult(msg);
	}

	/**
	 * 得到 Fragment 对象
	 * 
	 * @param type
	 * @return
	 */
	public static YuejingzhouqiFragement getFragment(String type) {
		// The type travels in the arguments Bundle and is read back in onCreateView.
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		YuejingzhouqiFragement yuejingzhouqiFragement = new YuejingzhouqiFragement();
		yuejingzhouqiFragement.setArguments(bundle);
		return yuejingzhouqiFragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yuejingzhouqi, container, false);
		// The dialog is shown before getDataFromNet runs, and that method's callbacks or its
		// no-network branch dismiss it.
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		tvsave = (Button) view.findViewById(R.id.fragment_yuejing_save);
		tvcancle = (Button) view.findViewById(R.id.fragment_yuejing_cancle);
		date = (TextView) view.findViewById(R.id.fragment_yuejing_date);
		zqday = (EditText) view.findViewById(R.id.fragment_yuejing_zqday);
		jqiday = (EditText) view.findViewById(R.id.fragment_yuejing_jqiday);
		yuejingzhouqi = (TextView) view.findViewById(R.id.fragment_yuejing_yuejingzhouqi);
		yuejingdate = (TextView) view.findViewById(R.id.fragment_yuejing_yuejingdate);
		type = getArguments().getString("type");
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The token must be read before getDataFromNet below, because that request sends it. A
		// missing key gives an empty token.
		token = setting.getString("token", "");
		// Type "1" picks the first set of labels and hints, and any other value picks the second.
		// Both sets put the same placeholder text in the date field.
		if (type.equals("1")) {
			yuejingzhouqi.setText("\u6708\u7ecf\u5468\u671f\u662f?");
			yuejingdate.setText("\u6708\u7ecf\u7ecf\u671f\u662f?");
			date.setText("\u70b9\u51fb\u6b64\u884c\u9009\u62e9");
			zqday.setHint("\u5468\u671f\u5929\u6570");
			jqiday.setHint("\u7ecf\u671f\u5929\u6570");
		} else {
			yuejingzhouqi.setText("\u6708\u7ecf\u5468\u671f\u5e73\u5747\u662f?");
			yuejingdate.setText("\u6708\u7ecf\u7ecf\u671f\u5e73\u5747\u662f?");
			date.setText("\u70b9\u51fb\u6b64\u884c\u9009\u62e9");
			zqday.setHint("\u5e73\u5747\u5468\u671f");
			jqiday.setHint("\u5e73\u5747\u7ecf\u671f");
		}
		getDataFromNet();
		zqday.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		jqiday.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		date.setOnClickListener(this);
		tvsave.setOnClickListener(this);
		tvcancle.setOnClickListener(this);
		return view;

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The same yyyy-MM-dd pattern sets up the picker's calendars and checks the date text on
		// save.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		switch (v.getId()) {
		case R.id.fragment_yuejing_date:
			// 上次是否经期开始时间
			try {
				// Fixed literal dates set calendar and end_calendar, with end_calendar one day
				// later, before the picker opens. The picker only reads calendar the first time
				// its dialog is built.
				Date d = format.parse("2015-12-13");
				Date d2 = format.parse("2015-12-14");
				calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(d);
				end_calendar = Calendar.getInstance(Locale.getDefault());
				end_calendar.setTime(d2);
				creatStartTimeSelect();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.fragment_yuejing_save:
			mDialog.show();
			// All three fields are read as text. Only the date is checked here; the two day counts
			// are sent as typed.
			next_menses_day = date.getText().toString();
			menses_period = zqday.getText().toString();
			menses_days = jqiday.getText().toString();
			is_rule = type;
			try {
				Date date = format.parse(next_menses_day);
				calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(date);
			} catch (ParseException e) {
				next_menses_day = "";
			}
			// An empty date closes the dialog opened above and shows a toast without sending
			// anything. A valid date goes on to updateUserMenses, which closes the dialog in its
			// callbacks.
			if (TextUtils.isEmpty(next_menses_day)) {
				mDialog.dismiss();
				Util.ShowToast(getActivity(), "\u8bf7\u9009\u62e9\u6708\u7ecf\u65e5\u671f");
				return;
			} else {
				updateUserMenses();
			}
			break;
		case R.id.fragment_yuejing_cancle:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	private void creatStartTimeSelect() {
		// The dialog is built once and cached. Later clicks reopen the same picker with its last
		// selection, not the calendar just set in onClick.
		if (start_dialog == null) {
			start_dialog = new Dialog(getActivity(), R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_picker_layout);
			final MytimePicker picker = (MytimePicker) start_dialog.findViewById(R.id.datepicker);
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming copies the picker's text into the date field. Save later parses
					// that field, so the picker's text has to be in yyyy-MM-dd form to be
					// accepted.
					date.setText(picker.getDate());
					calendar = picker.getCalendar();
					start_dialog.dismiss();
					end_calendar = (Calendar) calendar.clone();
					// Calendar is lenient by default, so hour 23 plus 1 gives 24, which rolls over
					// to 00:00 on the next day.
					end_calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
				}
			});
			picker.getCancle().setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start_dialog.dismiss();
				}
			});
			Window window = start_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 屏幕宽度 单位像素
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}

	/**
	 * 请求网络 获取数据
	 */
	private void getDataFromNet() {
		// 防止重复提交
		if (httpHandler != null) {
			if (httpHandler.getState() != HttpHandler.State.FAILURE
					&& httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("arg0.result", "" + arg0.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("\u6708\u7ecf\u60c5\u51b5", arg0.result);
				if (!TextUtils.isEmpty(arg0.result)) {
					JSONObject jsObject;
					try {
						jsObject = new JSONObject(arg0.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						if (status.equalsIgnoreCase("1")) {
							// "data" is itself a JSON object. optString turns it back into text,
							// and it is parsed again here.
							String data = jsObject.optString("data");
							if (!TextUtils.isEmpty(data)) {
								JSONObject json = new JSONObject(data);
								if (json != null) {
									// optString returns "" for a missing key, so absent values
									// leave the fields empty and keep their hints visible.
									date.setText(json.optString("next_menses_day"));
									zqday.setText(json.optString("menses_period"));
									jqiday.setText(json.optString("menses_days"));
								}
							}
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivityForResult(intent, 5);
						} else {
							Util.ShowToast(getActivity(), msginfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("\u4e3a\u4ec0\u4e48\u767b\u5f55\u5931\u8d25", "" + arg0);
				// A failed first load only closes the dialog and shows a toast, and the form stays
				// empty for manual entry.
				Util.ShowToast(getActivity(), "\u767b\u5f55\u5931\u8d25");
			}

		};
		if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/api.php?a=getUserMenses", params, callBack);
		} else {
			// With no network the first load is skipped and the progress dialog is closed, so the
			// form can still be filled in and saved.
			Util.ShowToast(getActivity(), "\u6ca1\u6709\u7f51\u7edc\uff01");
			mDialog.dismiss();
		}
	}
}
