/*
 * Edits the user's exercise settings: a frequency chosen by four radio buttons, a method index
 * picked from the yundongs string array, and a minutes value. On the first window focus,
 * getuserlifePe loads the saved values and checks the matching radio button, which in turn drives
 * onCheckedChanged. The pe and current fields hold the choices until the right-hand button calls
 * updateuserlifePe, which sends them and closes the screen with RESULT_OK. Frequency "3" hides the
 * content panel that holds method and minutes.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ai.android.picker.YundongPicker;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class DuanlianActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private TextView fs;
	private EditText minutes;
	private Dialog yundong_dialog;
	/**
	 * Index into yundongs that is sent as "method". The load and the picker's confirm button set it.
	 */
	private int current;
	private String[] yundongs;
	private LinearLayout content;
	private RadioGroup parent;
	/**
	 * Frequency code sent as "freq", from "0" to "3". onCheckedChanged keeps it in step with the
	 * checked radio button, and it starts at "0" until a button is checked.
	 */
	private String pe="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanliang_layout);
		aQuery.id(R.id.title).text("体育锻炼");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		aQuery.id(R.id.dlfs).clicked(this);
		((RadioButton)findViewById(R.id.mt)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mzyc)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.oe)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.bdl)).setOnCheckedChangeListener(this);
		// Loaded here before any callback indexes it with current.
		yundongs = getResources().getStringArray(R.array.yundongs);
		fs = (TextView) findViewById(R.id.fs);
		minutes = aQuery.id(R.id.minutes).getEditText();
		content = (LinearLayout) findViewById(R.id.content);
		parent = (RadioGroup)findViewById(R.id.parent);
	}

	private void updateuserlifePe() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateuserlifePe");
		params.put("token", setting.getString("token", ""));
		params.put("freq", pe);
		// Minutes and method are sent even when frequency 3 has hidden their panel, carrying
		// whatever values they last held.
		params.put("minutes", minutes.getText().toString());
		params.put("method", String.valueOf(current));

		DataListener.getDataFromUrl(DuanlianActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {

						Util.ShowToast(DuanlianActivity.this, "更新成功！");
						Intent data = new Intent();
						// RESULT_OK with an empty Intent tells the caller the settings changed; no
						// values are returned.
						setResult(RESULT_OK, data);
						finish();

					}

					@Override
					public void OnFail(int type) {
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first limits the load to the first focus, so returning from the picker dialog does
		// not overwrite the user's edits.
		if (hasFocus && is_first) {
			is_first = false;
			getuserlifePe();
		}
	}
	
	private void getuserlifePe() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserlifePe");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(DuanlianActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj1 = (JSONObject) json;
								// Empty "freq" or "method" strings default to index 0. A
								// non-numeric value makes getInt throw into the catch, and nothing
								// further is applied.
								int i = 0;
								if (!TextUtils.isEmpty(obj1
										.getString("freq"))) {
									i = obj1.getInt("freq");
								}
								int j = 0;
								if (!TextUtils.isEmpty(obj1
										.getString("method"))) {
									j = obj1.getInt("method");
								}
								((RadioButton)parent.getChildAt(i)).setChecked(true);
								// Method and minutes are restored only when the panel is visible;
								// for frequency 3, current keeps its previous value.
								if(i == 3){
									content.setVisibility(View.GONE);
								}else {
									content.setVisibility(View.VISIBLE);
									fs.setText(yundongs[j]);
									current = j;
									minutes.setText(obj1.getString("minutes"));
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int type) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.dlfs)
		creatYundongSelect();else if(v.getId()==R.id.right){
			updateuserlifePe();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener also fires for the button being unchecked; only the newly checked one
		// updates pe.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.mt:
				content.setVisibility(View.VISIBLE);
				pe="0";
				break;
			case R.id.mzyc:
				content.setVisibility(View.VISIBLE);
				pe="1";
				break;
			case R.id.oe:
				content.setVisibility(View.VISIBLE);
				pe="2";
				break;
			case R.id.bdl:
				pe="3";
				content.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * The dialog is built once and reused. The picker is seeded with current only at that first
	 * build and afterwards keeps its own last position. Confirming copies the picker's index into
	 * current and into the label.
	 */
	private void creatYundongSelect(){
		if(yundong_dialog == null){
			yundong_dialog = new Dialog(DuanlianActivity.this,R.style.MyDialog);
			yundong_dialog.setContentView(R.layout.my_yundong_picker_layout);
			final YundongPicker picker = (YundongPicker) yundong_dialog.findViewById(R.id.datepicker);
			picker.setXinqing(current);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					current = picker.getValueIndex();
					fs.setText(yundongs[current]);
					
					yundong_dialog.dismiss();
				}
			});
			Window window = yundong_dialog.getWindow();
	        WindowManager.LayoutParams params = window.getAttributes();
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // The dialog spans the full screen width, is anchored to the bottom, and uses the
	        // style's enter and exit animations.
	        params.width = dm.widthPixels;
	        window.setAttributes(params);
	        window.setGravity(Gravity.BOTTOM);
	        window.setWindowAnimations(R.style.my_dialog_style);
		}
		yundong_dialog.show();
	}
}
