/*
 * Edits the user's smoking habit. After the first focus, getuserlifeSmoke loads freq and, when
 * freq is non-zero, the daily count and the start and end ages into the form. Three radio buttons
 * map to freq codes 0, 1 and 2 through onCheckedChanged, which keeps pe in step and shows the
 * detail fields only for non-zero codes. The save button sends pe and the three text fields, then
 * returns RESULT_OK and closes the screen.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class XiyanActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private LinearLayout content;
	private EditText day_num, start_age, end_age;
	/**
	 * The freq code sent on save; it stays "0" unless a radio button gets checked, either by the
	 * user or by the load.
	 */
	private String pe = "0";
	private RadioGroup parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiyan_layout);
		aQuery.id(R.id.title).text("吸烟情况");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		aQuery.id(R.id.dlfs).clicked(this);

		((RadioButton) findViewById(R.id.mt)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mzyc)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.bdl)).setOnCheckedChangeListener(this);

		content = (LinearLayout) findViewById(R.id.content);
		day_num = (EditText) findViewById(R.id.day_num);
		start_age = (EditText) findViewById(R.id.start_age);
		end_age = (EditText) findViewById(R.id.end_age);

		parent = (RadioGroup) findViewById(R.id.parent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			getuserlifeSmoke();
		}
	}

	private void getuserlifeSmoke() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserlifeSmoke");
		// The token is read from the setting preferences, with an empty string when none is
		// stored.
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								int freq = 0;
								// An empty freq string counts as 0. A non-numeric one makes getInt
								// throw, which the catch only logs, leaving the form unchanged.
								if (!TextUtils
										.isEmpty(obj.getString("freq"))) {
									freq = obj.getInt("freq");
								}
								// the radio buttons are ordered by freq value
								((RadioButton) parent.getChildAt(freq))
										.setChecked(true);
								// Checking that child also fires onCheckedChanged when it is one
								// of the three listened buttons, which sets pe to the loaded code,
								// so a save without changes resends it.
								if (freq == 0) {
									content.setVisibility(View.GONE);
								} else {
									// The detail fields are filled only for a non-zero freq; for 0
									// they keep whatever text they already had.
									content.setVisibility(View.VISIBLE);
									day_num.setText(obj.getString("day_num"));
									start_age.setText(obj
											.getString("start_age"));
									end_age.setText(obj.getString("end_age"));
								}
							}  
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void updateuserlifeSmoke() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateuserlifeSmoke");
		params.put("token", setting.getString("token", ""));
		// All three fields are sent even when content is hidden for freq 0, carrying whatever the
		// EditTexts currently hold.
		params.put("freq", pe);
		params.put("day_num", day_num.getText().toString());
		params.put("start_age", start_age.getText().toString());
		params.put("end_age", end_age.getText().toString());
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// Any success callback counts as a saved result, whatever its body; the
						// caller receives RESULT_OK with an empty intent.
						Util.ShowToast(XiyanActivity.this, "更新成功！");
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the save button is handled here; every click first goes to the base class handler.
		if (v.getId() == R.id.right) {
			updateuserlifeSmoke();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also calls this listener, so only the newly checked button changes
		// pe and the content visibility.
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.mt:
				content.setVisibility(View.GONE);
				pe = "0";
				break;

			case R.id.mzyc:
				content.setVisibility(View.VISIBLE);
				pe = "1";
				break;
			case R.id.bdl:
				pe = "2";
				content.setVisibility(View.VISIBLE);
				break;
			}
	}
}
