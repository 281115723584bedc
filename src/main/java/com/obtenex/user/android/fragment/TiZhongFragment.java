/*
 * Records one body weight entry, made of a date, a time, a weight and an optional note, and
 * submits it to the server. onViewCreated binds the views, routes clicks to onClick, and sets
 * c_date to today as yyyy-MM-dd and c_time to the current hour and minute. The time and weight
 * buttons open bottom picker dialogs that update c_time and c_weight. Submitting sends those
 * fields through updateLogWeight, and on success it clears the weight label and the note.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.ai.android.picker.WeightPicker;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TiZhongFragment extends BaseFragment{

	private Button date,time;
	private TextView index;
	private Dialog time_dialog,weight_dialog;
	private EditText memo;
	
	/**
	 * c_weight starts at "65.0" and is sent unchanged if the user never opens the weight picker.
	 * c_date is set only in onViewCreated.
	 */
	private String c_date,c_time,c_weight="65.0";
	private Calendar cale;
	private SimpleDateFormat format;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tizhong_fragment, container,false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		date = aQuery.id(R.id.date).getButton();
		time = aQuery.id(R.id.time).getButton();
		index = aQuery.id(R.id.index).getTextView();
		memo = aQuery.id(R.id.memo).getEditText();
		
		aQuery.id(R.id.weight).clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		
		cale = Calendar.getInstance(Locale.getDefault());
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		date.setText("今日");
		c_date = format.format(cale.getTime());
		// Minutes are zero padded but hours are not, so a time just after nine reads "9:05".
		c_time = cale.get(Calendar.HOUR_OF_DAY)+":"+(cale.get(Calendar.MINUTE)<10?("0"+cale.get(Calendar.MINUTE)):cale.get(Calendar.MINUTE));
		time.setText(c_time);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.date){
			
		}else if(v.getId() == R.id.time){
			creatTimeSelect();
		}else if(v.getId() == R.id.weight){
			creatWeightSelect();
		}else if(v.getId() == R.id.tijiao){
			updateLogWeight();
		}
	}
	
	/**
	 * The dialog is built once. Its picker is seeded from cale, the time taken when the view was
	 * created, and later opens keep the picker's last state.
	 */
	private void creatTimeSelect(){
		if(time_dialog == null){
			time_dialog = new Dialog(getActivity(), R.style.MyDialog);
			time_dialog.setContentView(R.layout.my_minute_picker_layout);
			final MinusPicker picker = (MinusPicker) time_dialog.findViewById(R.id.datepicker);
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            time.setText(picker.getDate());
		            c_time = picker.getDate();
		            time_dialog.dismiss();
				}
			});
			Window window = time_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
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
	
	private void creatWeightSelect() {
		if (weight_dialog == null) {
			weight_dialog = new Dialog(getActivity(), R.style.MyDialog);
			weight_dialog.setContentView(R.layout.my_weight_picker_layout);
			final WeightPicker picker = (WeightPicker) weight_dialog.findViewById(R.id.datepicker);
			// The picker is seeded from c_weight only when the dialog is first built.
			picker.setWeight(c_weight);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							index.setText(picker.getValue()+"KG");
							index.setBackgroundResource(0);
							index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
							c_weight = picker.getValue();
							weight_dialog.dismiss();
						}

					});
			Window window = weight_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		weight_dialog.show();
	}
	
	private void updateLogWeight(){
	     HashMap<String,String> params = new HashMap<String, String>();
	     params.put("a", "updateLogWeight");
	     // The date and time are joined with a space, giving the form yyyy-MM-dd H:mm.
	     params.put("log_time", c_date+" "+c_time);
	     params.put("token",token);
	     params.put("val", c_weight);
	     params.put("memo", memo.getText().toString());

	     DataListener
	        .getDataFromUrl(
	          getActivity(),
	          params,
	          aQuery,
	          new DataListener.OnDateRecieceListener() {
	           // The reply is not inspected, so any successful response counts as added. c_weight
	           // and c_time keep their last values for the next entry.
	           public void OnSuccess(Object json) {
	            Util.ShowToast(getActivity(), "添加成功！");
	            index.setText("");
	            index.setBackgroundResource(R.drawable.tianjia);
	            index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	            memo.setText("");
	            
	           }
	           // A failure gives no message, and the form keeps everything the user entered.
	           public void OnFail(int status) {
	          
	           }
	          });
	 }
}
