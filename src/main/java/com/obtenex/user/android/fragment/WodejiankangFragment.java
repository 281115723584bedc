/*
 * A screen that loads six health readings from the server, shows each with a unit suffix, lets the
 * user change any of them in a picker dialog at the bottom of the screen, and sends all six back.
 * getusergeneral fills both the labels and the raw c_ strings. Each picker's confirm button writes
 * its label and its c_ field together. The submit button checks the labels but sends the c_
 * fields. Because every path that makes a label non-empty also sets its c_ field, a passing check
 * means all six c_ values are set.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai.android.picker.HeightPicker;
import com.ai.android.picker.HuxiPinlvPicker;
import com.ai.android.picker.MailvhtPicker;
import com.ai.android.picker.TiwenPicker;
import com.ai.android.picker.WeightPicker;
import com.ai.android.picker.Xueya2Picker;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class WodejiankangFragment extends BaseFragment {

	/**
	 * Each dialog is built on first use and kept, so later opens reuse the same picker and its
	 * listener.
	 */
	private Dialog tiwen_dialog;
	private Dialog huxipinlv_dialog;
	private Dialog height_dialog;
	private Dialog mailv_dialog;
	private Dialog xueya_dialog;
	private Dialog weight_dialog;
	/**
	 * Display labels that hold value plus unit, such as "37.0℃". The submit check reads only
	 * whether they are empty.
	 */
	private TextView tiwen;
	private TextView huxipinlv;
	private TextView shengao;
	private TextView mailv;
	private TextView xueya;
	private TextView tizhong;
	/**
	 * Raw values without units. They seed each picker when its dialog is first built and are the
	 * values sent by updateusergeneral.
	 */
	private String c_tw="37.0";
	private String c_hxpl="40";
	private String c_sg="170";
	private String c_ml="70";
	/**
	 * c_xy starts null and is set only by the server response or the picker. c_max and c_min only
	 * seed the Xueya2Picker and are never updated here.
	 */
	private String c_xy,c_max="120",c_min="70";
	private String c_tz="65.0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wodejiankang_fragment, container,
				false);
	}

	/**
	 * The labels must be looked up before getusergeneral runs, because its success callback writes
	 * to them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		aQuery.id(R.id.tijiao).clicked(this);

		aQuery.id(R.id.tw).clicked(this);
		tiwen = aQuery.id(R.id.tiwen).getTextView();
		aQuery.id(R.id.hxpl).clicked(this);
		huxipinlv = aQuery.id(R.id.huxipinlv).getTextView();
		aQuery.id(R.id.sg).clicked(this);
		shengao = aQuery.id(R.id.shengao).getTextView();
		aQuery.id(R.id.ml).clicked(this);
		mailv = aQuery.id(R.id.mailv).getTextView();
		aQuery.id(R.id.xy).clicked(this);
		xueya = aQuery.id(R.id.xueya).getTextView();
		aQuery.id(R.id.tz).clicked(this);
		tizhong = aQuery.id(R.id.tizhong).getTextView();
		
		getusergeneral();
	}
	
	/**
	 * Requests the stored readings with action "getusergeneral". The response arrives later
	 * through the listener, so a dialog opened before then was seeded with the default c_ values.
	 */
	private void getusergeneral(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "getusergeneral");
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						JSONObject obj=(JSONObject) json;
						// A non-empty value gets its unit appended. An empty or absent key clears
						// the label. For example, {"body_t":"36.5"} gives "36.5℃", and the other
						// five labels become empty.
						tiwen.setText(TextUtils.isEmpty(obj.optString("body_t")) ? "" : (obj.optString("body_t")+"℃"));
						huxipinlv.setText(TextUtils.isEmpty(obj.optString("breathe_freq")) ? "" : (obj.optString("breathe_freq")+"次/分钟"));
						shengao.setText(TextUtils.isEmpty(obj.optString("height")) ? "" : (obj.optString("height")+"CM"));
						mailv.setText(TextUtils.isEmpty(obj.optString("pulse_rate")) ? "" : (obj.optString("pulse_rate")+"次/分钟"));
						xueya.setText(TextUtils.isEmpty(obj.optString("blood_pressure")) ? "" : (obj.optString("blood_pressure")+"mmHg"));
						tizhong.setText(TextUtils.isEmpty(obj.optString("weight")) ? "" : (obj.optString("weight")+"KG"));
						// The c_ fields are updated after all six labels are set. A key that is
						// absent reads as empty, so its label is cleared and its c_ field kept.
						c_tw=TextUtils.isEmpty(obj.optString("body_t")) ? c_tw : obj.optString("body_t");
						c_hxpl=TextUtils.isEmpty(obj.optString("breathe_freq")) ? c_hxpl : obj.optString("breathe_freq");
						c_sg=TextUtils.isEmpty(obj.optString("height")) ? c_sg : obj.optString("height");
						c_ml=TextUtils.isEmpty(obj.optString("pulse_rate")) ? c_ml : obj.optString("pulse_rate");
						c_xy=TextUtils.isEmpty(obj.optString("blood_pressure")) ? c_xy : obj.optString("blood_pressure");
						c_tz=TextUtils.isEmpty(obj.optString("weight")) ? c_tz :obj.optString("weight");
					}
				} catch (Exception e) {
					// A parse or UI error is only logged. Labels already set in this callback keep
					// their new text, and the c_ fields may stay partly updated.
					AQUtility.debug(e);
				}
			}
			
			// A failed request changes nothing and shows no message.
			@Override
			public void OnFail(int status) {
				
			}
		});
		
	}

	/**
	 * Calls the base class handler first, then routes by view id: six ids open their pickers and
	 * tijiao runs the submit check.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tw) {
			createTiwenDialog();
		} else if (v.getId() == R.id.hxpl) {
			createHuxipinlvDialog();
		} else if (v.getId() == R.id.sg) {
			createHeightDialog();
		} else if (v.getId() == R.id.ml) {
			createMailvDialog();
		} else if (v.getId() == R.id.xy) {
			createXueyaDialog();
		} else if (v.getId() == R.id.tz) {
			creatWeightSelect();
		} else if (v.getId() == R.id.tijiao) {
			// The labels are checked in a fixed order, and only the first empty one shows a toast.
			// In the {"body_t":"36.5"} example, submit stops at the breathing-frequency check.
			if(TextUtils.isEmpty(tiwen.getText().toString())){
				Util.ShowToast(getActivity(), "请选择体温！");
				return;
			}
			if(TextUtils.isEmpty(huxipinlv.getText().toString())){
				Util.ShowToast(getActivity(), "请选择呼吸频率！");
				return;
			}
			if(TextUtils.isEmpty(shengao.getText().toString())){
				Util.ShowToast(getActivity(), "请选择身高！");
				return;
			}
			if(TextUtils.isEmpty(mailv.getText().toString())){
				Util.ShowToast(getActivity(), "请选择脉率！");
				return;
			}
			if(TextUtils.isEmpty(xueya.getText().toString())){
				Util.ShowToast(getActivity(), "请选择血压！");
				return;
			}
			if(TextUtils.isEmpty(tizhong.getText().toString())){
				Util.ShowToast(getActivity(), "请选择体重！");
				return;
			}
			// Reached only when all six labels are non-empty, which means each matching c_ field
			// holds a value from the server or a picker.
			updateusergeneral();
		}

	}

	/**
	 * The other five dialog methods follow the same pattern: build once with its own layout and
	 * picker, seed the picker, wire the confirm button, size the window, then show.
	 */
	private void createTiwenDialog() {
		if (tiwen_dialog == null) {
			tiwen_dialog = new Dialog(getActivity(), R.style.MyDialog);
			tiwen_dialog.setContentView(R.layout.my_tiwen_dialog_layout);
			TiwenPicker picker = (TiwenPicker) tiwen_dialog
					.findViewById(R.id.datepicker);
			// Seeding happens only at construction, so a c_tw changed later by the server response
			// does not move this picker.
			picker.setWeight(c_tw);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Label and c_ field are updated from the same picker value, which
							// keeps the submit check and the sent data in step.
							tiwen.setText(picker.getValue() + "℃");
							c_tw=picker.getValue();
							tiwen_dialog.dismiss();
						}
					});
			// Sets the dialog width to the display width in pixels and anchors it at the bottom.
			// On a 1080-pixel-wide display the dialog is 1080 pixels wide.
			Window window = tiwen_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		tiwen_dialog.show();
	}
	
	/**
	 * Same as the temperature dialog, except the picker is seeded through setXinqing and the label
	 * gets "次/分钟".
	 */
	private void createHuxipinlvDialog() {
		if (huxipinlv_dialog == null) {
			huxipinlv_dialog = new Dialog(getActivity(), R.style.MyDialog);
			huxipinlv_dialog.setContentView(R.layout.my_huxipinlv_dialog_layout);
			HuxiPinlvPicker picker = (HuxiPinlvPicker) huxipinlv_dialog
					.findViewById(R.id.datepicker);
			picker.setXinqing(c_hxpl);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							huxipinlv.setText(picker.getValue() + "次/分钟");
							c_hxpl=picker.getValue();
							huxipinlv_dialog.dismiss();
						}
					});
			Window window = huxipinlv_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		huxipinlv_dialog.show();
	}
	
	/**
	 * Seeded from c_sg; the confirmed value is shown with "CM".
	 */
	private void createHeightDialog() {
		if (height_dialog == null) {
			height_dialog = new Dialog(getActivity(), R.style.MyDialog);
			height_dialog.setContentView(R.layout.my_height_dialog_layout);
			HeightPicker picker = (HeightPicker) height_dialog
					.findViewById(R.id.datepicker);
			picker.setXinqing(c_sg);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shengao.setText(picker.getValue() + "CM");
							c_sg=picker.getValue();
							height_dialog.dismiss();
						}
					});
			Window window = height_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		height_dialog.show();
	}
	
	/**
	 * Seeded from c_ml; the confirmed value is shown with "次/分钟".
	 */
	private void createMailvDialog() {
		if (mailv_dialog == null) {
			mailv_dialog = new Dialog(getActivity(), R.style.MyDialog);
			mailv_dialog.setContentView(R.layout.my_mailv_dialog_layout);
			MailvhtPicker picker = (MailvhtPicker) mailv_dialog
					.findViewById(R.id.datepicker);
			picker.setWeight(c_ml);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mailv.setText(picker.getValue() + "次/分钟");
							c_ml=picker.getValue();
							mailv_dialog.dismiss();
						}
					});
			Window window = mailv_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		mailv_dialog.show();
	}
	
	private void createXueyaDialog() {
		if (xueya_dialog == null) {
			xueya_dialog = new Dialog(getActivity(), R.style.MyDialog);
			xueya_dialog.setContentView(R.layout.my_xueya2_picker_layout);
			Xueya2Picker picker = (Xueya2Picker) xueya_dialog.findViewById(R.id.datepicker);
			// Seeded with c_max and c_min, not c_xy, so this picker always starts at "120" and
			// "70" whatever the server returned.
			picker.setWeight(c_max, c_min);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							xueya.setText(picker.getValue() + "mmHg");
							// c_xy takes the picker's single combined value, which becomes the
							// blood_pressure parameter.
							c_xy=picker.getValue();
							xueya_dialog.dismiss();
						}
					});
			Window window = xueya_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		xueya_dialog.show();
	}
	
	/**
	 * Seeded from c_tz; the confirmed value is shown with "KG".
	 */
	private void creatWeightSelect() {
		if (weight_dialog == null) {
			weight_dialog = new Dialog(getActivity(), R.style.MyDialog);
			weight_dialog.setContentView(R.layout.my_weight_picker_layout);
			WeightPicker picker = (WeightPicker) weight_dialog.findViewById(R.id.datepicker);
			picker.setWeight(c_tz);
			picker.getQueding().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tizhong.setText(picker.getValue() + "KG");
							c_tz=picker.getValue();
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
	
	/**
	 * Sends action "updateusergeneral" with the token and the six raw c_ values, without units.
	 */
	private void updateusergeneral(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "updateusergeneral");
		params.put("token", token);
		// The keys match those read in getusergeneral, so a value that is saved comes back under
		// the same key on the next load.
		params.put("body_t", c_tw);
		params.put("breathe_freq", c_hxpl);
		params.put("height", c_sg);
		params.put("pulse_rate", c_ml);
		params.put("blood_pressure", c_xy);
		params.put("weight", c_tz);
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				// Any success response shows the success toast without reading the response body.
				// OnFail shows nothing.
				Util.ShowToast(getActivity(), "资料更新成功！");
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}

}
