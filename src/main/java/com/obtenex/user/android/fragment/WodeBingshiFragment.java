/*
 * Shows four profile rows, three of which open other activities, while the fourth holds a time
 * value that is loaded from and saved to a server. onViewCreated shows a progress dialog and POSTs
 * the user token to fetch the stored value; choosing a value in a bottom dialog writes it into the
 * row and POSTs it back. Both requests keep their handle in httpHandler, so starting one cancels
 * any still running, and onDestroy cancels whatever is left. A server status of -99 opens the
 * login screen, and any other status but 1 shows the server's message.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.view.MyPregnantPicker;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.DiseaseHistoryActivity;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YueJingZhouQiActivity;
import com.obtenex.user.android.YunShiActivity;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WodeBingshiFragment extends BaseFragment {
	
	private TextView tv_yjzq;
	private TextView tv_ys;
	private TextView tv_bysj;
	private TextView tv_jbs;
	private Dialog start_dialog;
	private  Calendar  calendar;
	private  Calendar  end_calendar;
	private MyProgressDialog mDialog;
	/**
	 * Handle of the latest request, shared by the fetch and the update, so only one request is
	 * kept alive at a time.
	 */
	private HttpHandler<String> httpHandler;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 return inflater.inflate(R.layout.bingshi_activity, container, false);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		aQuery.id(R.id.yjzq).clicked(this);
		aQuery.id(R.id.ys).clicked(this);
		aQuery.id(R.id.bysj).clicked(this);
		aQuery.id(R.id.jbs).clicked(this);
		tv_yjzq=(TextView)view.findViewById(R.id.tv_yjzq);
		tv_ys=(TextView)view.findViewById(R.id.tv_ys);
		tv_bysj=(TextView)view.findViewById(R.id.tv_bysj);
		tv_jbs=(TextView)view.findViewById(R.id.tv_jbs);
		mDialog = new MyProgressDialog(getActivity());
		// The dialog is shown before the request so that each callback and the no-network branch
		// can dismiss it.
		mDialog.show();
		getUsergTime();
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yjzq:
			startActivity(new Intent(getActivity(),YueJingZhouQiActivity.class));
			break;
		case R.id.ys:
			startActivity(new Intent(getActivity(),YunShiActivity.class));
			break;
		case R.id.bysj:
			// Seeds calendar and end_calendar from fixed parsed values before opening the picker;
			// a ParseException only prints a trace and no dialog opens.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			Date time1;
			Date time2;
			try {
				time1 = sdf2.parse("2015-12-13");
				time2 = sdf2.parse("2015-12-14");
				calendar = Calendar.getInstance(Locale.getDefault());
				calendar.setTime(time1);
				end_calendar = Calendar.getInstance(Locale.getDefault());
				end_calendar.setTime(time2);
				creatStartTimeSelect();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.jbs:
			startActivity(new Intent(getActivity(),DiseaseHistoryActivity.class));
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A handler in any state other than FAILURE, SUCCESS or CANCELLED is still running, so it
		// is cancelled and its callbacks cannot reach a destroyed fragment.
		if (httpHandler != null&&httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}
	
	
	/**
	 * 创建开始时间选择窗口
	 */
	private void creatStartTimeSelect() {
		// The dialog and picker are built once; calendar is handed to the picker only on this
		// first build, so later taps on the row reopen the same picker with whatever it last held.
		if (start_dialog == null) {
			start_dialog = new Dialog(getActivity(), R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_time_pregnantpicker);
			final MyPregnantPicker picker = (MyPregnantPicker) start_dialog.findViewById(R.id.pregnant_datepicker);
			picker.setCalendar(calendar);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text must be set before updateUsergTime runs, because that method reads
					// the value to send straight from tv_bysj.
					tv_bysj.setText(picker.getDate());
					mDialog.show();
					updateUsergTime();
					calendar=picker.getCalendar();
					start_dialog.dismiss();
					// end_calendar becomes one hour after the picked time; a lenient Calendar
					// carries hour 23 + 1 over into hour 0 of the next day.
					end_calendar=(Calendar) calendar.clone();
					end_calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)+1);
				}
			});
			picker.getCancle().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start_dialog.dismiss();
				}
			});
			// Stretches the dialog to the full screen width and anchors it to the bottom edge with
			// its own window animation.
			Window window = start_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}
	
	
	private void getUsergTime() {
		// Cancels a request still in flight, using the same state test as onDestroy.
		if (httpHandler != null&&httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",token);
		
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取备孕时间.result", "" + responseInfo.result);
				// 判断进度条是否显示
				if (mDialog != null && mDialog.isShowing()) 
				{
					mDialog.dismiss();
				}
				// An empty body leaves the row unchanged and a JSONException is only printed.
				// optString yields an empty string for a missing key, so a reply without status
				// falls through to the message toast.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						String status = jsObject.optString("status");
						String msginfo = jsObject.optString("info");
						String data = jsObject.optString("data");
						if (status.equalsIgnoreCase("1")) {
							// data is parsed as a nested JSON object and its gestation_time is
							// shown; an empty data string keeps the row as it was.
							if(!TextUtils.isEmpty(data))
							{
								JSONObject st_info = new JSONObject(data);
								String time = st_info.optString("gestation_time");
								tv_bysj.setText(time);
							}
						} else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							// Request code 5 is used for the login screen in both the fetch and
							// the update.
							startActivityForResult(intent, 5);
						} else 
						{
							Util.ShowToast(getActivity(),
									msginfo);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				// 判断进度条是否显示
				if (mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				Log.e("为什么获取数据失败", "" + error);
				Util.ShowToast(getActivity(), "获取数据失败");
			}
		};
		// The request is sent only when a network is available; otherwise a toast appears and the
		// dialog is dismissed at once, since no callback will run.
		if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null)
		{
			httpHandler=XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://app.healthapi.example/api.php?a=getUsergTime", params, callBack);
		}else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}		
	}
	
	
	private void updateUsergTime() {
		if (httpHandler != null&&httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",token);
		Log.e("更新的时间为", tv_bysj.getText().toString());
		// The body carries the token and the row's text exactly as displayed, so the server
		// receives the picker's date string as formatted.
		params.addBodyParameter("gestation_time",tv_bysj.getText().toString());
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("获取备孕时间.result", "" + responseInfo.result);
				// 判断进度条是否显示
				if (mDialog != null && mDialog.isShowing()) 
				{
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						if (jsObject != null) {
							String status = jsObject.optString("status");
							String msginfo = jsObject.optString("info");
							// Success only shows a toast; the row already shows the new value,
							// which was set before the request.
							if (status.equalsIgnoreCase("1")) {
								Util.ShowToast(getActivity(), "更新备孕时间成功");
							} else if (status.equalsIgnoreCase("-99")) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivityForResult(intent, 5);
							} else {
								Util.ShowToast(getActivity(),msginfo);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				// 判断进度条是否显示
				if (mDialog != null && mDialog.isShowing()) 
				{
					mDialog.dismiss();
				}
				Log.e("为什么更新备孕时间失败", "" + error);
				Util.ShowToast(getActivity(), "更新备孕时间失败");
			}
		};
		if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null)
		{
			httpHandler=XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://app.healthapi.example/api.php?a=updateUsergTime", params, callBack);
		}
		else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}		
	}
	

}
