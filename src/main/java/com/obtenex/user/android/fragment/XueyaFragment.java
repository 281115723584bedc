/*
 * Collects one entry of systolic and diastolic pressure, heart rate, time and memo, and submits
 * it. Three value pickers and one time picker are each built on first click and then reused, so
 * each keeps its state between openings. Confirming a picker writes its value both to a label and
 * to the matching String field. Submission reads the fields rather than the labels, so a value
 * never picked is sent as its initial default. c_date and c_time are set in onViewCreated and
 * joined into log_time, so the view must exist before submitting.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.MinusPicker;
import com.ai.android.picker.XinlvPicker;
import com.ai.android.picker.XueyaPicker;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class XueyaFragment extends BaseFragment {

	private TextView shousuoya, shuzhangya, xinlv;
	private Dialog shousuo_dialog, shuzhang_dialog, xinlv_dialog;
	private Dialog time_dialog;
	private Calendar cale;
	private SimpleDateFormat format;
	private Button date, time;
	private EditText memo;
	// xueya
	private String systolicPressure = "140.90";// 收缩压
	private String diastolicPressure = "90.60";// 舒张压
	private String heartRate = "100";// 心率
	/**
	 * c_date is set once in onViewCreated as yyyy-MM-dd. c_time starts as the creation time and is
	 * replaced by whatever the time picker returns.
	 */
	private String c_date;// 日期
	private String c_time;// 时间

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xueya_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		date = aQuery.id(R.id.date).getButton();
		time = aQuery.id(R.id.time).getButton();
		shousuoya = aQuery.id(R.id.shousuoya).getTextView();
		shuzhangya = aQuery.id(R.id.shuzhangya).getTextView();
		xinlv = aQuery.id(R.id.xinlv).getTextView();
		aQuery.id(R.id.ssy).clicked(this);
		aQuery.id(R.id.szy).clicked(this);
		aQuery.id(R.id.xl).clicked(this);
		memo = aQuery.id(R.id.memo).getEditText();
		aQuery.id(R.id.tijiao).clicked(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		cale = Calendar.getInstance(Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd");
		date.setText("今日");
		c_date = format.format(cale.getTime());
		// Builds H:mm with only the minute zero-padded, e.g. hour 9 and minute 5 give "9:05", and
		// hour 14 and minute 30 give "14:30".
		c_time = cale.get(Calendar.HOUR_OF_DAY) + ":" + (cale.get(Calendar.MINUTE) < 10 ? "0" + cale.get(Calendar.MINUTE) : cale.get(Calendar.MINUTE));
		time.setText(c_time);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.date) {

		} else if (v.getId() == R.id.time) {
			creatTimeSelect();
		} else if (v.getId() == R.id.tijiao) {
			updateLogBloodpress();
		} else if (v.getId() == R.id.ssy) {
			creatShousuoSelect();
		} else if (v.getId() == R.id.szy) {
			creatShuzhangSelect();
		} else if (v.getId() == R.id.xl) {
			creatXinlvSelect();
		}
	}

	private void creatXinlvSelect() {
		// The dialog is built only once, and later clicks reshow the same dialog and picker.
		// setWeight therefore runs only at creation, with the value heartRate held then; after
		// that the picker keeps its own last position.
		if (xinlv_dialog == null) {
			xinlv_dialog = new Dialog(getActivity(), R.style.MyDialog);
			xinlv_dialog.setContentView(R.layout.my_xinlv_picker_layout);
			final XinlvPicker picker = (XinlvPicker) xinlv_dialog.findViewById(R.id.datepicker);
			picker.setWeight(heartRate);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label gets a unit suffix, while heartRate keeps the bare value that is
					// later sent as val3.
					xinlv.setText(picker.getValue() + "次/分");
					heartRate = picker.getValue();
					xinlv_dialog.dismiss();
				}
			});
			Window window = xinlv_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		xinlv_dialog.show();

	}

	private void creatShousuoSelect() {
		// Uses the same one-time build as creatXinlvSelect. This method and creatShuzhangSelect
		// share a layout but hold separate dialogs, so each pressure keeps its own picker and its
		// own confirm target.
		if (shousuo_dialog == null) {
			shousuo_dialog = new Dialog(getActivity(), R.style.MyDialog);
			shousuo_dialog.setContentView(R.layout.my_xueya_picker_layout);
			final XueyaPicker picker = (XueyaPicker) shousuo_dialog.findViewById(R.id.datepicker);
			picker.setWeight(systolicPressure);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shousuoya.setText(picker.getValue() + "mmHg");
					systolicPressure = picker.getValue();
					shousuo_dialog.dismiss();
				}
			});
			Window window = shousuo_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		shousuo_dialog.show();

	}

	private void creatShuzhangSelect() {
		if (shuzhang_dialog == null) {
			shuzhang_dialog = new Dialog(getActivity(), R.style.MyDialog);
			shuzhang_dialog.setContentView(R.layout.my_xueya_picker_layout);
			final XueyaPicker picker = (XueyaPicker) shuzhang_dialog.findViewById(R.id.datepicker);
			picker.setWeight(diastolicPressure);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shuzhangya.setText(picker.getValue() + "mmHg");
					diastolicPressure = picker.getValue();
					shuzhang_dialog.dismiss();
				}
			});
			Window window = shuzhang_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		shuzhang_dialog.show();

	}

	private void creatTimeSelect() {
		if (time_dialog == null) {
			time_dialog = new Dialog(getActivity(), R.style.MyDialog);
			time_dialog.setContentView(R.layout.my_minute_picker_layout);
			final MinusPicker picker = (MinusPicker) time_dialog.findViewById(R.id.datepicker);
			// The picker receives cale, the Calendar captured at view creation. On confirm, its
			// getDate result replaces both the button text and c_time, so log_time carries
			// whatever format that call returns.
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					time.setText(picker.getDate());
					c_time = picker.getDate();
					time_dialog.dismiss();
				}
			});
			Window window = time_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		time_dialog.show();
	}

	/**
	 * Sends val, val2 and val3 from the fields, and log_time as c_date, a space, then c_time, e.g.
	 * the date followed by " 9:05". On success only the labels and memo are cleared, and the
	 * fields keep the last picked values, so submitting again without new picks resends them.
	 * OnFail does nothing.
	 */
	private void updateLogBloodpress() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateLogBloodpress");
		params.put("log_time", c_date + " " + c_time);
		params.put("token", token);
		params.put("val", systolicPressure);
		params.put("val2", diastolicPressure);
		params.put("val3", heartRate);
		params.put("memo", memo.getText().toString());

		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object obj) {
				Util.ShowToast(getActivity(), "添加成功！");
				shousuoya.setText("");
				shuzhangya.setText("");
				xinlv.setText("");
				memo.setText("");
			}

			@Override
			public void OnFail(int errorCode) {

			}
		});

	}
}
