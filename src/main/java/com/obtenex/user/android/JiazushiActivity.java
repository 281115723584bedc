/*
 * Edits the user's family medical history. Each of five rows is a LinearLayout whose first child
 * is a CheckBox and whose second child is an EditText for details. The first row means "none" and
 * excludes the others. Saved answers are loaded once, on the first window focus, and matched to
 * rows by label. Saving sends every checked row with its detail text.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName JiazushiActivity
 * @Description 家族史情况
 */
public class JiazushiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiazu_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("家族史情况");
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		// The array must be filled by initCheckBox before any lookup or save walks over it.
		items = new LinearLayout[ids.length];
		initCheckBox();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			updateusersickHistory();
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is cleared so that later focus changes do not reload and overwrite the user's
		// edits.
		if (hasFocus && is_first) {
			is_first = false;
			getusersickfHistory();
		}
	}

	/**
	 * Finds the row whose checkbox text equals the given label, or returns null when none matches;
	 * server entries with unknown labels are then skipped.
	 */
	private LinearLayout getViewByValue(String value) {
		LinearLayout item = null;
		for (LinearLayout linearLayout : items) {
			CheckBox cb = (CheckBox) linearLayout.getChildAt(0);
			if (cb.getText().equals(value)) {
				item = linearLayout;
				break;
			}
		}
		return item;
	}

	private LinearLayout[] items;
	/**
	 * Order matters: index 0 is the "none" row that the checkbox listener treats as exclusive.
	 */
	private final int[] ids = { R.id.wu, R.id.fuqin, R.id.muqin, R.id.xiongmei,
			R.id.zinv };

	private void initCheckBox() {
		for (int i = 0; i < ids.length; i++) {
			items[i] = (LinearLayout) findViewById(ids[i]);
			final CheckBox cb = (CheckBox) items[i].getChildAt(0);
			final EditText sub = (EditText) items[i].getChildAt(1);
			// The tag holds the row index, so the listener can tell the "none" row from the
			// others.
			cb.setTag(i);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int index = (Integer) cb.getTag();
					// Checking "none" unchecks, disables and hides the other rows. Unchecking it
					// only enables them again, so their detail fields stay hidden.
					if (index == 0) {
						if (isChecked) {
							for (int i = 1; i < items.length; i++) {
								CheckBox c = (CheckBox) items[i].getChildAt(0);
								c.setChecked(false);
								c.setEnabled(false);
								EditText it = (EditText) items[i].getChildAt(1);
								// Unchecking a row above also toggles its field through its own
								// listener; hiding it explicitly here keeps it hidden whatever
								// that toggle did.
								it.setVisibility(View.GONE);
							}
						} else {
							for (int i = 1; i < items.length; i++) {
								CheckBox c = (CheckBox) items[i].getChildAt(0);
								c.setEnabled(true);
							}
						}
					} else {
						// Any other row flips its detail field on each change, so checking shows
						// it and unchecking hides it.
						sub.setVisibility(sub.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Fills rows from the server array: entries with is_check other than 1 are ignored. When
	 * has_end_v is 0 the row is checked and, except for "无", its field shows ext_v; otherwise the
	 * row is checked and its field gets end_v. Any reply that is not a JSON array leaves the form
	 * unchanged.
	 */
	private void getusersickfHistory() {
		final HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("a", "getusersickfHistory");
		paras.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl2(this, paras, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONArray) {
								JSONArray arr = (JSONArray) json;
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									String label = obj.getString("label");
									int is_check = obj.getInt("is_check");
									int has_end_v = obj.getInt("has_end_v");
									String ext_v = obj.optString("ext_v");
									LinearLayout lt = getViewByValue(label);
									if (lt != null) {
										if (has_end_v == 0) {
											if (is_check == 1) {
												CheckBox cb = (CheckBox) lt
														.getChildAt(0);
												cb.setChecked(true);
												if (!label.equals("无")) {
													EditText child = (EditText) lt
															.getChildAt(1);
													child.setVisibility(View.VISIBLE);
													child.setText(ext_v);
												}
											}
										} else {
											if (is_check == 1) {
												CheckBox cb = (CheckBox) lt
														.getChildAt(0);
												cb.setChecked(true);
												EditText ch = (EditText) lt
														.getChildAt(1);
												ch.setText(obj
														.getString("end_v"));
											}
										}
									}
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

	private boolean isCheck() {
		boolean checked = false;
		for (LinearLayout linearLayout : items) {
			CheckBox cb = (CheckBox) linearLayout.getChildAt(0);
			if (cb.isChecked()) {
				checked = true;
				break;
			}
		}
		return checked;
	}

	/**
	 * Checked rows are numbered in order of the checked rows only. For example, if father and
	 * siblings are checked, the request carries item_v0 and item_end_v0 for father and item_v1 and
	 * item_end_v1 for siblings. Any checked row other than "无" with empty text stops the save with
	 * a toast before anything is sent. On success the screen returns RESULT_OK and closes.
	 */
	private void updateusersickHistory() {
		if (isCheck()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", setting.getString("token", ""));
			params.put("a", "updateusersickfHistory");
			int index = 0;
			for (int i = 0; i < items.length; i++) {
				CheckBox cb = (CheckBox) items[i].getChildAt(0);
				if (cb.isChecked()) {
					params.put("item_v" + index, cb.getText().toString());
					String ctext = ((EditText) items[i].getChildAt(1))
							.getText().toString();
					if (TextUtils.isEmpty(ctext)
							&& !cb.getText().equals("无")) {
						Util.ShowToast(this, "请输入其他项内容！");
						return;
					} else
						params.put("item_end_v" + index, ctext);
					index++;
				}
			}
			DataListener.getDataFromUrl(this, params, aQuery,
					new DataListener.OnDateRecieceListener() {

						@Override
						public void OnSuccess(Object json) {
							Util.ShowToast(JiazushiActivity.this, "更新成功！");
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							finish();
						}

						@Override
						public void OnFail(int status) {
						}
					});
		} else
			Util.ShowToast(this, "请至少选择一项！");
	}
}
