/*
 * Edits the user's drinking record. On first window focus it loads saved values from the server
 * into the form, and the save button posts the form back. The four frequency radio buttons set the
 * `frequency` code sent to the server. They also decide whether the detail section `content` is
 * shown; the first button hides it. Checkboxes in `group` carry drink types, and its last child is
 * the "other" box, whose text lives in `drink_other`. A successful save returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.obtenex.user.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YinjiuActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private LinearLayout content, group;
	private EditText day_num, start_age, end_age, drink_other;
	private TextView is_nodrink, latest_drink;
	private RadioGroup parent;
	/**
	 * Code sent as "freq" on save. onCheckedChanged sets it to "0" through "3", and it stays "0"
	 * until a frequency button is checked.
	 */
	private String frequency = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinjiu_layout);
		aQuery.id(R.id.title).text("饮酒情况");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		aQuery.id(R.id.dlfs).clicked(this);
		aQuery.id(R.id.sfjj).clicked(this);
		aQuery.id(R.id.jyn).clicked(this);
		((RadioButton) findViewById(R.id.mt)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mzyc)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.jc)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.bdl)).setOnCheckedChangeListener(this);
		content = (LinearLayout) findViewById(R.id.content);
		day_num = (EditText) findViewById(R.id.day_num);
		start_age = (EditText) findViewById(R.id.start_age);
		end_age = (EditText) findViewById(R.id.end_age);
		drink_other = (EditText) findViewById(R.id.drink_other);
		is_nodrink = (TextView) findViewById(R.id.is_nodrink);
		latest_drink = (TextView) findViewById(R.id.latest_drink);
		group = (LinearLayout) findViewById(R.id.group);
		parent = (RadioGroup) findViewById(R.id.parent);
	}

	/**
	 * Joins the texts of checked boxes in group with "|", skipping the last child, whose free text
	 * is sent separately as drink_other. For example, if the first and third boxes are checked
	 * with labels A and C, the result is "A|C"; with nothing checked it is "". Every child but the
	 * last is cast to CheckBox.
	 */
	private String getTypes() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < group.getChildCount() - 1; i++) {
			CheckBox cb = (CheckBox) group.getChildAt(i);
			if (cb.isChecked())
				sb.append(cb.getText()).append("|");
		}
		// Drops the trailing separator. The length check keeps deleteCharAt(-1) from being called
		// on an empty buffer.
		if (sb.length() > 0) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.sfjj) {
			// Flips between the two fixed values. Any other text, such as an empty or unexpected
			// server value, becomes "是".
			is_nodrink.setText(is_nodrink.getText().equals("是") ? "否" : "是");
		} else if (v.getId() == R.id.jyn) {
			latest_drink.setText(latest_drink.getText().equals("是") ? "否" : "是");
		} else if (v.getId() == R.id.right) {
			updateuserlifeDrink();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first makes the load run once per activity instance. Clearing it before the request
		// keeps later focus gains from reloading and overwriting the user's edits.
		if (hasFocus && is_first) {
			is_first = !is_first;
			getuserlifeDrink();
		}
	}

	/**
	 * Fetches the saved record and fills the form. freq is used as a child index into parent, so
	 * server codes 0 to 3 must follow the order of the radio buttons in the layout. Any parse or
	 * cast failure is logged by the catch below, leaving the form only partly filled.
	 */
	private void getuserlifeDrink() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserlifeDrink");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {
				try {
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						int freq = 0;
						// An empty "freq" string counts as 0. If the key is missing, getString
						// throws and the whole fill is abandoned.
						if (!TextUtils.isEmpty(obj.getString("freq"))) {
							freq = obj.getInt("freq");
						}
						((RadioButton) parent.getChildAt(freq)).setChecked(true);
						// Checking the radio button above already triggers onCheckedChanged, which
						// sets frequency and visibility. This branch also decides whether the
						// detail fields get filled.
						if (freq == 0) {
							content.setVisibility(View.GONE);
						} else {
							content.setVisibility(View.VISIBLE);
							day_num.setText(obj.getString("day_num"));
							start_age.setText(obj.getString("start_age"));
							end_age.setText(obj.getString("end_age"));
							is_nodrink.setText(obj.getString("is_nodrink"));
							latest_drink.setText(obj.getString("latest_drink"));
							//非选中项
							if (!TextUtils.isEmpty(obj.getString("drink_other"))) {
								((CheckBox) group.getChildAt(group
										.getChildCount() - 1)).setChecked(true);
								drink_other.setText(obj.getString("drink_other"));
							}
							// Checks the first box whose text equals each returned label. Labels
							// with no matching box are ignored, and the loop never touches the
							// "other" box.
							JSONArray ja = obj.getJSONArray("drink_types");
							for (int i = 0; i < ja.length(); i++) {
								String item = ja.getString(i);
								for (int j = 0; j < group.getChildCount() - 1; j++) {
									final CheckBox cb = (CheckBox) group.getChildAt(j);
									if (cb.getText().equals(item)) {
										cb.setChecked(true);
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			public void OnFail(int status) {
			}
		});
	}

	/**
	 * Posts every field whatever the frequency. When frequency is "0", the hidden fields' current
	 * text is still sent. On failure nothing happens and the screen stays open.
	 */
	private void updateuserlifeDrink() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateuserlifeDrink");
		params.put("token", setting.getString("token", ""));
		params.put("freq", frequency);
		params.put("day_num", day_num.getText().toString());
		params.put("is_nodrink", is_nodrink.getText().toString());
		params.put("start_age", start_age.getText().toString());
		params.put("end_age", end_age.getText().toString());
		params.put("latest_drink", latest_drink.getText().toString());
		params.put("drink_types", getTypes());
		params.put("drink_other", drink_other.getText().toString());
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {
				Util.ShowToast(YinjiuActivity.this, "更新成功！");
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			public void OnFail(int status) {
			}
		});
	}

	/**
	 * Only reacts to a button becoming checked. RadioGroup also reports the previously checked
	 * button with isChecked false, which would otherwise overwrite frequency and visibility.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mt:
				content.setVisibility(View.GONE);
				frequency = "0";
				break;
			case R.id.mzyc:
				content.setVisibility(View.VISIBLE);
				frequency = "1";
				break;
			case R.id.jc:
				content.setVisibility(View.VISIBLE);
				frequency = "2";
				break;
			case R.id.bdl:
				frequency = "3";
				content.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
