/*
 * Lets the user pick two times from picker dialogs docked at the bottom of the screen and submit
 * them with a memo, using action updateLogSleep. Each picker's confirm button copies its date into
 * a label and into c_sj or c_qc. updateLogSleep sends those two fields as val_sleep and val_wake,
 * with the token inherited from BaseFragment.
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

import com.ai.android.picker.ShuimianPicker;
import com.tortaren.netutils.Utils;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ShuimianFragment extends BaseFragment{
	private EditText memo;
	private Dialog time_dialog,qc_dialog;
	private Button date;
	private Calendar cale,cale2;
	private TextView qcsj,sjsj;
	/**
	 * Sent as val_sleep and val_wake; each is null until its picker is confirmed. Each keeps its
	 * value after a successful submit, which clears only the labels and the memo.
	 */
	private String c_sj,c_qc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shuimian_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		date = aQuery.id(R.id.date).getButton();
		aQuery.id(R.id.sj).clicked(this);
		aQuery.id(R.id.qc).clicked(this);
		sjsj = aQuery.id(R.id.sjsj).getTextView();
		qcsj = aQuery.id(R.id.qcsj).getTextView();
		memo = aQuery.id(R.id.memo).getEditText();
		memo.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
		aQuery.id(R.id.tijiao).clicked(this);
		date.setOnClickListener(this);
		cale = Calendar.getInstance(Locale.getDefault());
		cale2 = Calendar.getInstance(Locale.getDefault());
		// Only the label is set here; onClick passes every click, including those on date, to the
		// superclass first and then handles only sj, qc and tijiao itself.
		date.setText("今日");	
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.sj){
			creatSjSelect();
		}else if (v.getId()==R.id.qc){
			creatQcSelect();
		}else if (v.getId()==R.id.tijiao){
			updateLogSleep();
		}
	}

	
	private void creatSjSelect() {
		// The dialog is built once and then reused, so the picker and its Calendar carry over from
		// one opening to the next.
		if (time_dialog == null) {
			time_dialog = new Dialog(getActivity(), R.style.MyDialog);
			time_dialog.setContentView(R.layout.my_shuimian_picker_layout);
			final ShuimianPicker picker = (ShuimianPicker) time_dialog.findViewById(R.id.datepicker);
			// cale and cale2 are separate objects, so moving one picker never moves the other.
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sjsj.setText(picker.getDate());
					c_sj = picker.getDate();
					time_dialog.dismiss();
				}
			});
			Window window = time_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stretch the dialog to the full screen width and dock it at the bottom with its own
			// animation.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		time_dialog.show();
	}
	
	/**
	 * Built like creatSjSelect, but with its own dialog, Calendar cale2, label qcsj and field
	 * c_qc.
	 */
	private void creatQcSelect() {
		if (qc_dialog == null) {
			qc_dialog = new Dialog(getActivity(), R.style.MyDialog);
			qc_dialog.setContentView(R.layout.my_shuimian_picker_layout);
			final ShuimianPicker picker = (ShuimianPicker) qc_dialog.findViewById(R.id.datepicker);
			picker.setCalendar(cale2);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qcsj.setText(picker.getDate());
					c_qc = picker.getDate();
					qc_dialog.dismiss();
				}
			});
			Window window = qc_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		qc_dialog.show();
	}
	
	private void updateLogSleep() {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("a", "updateLogSleep");
		params.put("token", token);
		params.put("val_sleep", c_sj);
		params.put("val_wake", c_qc);
		params.put("memo", memo.getText().toString());
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				// Any success reply, whatever its content, shows the toast and clears the form;
				// failures are ignored and leave the inputs as they are.
				Util.ShowToast(getActivity(), "添加成功！");
				qcsj.setText("");
				sjsj.setText("");
				memo.setText("");
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	
	
}
