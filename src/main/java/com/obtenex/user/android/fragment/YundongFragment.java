/*
 * Records one exercise log entry. The user picks a type, a duration and a time in bottom dialogs,
 * types a memo and presses submit, which calls updateLogSport. The choices live in fields: current
 * indexes the yundongs string array, al holds the duration picker's value, and c_date and c_time
 * hold the date and time. updateLogSport sends these together with the inherited token. Each
 * dialog is built on first use and then reused, so reopening it keeps its earlier state. After a
 * successful submit the type, duration and memo texts are cleared, but current, al and the time
 * keep their values.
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

import com.ai.android.picker.AlarmPicker;
import com.ai.android.picker.MinusPicker;
import com.ai.android.picker.YundongPicker;
import com.androidquery.AQuery;
import com.tortaren.netutils.Utils;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class YundongFragment extends BaseFragment {

	private Button date;
	private Button time;
	private TextView ydlx;
	private TextView ydsc;
	private EditText memo;
	private Dialog yundong_dialog;
	private Dialog time_dialog;
	private Calendar cale;
	private String c_date;
	private String c_time;
	private SimpleDateFormat format;
	private String[] yundongs;
	/**
	 * Defaults to 0, so the first entry of yundongs is sent if no type is ever picked.
	 */
	private int current;
	private Dialog alarm_dialog;
	/**
	 * Sent unchanged as val_minutes, and it also seeds the duration picker; this starting value
	 * stays in use until the picker is confirmed.
	 */
	private String al = "0,30";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yundong_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// aQuery and token are not declared here; they are inherited from BaseFragment.
		date = aQuery.id(R.id.date).getButton();
		time = aQuery.id(R.id.time).getButton();
		ydlx = aQuery.id(R.id.sjsj).getTextView();
		ydsc = aQuery.id(R.id.qcsj).getTextView();

		aQuery.id(R.id.sj).clicked(this);
		aQuery.id(R.id.qc).clicked(this);

		memo = aQuery.id(R.id.memo).getEditText();
		// The memo box's focus handling comes from the Utils library.
		memo.setOnFocusChangeListener(Utils.mOnFocusChangeListener);

		aQuery.id(R.id.tijiao).clicked(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		cale = Calendar.getInstance(Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd");
		date.setText("今日");

		yundongs = getResources().getStringArray(R.array.yundongs);

		// No picker changes c_date, so the logged date is always the day the view was created.
		c_date = format.format(cale.getTime());
		// Pads only the minute, giving H:mm: hour 9 and minute 5 give "9:05", and hour 14 and
		// minute 30 give "14:30".
		c_time = cale.get(Calendar.HOUR_OF_DAY)
				+ ":"
				+ (cale.get(Calendar.MINUTE) < 10 ? "0"
						+ cale.get(Calendar.MINUTE) : cale
						.get(Calendar.MINUTE));
		time.setText(c_time);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.date) {
			// the date button has no action
		} else if (v.getId() == R.id.time) {
			creatTimeSelect();
		} else if (v.getId() == R.id.tijiao) {
			updateLogSport();
		} else if (v.getId() == R.id.sj) {
			creatYundongSelect();
		} else if (v.getId() == R.id.qc) {
			creatAlarmSelect();
		}
	}


	private void creatAlarmSelect() {
		// Built once; later calls only show the existing dialog, so the picker keeps its last
		// position.
		if (alarm_dialog == null) {
			alarm_dialog = new Dialog(getActivity(), R.style.MyDialog);
			alarm_dialog.setContentView(R.layout.my_alarm_picker_layout);
			final AlarmPicker picker = (AlarmPicker) alarm_dialog
					.findViewById(R.id.datepicker);
			// The picker is seeded from al only at creation.
			picker.setCalendar(al);
			picker.getQueding().setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// al takes the picker's value for the request, while the label shows
							// getDate's text.
							al = picker.getValue();
							ydsc.setText(picker.getDate());
							alarm_dialog.dismiss();
						}
					});
			Window window = alarm_dialog.getWindow();
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Makes the dialog span the full screen width and anchors it to the bottom edge.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		alarm_dialog.show();
	}

	private void creatTimeSelect() {
		if (time_dialog == null) {
			time_dialog = new Dialog(getActivity(), R.style.MyDialog);
			time_dialog.setContentView(R.layout.my_minute_picker_layout);
			final MinusPicker picker = (MinusPicker) time_dialog
					.findViewById(R.id.datepicker);
			// Seeded with the calendar taken when the view was created.
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							time.setText(picker.getDate());
							// Replaces the H:mm text built in onViewCreated with the picker's
							// string, which is sent as is in log_time.
							c_time = picker.getDate();
							time_dialog.dismiss();
						}
					});
			Window window = time_dialog.getWindow();
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		time_dialog.show();
	}

	private void creatYundongSelect() {
		if (yundong_dialog == null) {
			yundong_dialog = new Dialog(getActivity(), R.style.MyDialog);
			yundong_dialog.setContentView(R.layout.my_yundong_picker_layout);
			final YundongPicker picker = (YundongPicker) yundong_dialog
					.findViewById(R.id.datepicker);
			// Starts at the last confirmed index, or 0 on first use.
			picker.setXinqing(current);
			picker.getQueding().setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// getValueIndex is used directly as the index into yundongs, both for
							// the label and later for val_type.
							current = picker.getValueIndex();
							ydlx.setText(yundongs[current]);
							yundong_dialog.dismiss();
						}
					});
			Window window = yundong_dialog.getWindow();
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		yundong_dialog.show();
	}

	private void updateLogSport() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateLogSport");
		// Sends c_date, a space, then c_time.
		params.put("log_time", c_date + " " + c_time);
		params.put("token", token);
		// Sends the type's text from the array, not its index.
		params.put("val_type", yundongs[current]);
		params.put("val_minutes", al);
		params.put("memo", memo.getText().toString());
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// Only the displayed texts are reset; a second submit without new picks
						// sends the same type, duration and time again.
						Util.ShowToast(getActivity(), "添加成功！");
						ydsc.setText("");
						ydlx.setText("");
						memo.setText("");
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}
}
