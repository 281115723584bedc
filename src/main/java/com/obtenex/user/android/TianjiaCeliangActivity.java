/*
 * Creates or edits a measurement reminder made of a name, a period, time points, start and end
 * dates, and an on/off switch. A boolean "update" extra selects edit mode: checkUpdate prefills
 * every field from the intent, and the save also posts the extra "id"; otherwise the toggle starts
 * on. The period, time points, start date and end date are each chosen in a full-width dialog
 * anchored to the bottom of the screen, built on first use and reused afterwards. Confirming a
 * start date records calendar2, and the end picker refuses to open until that is set. Saving
 * checks three required fields, sends the request, and on success finishes with RESULT_OK.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.FuturePicker;
import com.ai.android.picker.TimeDatePicker;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.DataListener.OnDateRecieceListener;
import com.obtenex.user.android.util.Util;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TianjiaCeliangActivity extends BaseActivity implements
		OnToggleChanged {
	private ToggleButton tb;
	/**
	 * Each dialog is built on its first opening and kept, so later openings show the same picker
	 * instance with its own last state.
	 */
	private Dialog freq_dialog, time_dialog, start_dialog,end_dialog;
	private TextView measure_name, measure_freq, measure_time, start_time,
			end_time;
	/**
	 * calendar holds the time when the screen was created and seeds the start picker. calendar2 is
	 * a copy of the confirmed start; it is null until a start is confirmed and seeds the end
	 * picker.
	 */
	private Calendar calendar,calendar2;
	/**
	 * "1" means on and "0" means off; it is sent unchanged as my_switch.
	 */
	private String my_switch = "1";
	/**
	 * Chosen time points, one per element. They are sent as measure_time1, measure_time2, and so
	 * on, and are handed back to the time picker.
	 */
	private String[] measure_times;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tianjia_celiang_layout);
		aQuery.id(R.id.title).text("添加检查提醒");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		tb = (ToggleButton) findViewById(R.id.tixing);
		aQuery.id(R.id.zq).clicked(this);
		aQuery.id(R.id.sjd).clicked(this);
		aQuery.id(R.id.ks).clicked(this);
		aQuery.id(R.id.js).clicked(this);
		measure_name = aQuery.id(R.id.measure_name).getTextView();
		measure_freq = aQuery.id(R.id.measure_freq).getTextView();
		measure_time = aQuery.id(R.id.measure_time).getTextView();
		start_time = aQuery.id(R.id.start_time).getTextView();
		end_time = aQuery.id(R.id.end_time).getTextView();
		if (getIntent()!=null) {
			measure_name.setText(getIntent().getStringExtra("projectname"));
		}
		calendar = Calendar.getInstance(Locale.getDefault());
		tb.setOnToggleChanged(this);
		checkUpdate();
	}

	private void checkUpdate(){
		try {
			if (getIntent()!=null) {
				if (getIntent().getBooleanExtra("update", false)) {
					aQuery.id(R.id.title).text("修改测量提醒");
					// If this extra is absent, equals throws; the catch below then skips every
					// remaining prefill.
					my_switch=getIntent().getStringExtra("my_switch");
					if (my_switch.equals("1")) {
						tb.toggleOn();
					}else{
						tb.toggleOff();
					}
					
					measure_name.setText(getIntent().getStringExtra("measure_name"));
					measure_freq.setText(getIntent().getStringExtra("measure_freq"));
					measure_time.setText(getIntent().getStringExtra("measure_time"));
					start_time.setText(getIntent().getStringExtra("start_time"));
					end_time.setText(getIntent().getStringExtra("end_time"));
					my_switch=getIntent().getStringExtra("my_switch");
					// Splits on single spaces, the format createTimeAlert writes. Two points
					// joined by one space become a two-element array again.
					measure_times = getIntent().getStringExtra("measure_time").split(" ");
					measure_time.setText(getIntent().getStringExtra("measure_time"));
				}else{
					tb.toggleOn();
				}
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
	
	private void createAlert() {
		// setValue runs only when the dialog is built. Reopening therefore keeps the picker's own
		// state rather than re-reading measure_freq.
		if (freq_dialog == null) {
			freq_dialog = new Dialog(this, R.style.MyDialog);
			freq_dialog.setContentView(R.layout.my_tixing_dialog_layout);
			final DatePicker datePicker = (DatePicker) freq_dialog
					.findViewById(R.id.datepicker);
			datePicker.setValue(measure_freq.getText().toString());
			datePicker.getQueding().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					measure_freq.setText(datePicker.getValue());
					freq_dialog.dismiss();
				}
			});
			// Stretches the window to the full screen width, anchors it to the bottom and applies
			// the custom animation; the other dialogs repeat this block.
			Window window = freq_dialog.getWindow();
			LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		freq_dialog.show();
	}

	private void addTipmeasure() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the same action name as updateTipmeasure. The two requests differ by the id
		// parameter, which only the update sends.
		map.put("a", "updateTipmeasure");
		map.put("token", token);
		map.put("measure_name", measure_name.getText().toString());
		map.put("measure_freq", measure_freq.getText().toString());
		// Numbering starts at 1, so a three-element array yields measure_time1, measure_time2 and
		// measure_time3.
		for (int i = 0; i < measure_times.length; i++) {
			map.put("measure_time" + (i + 1),measure_times[i]);
		}
		map.put("start_time", start_time.getText().toString());
		map.put("end_time", end_time.getText().toString());
		map.put("my_switch", my_switch);
		DataListener.getDataFromUrl(this, map, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TianjiaCeliangActivity.this, "添加成功！");
						// The result carries no extras; the caller sees only RESULT_OK.
						Intent data=new Intent();
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void OnFail(int code) {
					}
				});
	}
	
	private void updateTipmeasure() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "updateTipmeasure");
		map.put("token", token);
		map.put("measure_name", measure_name.getText().toString());
		map.put("measure_freq", measure_freq.getText().toString());
		for (int i = 0; i < measure_times.length; i++) {
			map.put("measure_time" + (i + 1),measure_times[i]);
		}
		map.put("start_time", start_time.getText().toString());
		map.put("end_time", end_time.getText().toString());
		map.put("my_switch", my_switch);
		// Identifies the reminder being edited, using the id passed in by the caller.
		map.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, map, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(TianjiaCeliangActivity.this, "更新成功！");
						Intent data=new Intent();
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void OnFail(int code) {
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			// Code 1 is the request started from the clxm branch of onClick.
			if (requestCode==1) {
				measure_name.setText(data.getStringExtra("data"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.clxm) {
			Intent intent = new Intent();
			intent.setClass(this, CeliangActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.zq) {
			createAlert();
		} else if (v.getId() == R.id.sjd) {
			createTimeAlert();
		}else if (v.getId()==R.id.right) {
			// Checks run in a fixed order, and only the first empty field's message appears;
			// nothing is sent until all three are filled. Start and end dates are not checked.
			if(TextUtils.isEmpty(measure_name.getText().toString())){
				Util.ShowToast(this, "请选择测量项目！");
			}else if(TextUtils.isEmpty(measure_freq.getText().toString())){
				Util.ShowToast(this, "请选择测量周期！");
			}else if(TextUtils.isEmpty(measure_time.getText().toString())){
				Util.ShowToast(this, "请选择测量时间点！");
			}else{
				// Uses the same "update" extra as checkUpdate, so the request kind matches how the
				// screen was prefilled.
				if (getIntent().getBooleanExtra("update", false)) {
					updateTipmeasure();
				}else{
					addTipmeasure();
				}
			}
		}else if (v.getId()==R.id.ks) {
			createStarttimeSelect();
		}else if (v.getId()==R.id.js) {
			// The end picker is seeded from calendar2, so a start date has to be confirmed first.
			if (calendar2==null) {
				Util.ShowToast(this, "请先选择开始时间！");
			}else{
				createEndtimeSelect();
			}
		}
	}

	@Override
	public void onToggle(boolean on) {
		my_switch = on ? "1" : "0";
	}

	
	private void createStarttimeSelect() {
		if (start_dialog == null) {
			start_dialog = new Dialog(this, R.style.MyDialog);
			start_dialog.setContentView(R.layout.my_future_picker_layout);
				final FuturePicker picker = (FuturePicker) start_dialog
					.findViewById(R.id.datepicker);
				picker.setTitle("选择开始时间");
				// Seeds the picker with the time captured in onCreate.
				picker.setCalendar(calendar);
				picker.getQueding().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						start_time.setText(picker.getDate());
						// The clone keeps calendar2 separate from the picker's own Calendar
						// object.
						calendar2=(Calendar) picker.getCalendar().clone();
						start_dialog.dismiss();
					}
				});
			Window window = start_dialog.getWindow();
			LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		start_dialog.show();
	}
	
	private void createEndtimeSelect() {
		if (end_dialog == null) {
			end_dialog = new Dialog(this, R.style.MyDialog);
			end_dialog.setContentView(R.layout.my_future_picker_layout);
				final FuturePicker picker = (FuturePicker) end_dialog
					.findViewById(R.id.datepicker);
				picker.setTitle("选择结束时间");
				picker.setCalendar(calendar2);
				picker.getQueding().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						end_time.setText(picker.getDate());
						end_dialog.dismiss();
					}
				});
			Window window = end_dialog.getWindow();
			LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		end_dialog.show();
	}
	
	
	private void createTimeAlert() {
		if (time_dialog == null) {
			time_dialog = new Dialog(this, R.style.MyDialog);
			time_dialog.setContentView(R.layout.my_time_dialog_layout);

			final TimeDatePicker datePicker = (TimeDatePicker) time_dialog
					.findViewById(R.id.datepicker);
			datePicker.setValue(measure_times);
			datePicker.getQueding().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] times= datePicker.getValue();
					measure_times=times;
					// Appends a space after each point and then deletes the last character. For
					// example, two points a and b give "a b " and then "a b". measure_times keeps
					// the same array, which is the one sent on save.
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < times.length; i++) {
						sb.append(times[i]).append(" ");
					}
					sb=sb.deleteCharAt(sb.length()-1);
					measure_time.setText(sb.toString());
					time_dialog.dismiss();
				}
			});
			Window window = time_dialog.getWindow();
			LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		time_dialog.show();
	}
}
