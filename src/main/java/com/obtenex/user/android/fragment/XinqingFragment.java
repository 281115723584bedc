/*
 * Reuses TiZhongFragment's log screen for moods: tapping the value view opens a single-choice
 * dialog over R.array.xinqings, and submitting posts the chosen mood with today's date plus the
 * time button's text. current holds the chosen index and is -1 while nothing is chosen.
 */
package com.obtenex.user.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 记录心情：界面与体重相同（今日、时间、备注），数值换成R.array.xinqings中的一种心情，提交updateLogMood。
 */
public class XinqingFragment extends TiZhongFragment {

	private int current = -1;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weight) {
			createXinqingSelect();
		} else if (v.getId() == R.id.tijiao) {
			updateLogMood();
		} else {
			// Every other click, including the back button, goes to TiZhongFragment.
			super.onClick(v);
		}
	}

	private void createXinqingSelect() {
		final String[] xinqings = getResources().getStringArray(R.array.xinqings);
		new AlertDialog.Builder(getActivity()).setTitle("选择心情")
				.setSingleChoiceItems(xinqings, current, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						current = which;
						TextView index = aQuery.id(R.id.index).getTextView();
						index.setText(xinqings[which]);
						// Removes the empty-value background so the mood text shows; a successful
						// submit puts it back.
						index.setBackgroundResource(0);
						dialog.dismiss();
					}
				}).show();
	}

	private void updateLogMood() {
		// Blocks the request until a mood is picked, so current is always a valid array index
		// below.
		if (current < 0) {
			Util.ShowToast(getActivity(), "请选择心情");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateLogMood");
		// 今日的日期加上时间按钮上的时间，如"2016-01-05 9:05"
		params.put("log_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " "
				+ aQuery.id(R.id.time).getText());
		params.put("token", token);
		// The mood text itself is sent, not its index.
		params.put("val", getResources().getStringArray(R.array.xinqings)[current]);
		params.put("memo", aQuery.id(R.id.memo).getText().toString());
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(getActivity(), "添加成功！");
				// Resets the form so the next entry starts with no mood chosen and an empty memo.
				current = -1;
				aQuery.id(R.id.index).text("").background(R.drawable.tianjia);
				aQuery.id(R.id.memo).text("");
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}
}
