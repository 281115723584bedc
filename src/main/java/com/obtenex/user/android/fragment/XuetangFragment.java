/*
 * Lets the user fill six reading slots plus a memo and submit them to the server. Each of six
 * click targets opens a picker dialog anchored at the bottom of the screen. The dialog starts from
 * the value and unit parsed out of its slot's current text, and confirming writes the picker's
 * value back into that slot, chosen by an index from 0 to 5. Submitting sends each slot's
 * displayed text under a val_* key with the shared token, and a success response clears every slot
 * and the memo. getLogBlood can fill the same slots from a stored server record. All of these rely
 * on the views bound in onViewCreated.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.XueytangPicker;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class XuetangFragment extends BaseFragment {

	/**
	 * Slot order, shared by the picker index and the JSON keys: index 0 zcanqian is
	 * val_morning_before_eat, 1 zcanhou is val_morning_end_eat, 2 lcanqian is val_noon_before_eat,
	 * 3 lcanhou is val_noon_end_eat, 4 wcanqian is val_night_before_eat, 5 wcanhou is
	 * val_night_end_eat.
	 */
	private TextView zcanqian, zcanhou, lcanqian, lcanhou, wcanqian, wcanhou;
	/**
	 * Replaced on every picker click, so it holds only the latest dialog; each confirm handler
	 * dismisses whatever dialog this field holds at that moment.
	 */
	private Dialog xuetang_dialog;
	private EditText memo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xuetang_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		zcanqian = aQuery.id(R.id.zcanqian).getTextView();
		zcanhou = aQuery.id(R.id.zcanhou).getTextView();
		lcanqian = aQuery.id(R.id.lcanqian).getTextView();
		lcanhou = aQuery.id(R.id.lcanhou).getTextView();
		wcanqian = aQuery.id(R.id.wcanqian).getTextView();
		wcanhou = aQuery.id(R.id.wcanhou).getTextView();
		// The fragment itself is the click listener for all seven targets, and onClick routes by
		// view id.
		aQuery.id(R.id.zcq).clicked(this);
		aQuery.id(R.id.zch).clicked(this);
		aQuery.id(R.id.lcq).clicked(this);
		aQuery.id(R.id.lch).clicked(this);
		aQuery.id(R.id.wcq).clicked(this);
		aQuery.id(R.id.wch).clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		memo = aQuery.id(R.id.memo).getEditText();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each branch passes its slot's bare number and unit code plus the slot's index, which the
		// confirm handler later uses to choose where to write.
		if (v.getId() == R.id.zcq) {
			creatXuetangSelect(getWeight(zcanqian), getType(zcanqian), 0);
		} else if (v.getId() == R.id.zch) {
			creatXuetangSelect(getWeight(zcanhou), getType(zcanhou), 1);
		} else if (v.getId() == R.id.lcq) {
			creatXuetangSelect(getWeight(lcanqian), getType(lcanqian), 2);
		} else if (v.getId() == R.id.lch) {
			creatXuetangSelect(getWeight(lcanhou), getType(lcanhou), 3);
		} else if (v.getId() == R.id.wcq) {
			creatXuetangSelect(getWeight(wcanqian), getType(wcanqian), 4);
		} else if (v.getId() == R.id.wch) {
			creatXuetangSelect(getWeight(wcanhou), getType(wcanhou), 5);
		} else if (v.getId() == R.id.tijiao) {
			updateLogBlood();
		}
	}

	/**
	 * Strips a known unit suffix so the picker is seeded with a bare number, e.g. "5.6mmol/L"
	 * gives "5.6" and "100mg/dL" gives "100". Empty text, or text with neither suffix, falls back
	 * to "4.8", so an untouched slot opens on that value.
	 */
	private String getWeight(TextView v) {
		String text = v.getText().toString();
		if (TextUtils.isEmpty(text)) {
			text = "4.8";
		} else if (text.endsWith("mmol/L")) {
			text = text.substring(0, text.length() - "mmol/L".length());
		} else if (text.endsWith("mg/dL")) {
			text = text.substring(0, text.length() - "mg/dL".length());
		} else {
			text = "4.8";
		}
		return text;
	}

	// 0 = mmol/L, 1 = mg/dL
	private int getType(TextView v) {
		// Uses the same suffix tests as getWeight, so the value and unit passed together always
		// come from one reading of the text. Only a mg/dL suffix yields 1, and everything else,
		// including empty text, yields 0.
		String text = v.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return 0;
		} else if (text.endsWith("mmol/L")) {
			return 0;
		} else if (text.endsWith("mg/dL")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the slot text unchanged, unit suffix included, so the server receives exactly what
	 * is displayed, and an untouched slot is sent as an empty string.
	 */
	private String getWeight2(TextView v) {
		return v.getText().toString();
	}

	/**
	 * Fetches the stored record with action getLogBlood and copies its six values and memo into
	 * the form.
	 */
	@SuppressWarnings("unused")
	private void getLogBlood() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogBlood");
		params.put("show_loading", "");
		params.put("token", token);
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object obj) {
				try {
					JSONObject json = (JSONObject) obj;
					String log_time = json.getString("log_time");
					String log_date = "";
					if (!TextUtils.isEmpty(log_time)) {
						log_date = log_time.split(" ")[0];
					}
					String val_morning_before_eat = json.getString("val_morning_before_eat");
					String val_morning_end_eat = json.getString("val_morning_end_eat");
					String val_noon_before_eat = json.getString("val_noon_before_eat");
					String val_noon_end_eat = json.getString("val_noon_end_eat");
					String val_night_before_eat = json.getString("val_night_before_eat");
					String val_night_end_eat = json.getString("val_night_end_eat");
					String s_memo = json.getString("memo");
					// Only non-empty values overwrite a slot, so an empty server field leaves that
					// slot's current text in place; the memo, by contrast, is always replaced.
					if (!TextUtils.isEmpty(val_morning_before_eat)) {
						zcanqian.setText(val_morning_before_eat);
					}
					if (!TextUtils.isEmpty(val_morning_end_eat)) {
						zcanhou.setText(val_morning_end_eat);
					}
					if (!TextUtils.isEmpty(val_noon_before_eat)) {
						lcanqian.setText(val_noon_before_eat);
					}
					if (!TextUtils.isEmpty(val_noon_end_eat)) {
						lcanhou.setText(val_noon_end_eat);
					}
					if (!TextUtils.isEmpty(val_night_before_eat)) {
						wcanqian.setText(val_night_before_eat);
					}
					if (!TextUtils.isEmpty(val_night_end_eat)) {
						wcanhou.setText(val_night_end_eat);
					}
					memo.setText(s_memo);
					// Puts the cursor at the end of the restored memo so further typing appends to
					// it.
					Selection.setSelection(memo.getText(), memo.getText().length());
				} catch (Exception e) {
					// A missing key makes getString throw, and a non-object response makes the
					// cast throw. Either is only logged, and any slots set before the failure keep
					// their new values.
					AQUtility.debug(e);
				}

			}

			@Override
			public void OnFail(int errorCode) {

			}
		});

	}

	/**
	 * Builds a fresh dialog on every call, seeded with the given value and unit code. index picks
	 * the slot the confirm button writes, using the order from onClick; an index outside 0 to 5
	 * still dismisses the dialog but writes nothing.
	 */
	private void creatXuetangSelect(String c_weight, int type, final int index) {

		xuetang_dialog = new Dialog(getActivity(), R.style.MyDialog);
		xuetang_dialog.setContentView(R.layout.my_xuetang_picker_layout);
		final XueytangPicker picker = (XueytangPicker) xuetang_dialog.findViewById(R.id.datepicker);
		picker.setWeight(c_weight, type);
		picker.getQueding().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index == 0) {
					zcanqian.setText(picker.getValue());
				} else if (index == 1) {
					zcanhou.setText(picker.getValue());
				} else if (index == 2) {
					lcanqian.setText(picker.getValue());
				} else if (index == 3) {
					lcanhou.setText(picker.getValue());
				} else if (index == 4) {
					wcanqian.setText(picker.getValue());
				} else if (index == 5) {
					wcanhou.setText(picker.getValue());
				}
				xuetang_dialog.dismiss();
			}
		});
		// Makes the dialog as wide as the screen and anchors it at the bottom with the custom
		// window animation.
		Window window = xuetang_dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);
		xuetang_dialog.show();
	}

	/**
	 * Sends all six slots and the memo under action updateLogBlood, and empty slots go as empty
	 * strings rather than being left out. On success the whole form is cleared. OnFail does
	 * nothing, so after a failure the entered values stay on screen.
	 */
	private void updateLogBlood() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateLogBlood");
		params.put("token", token);

		params.put("val_morning_before_eat", getWeight2(zcanqian));
		params.put("val_morning_end_eat", getWeight2(zcanhou));
		params.put("val_noon_before_eat", getWeight2(lcanqian));
		params.put("val_noon_end_eat", getWeight2(lcanhou));
		params.put("val_night_before_eat", getWeight2(wcanqian));
		params.put("val_night_end_eat", getWeight2(wcanhou));
		params.put("memo", memo.getText().toString());

		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object obj) {
				Util.ShowToast(getActivity(), "添加成功！");
				zcanqian.setText("");
				zcanhou.setText("");
				lcanqian.setText("");
				lcanhou.setText("");
				wcanqian.setText("");
				wcanhou.setText("");
				memo.setText("");
			}

			@Override
			public void OnFail(int errorCode) {

			}
		});

	}
}
