/*
 * Collects a date, a time, four readings in mmol/L and a memo, and sends them in one
 * "updateLogBloodfat" request through DataListener. The c_* string fields hold the values to be
 * sent: they start from defaults and from the current clock, and each picker dialog's confirm
 * button overwrites one of them along with its label. Each dialog is built on its first use,
 * seeded from its c_* field at that moment, and then kept and shown again. After a successful send
 * the labels and memo are cleared, but the c_* fields keep their last values.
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
import com.ai.android.picker.XuezhiPicker;
import com.androidquery.AQuery;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class XuezhiFragment extends BaseFragment {
	
	private Button date;
	private Button time;
	private EditText memo;
	private TextView dangucun;
	private TextView ganyousanzhi;
	private TextView zhidanbai;
	private TextView dizhidanbai;
	/**
	 * Built in onViewCreated with the default locale; turns cale's date into the yyyy-MM-dd part
	 * of log_time.
	 */
	private SimpleDateFormat format;
	/**
	 * Captured once when the view is created; both the initial date and time and the time picker's
	 * starting point come from it.
	 */
	private Calendar cale;
	
	private Dialog time_dialog;
	private Dialog dgc_dialog;
	private Dialog g_dialog;
	private Dialog z_dialog;
	private Dialog d_dailog; 
	
	/**
	 * c_date and c_time are joined with a space into the log_time request parameter.
	 */
	private String c_date;
	private String c_time;
	/**
	 * These defaults are sent as they are if the user never confirms the matching picker.
	 */
	private String c_dgc = "3.00";
	private String c_g = "1.00";
	private String c_z = "1.00";
	private String c_d = "1.00";
	private static final String UNIT = "mmol/L";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xuezhi_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// aQuery and token are not declared here, so they are inherited from BaseFragment.
		date = aQuery.id(R.id.date).getButton();
		time = aQuery.id(R.id.time).getButton();
		memo = aQuery.id(R.id.memo).getEditText();
		
		dangucun = aQuery.id(R.id.dangucun).getTextView();
		ganyousanzhi = aQuery.id(R.id.ganyousanzhi).getTextView();
		zhidanbai = aQuery.id(R.id.zhidanbai).getTextView();
		dizhidanbai = aQuery.id(R.id.dizhidanbai).getTextView();
		
		aQuery.id(R.id.dgc).clicked(this);
		aQuery.id(R.id.gysz).clicked(this);
		aQuery.id(R.id.zdb).clicked(this);
		aQuery.id(R.id.dzdb).clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		
		cale = Calendar.getInstance(Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// The button shows a fixed label, while c_date holds the real formatted date that is sent.
		date.setText("今日");
		c_date = format.format(cale.getTime());
		// Only the minute is zero-padded. For example, 9:05 gives "9:05" and 14:30 gives "14:30",
		// so the hour may have one or two digits.
		c_time = cale.get(Calendar.HOUR_OF_DAY)+":"+(cale.get(Calendar.MINUTE)<10?("0"+cale.get(Calendar.MINUTE)):cale.get(Calendar.MINUTE));
		time.setText(c_time);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each dispatch is by view id; the date button has no action in this branch.
		if(v.getId() == R.id.date) {
			
		}else if(v.getId() == R.id.time) {
			creatTimeSelect();
		}else if(v.getId() == R.id.dgc) {
			creatDgcSelect();
		}else if(v.getId() == R.id.gysz) {
			creatGSelect();
		}else if(v.getId() == R.id.zdb) {
			creatZSelect();
		}else if(v.getId() == R.id.dzdb) {
			creatDSelect();
		}else if(v.getId() == R.id.tijiao) {
			updateLogBloodfat();
		}
	}
	
	private void updateLogBloodfat() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateLogBloodfat");
		// For example, the request sends "2024-03-01 9:05" when the time was never changed through
		// the picker.
		params.put("log_time", c_date + " " + c_time);
		params.put("token", token);
		// The values go to val through val4 in a fixed order: dgc, g, z, d.
		params.put("val", c_dgc);
		params.put("val2", c_g);
		params.put("val3", c_z);
		params.put("val4", c_d);
		params.put("memo", memo.getText().toString());
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(getActivity(), "添加成功！");
				// Only the visible text is reset; c_dgc through c_d are left as they were, so a
				// second submit resends the same readings.
				dangucun.setText("");
				ganyousanzhi.setText("");
				zhidanbai.setText("");
				dizhidanbai.setText("");
				memo.setText("");
			}
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	
	private void creatDSelect() {
		if(d_dailog == null) {
			// The dialog is created on the first tap and reused afterwards, so the picker keeps
			// the user's last choice.
			d_dailog = new Dialog(getActivity(), R.style.MyDialog);
			d_dailog.setContentView(R.layout.my_xuezhi_picker_layout);
			
			final XuezhiPicker picker = (XuezhiPicker) d_dailog.findViewById(R.id.datepicker);
			// The picker is seeded from c_d only here, at creation. The two integer arguments are
			// passed through as they are; the other pickers pass 0,1 and 2,5.
			picker.setWeight(c_d, 0, 3);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label gets the unit appended, but c_d stores the bare value, because
					// that is what goes into the request.
					dizhidanbai.setText(picker.getValue() + UNIT);
					c_d = picker.getValue();
					d_dailog.dismiss();
				}
			});
			
			// The window is stretched to the full display width and pinned to the bottom, with a
			// custom animation. This same block is repeated for every picker dialog.
			Window window = d_dailog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		d_dailog.show();
	}

	private void creatZSelect() {
		if(z_dialog == null) {
			z_dialog = new Dialog(getActivity(), R.style.MyDialog);
			z_dialog.setContentView(R.layout.my_xuezhi_picker_layout);
			
			final XuezhiPicker picker = (XuezhiPicker) z_dialog.findViewById(R.id.datepicker);
			// Same pattern as creatDSelect, writing to zhidanbai and c_z.
			picker.setWeight(c_z, 0, 1);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zhidanbai.setText(picker.getValue() + UNIT);
					c_z = picker.getValue();
					z_dialog.dismiss();
				}
			});
			
			Window window = z_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		z_dialog.show();
	}

	private void creatGSelect() {
		if(g_dialog == null) {
			g_dialog = new Dialog(getActivity(), R.style.MyDialog);
			g_dialog.setContentView(R.layout.my_xuezhi_picker_layout);
			
			final XuezhiPicker picker = (XuezhiPicker) g_dialog.findViewById(R.id.datepicker);
			// Same pattern, writing to ganyousanzhi and c_g.
			picker.setWeight(c_g, 0, 1);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ganyousanzhi.setText(picker.getValue() + UNIT);
					c_g = picker.getValue();
					g_dialog.dismiss();
				}
			});
			
			Window window = g_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		g_dialog.show();
	}

	private void creatDgcSelect() {
		if(dgc_dialog == null) {
			dgc_dialog = new Dialog(getActivity(), R.style.MyDialog);
			dgc_dialog.setContentView(R.layout.my_xuezhi_picker_layout);
			
			final XuezhiPicker picker = (XuezhiPicker) dgc_dialog.findViewById(R.id.datepicker);
			// Same pattern, writing to dangucun and c_dgc, seeded with the 3.00 default.
			picker.setWeight(c_dgc, 2, 5);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dangucun.setText(picker.getValue() + UNIT);
					c_dgc = picker.getValue();
					dgc_dialog.dismiss();
				}
			});
			
			Window window = dgc_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		dgc_dialog.show();
	}
	
	private void creatTimeSelect() {
		if(time_dialog == null) {
			time_dialog = new Dialog(getActivity(), R.style.MyDialog);
			// Uses a different layout and MinusPicker, whose string result replaces c_time
			// directly.
			time_dialog.setContentView(R.layout.my_minute_picker_layout);
			
			final MinusPicker picker = (MinusPicker) time_dialog.findViewById(R.id.datepicker);
			// The picker starts from the calendar captured in onViewCreated, not from the current
			// clock when it opens.
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button text and c_time are both set to picker.getDate(), so the
					// displayed and submitted times stay in step.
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
	
}
