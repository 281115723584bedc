/*
 * Edits the user's eating habit, a single label chosen from six radio buttons. `item_v0` holds the
 * label to save. It starts as the first button's text, follows every check change, and is set from
 * the server's marked entry when data loads on first window focus. Saving posts that label and, on
 * success, returns RESULT_OK and closes the screen.
 */
package com.obtenex.user.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class YinshiActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private RadioButton hsjh, hswz, sswz, sy, syy, st;
	/**
	 * The six radio buttons in a fixed order. getViewByItem searches them to map a server label to
	 * its view.
	 */
	private ArrayList<RadioButton> buttons;
	/**
	 * The label sent as "item_v0" when saving.
	 */
	private String item_v0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinshi_layout);
		aQuery.id(R.id.title).text("饮食习惯");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		((RadioButton) findViewById(R.id.hsjh)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.hswz)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.sswz)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.sy)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.syy)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.st)).setOnCheckedChangeListener(this);
		hsjh = (RadioButton) findViewById(R.id.hsjh);
		hswz = (RadioButton) findViewById(R.id.hswz);
		sswz = (RadioButton) findViewById(R.id.sswz);
		sy = (RadioButton) findViewById(R.id.sy);
		syy = (RadioButton) findViewById(R.id.syy);
		st = (RadioButton) findViewById(R.id.st);
		buttons = new ArrayList<RadioButton>();
		// Defaulting to the first button's text means a save made before any load or choice still
		// sends a label.
		item_v0 = hsjh.getText().toString();
		buttons.add(hsjh);
		buttons.add(hswz);
		buttons.add(sswz);
		buttons.add(sy);
		buttons.add(syy);
		buttons.add(st);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			updateuserlifeFood();
		}
	}
	
	/**
	 * Returns the first button whose text equals the given label exactly, or null when none does;
	 * the caller skips the null.
	 */
	private RadioButton getViewByItem(String text) {
		for (RadioButton button : buttons) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only on the first focus gain, so returning to the window does not replace the
		// user's choice.
		if (hasFocus && is_first) {
			is_first = !is_first;
			getuserlifeFood();
		}
	}

	private void updateuserlifeFood() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateuserlifeFood");
		params.put("item_v0", this.item_v0);
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {
				Util.ShowToast(YinshiActivity.this, "更新成功！");
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			public void OnFail(int status) {
			}
		});
	}

	private void getuserlifeFood() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserlifeFood");
		params.put("token", setting.getString("token", ""));
		// Uses getDataFromUrl2, and the handler only acts on a JSONArray; any other response
		// leaves the form unchanged.
		DataListener.getDataFromUrl2(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {
				try {
					if (json instanceof JSONArray) {
						JSONArray arr = (JSONArray) json;
						// Each entry with is_check 1 checks its button. If several are marked, the
						// last matching one wins both the checked state and item_v0. optInt
						// returns 0 for a missing flag, so such entries are skipped. A missing
						// label throws, and the catch stops the remaining entries.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							int is_check = obj.optInt("is_check");
							if (is_check == 1) {
								String label = obj.getString("label");
								RadioButton item = getViewByItem(label);
								if (item != null) {
									item.setChecked(true);
									item_v0 = label;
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
	 * Ignores unchecked events; RadioGroup fires them for the previously selected button.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.hsjh:
				item_v0 = hsjh.getText().toString();
				break;
			case R.id.hswz:
				item_v0 = hswz.getText().toString();
				break;
			case R.id.sswz:
				item_v0 = sswz.getText().toString();
				break;
			case R.id.sy:
				item_v0 = sy.getText().toString();
				break;
			case R.id.syy:
				item_v0 = syy.getText().toString();
				break;
			case R.id.st:
				item_v0 = st.getText().toString();
				break;
			default:
				break;
			}
		}
	}
}
