/*
 * Shows one record's details: the start_time to end_time range, dt_name, tel_memo, suggest_memo
 * and drugs. The record comes from a JSON string in the launching intent under "json" or, when
 * that is empty, is fetched using the intent's "id". Either path stores the record's server id in
 * `id`, and the copy button does nothing until that is set. Back opens MainActivity with CLEAR_TOP
 * whenever MainActivity.getInstance() returns null.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class YizhuDetailsActivity extends BaseActivity {
	/**
	 * Record id used as "dlog_id" by copyDrugsToTip. It is null until setData or myDiagnosisInfo
	 * reads the "id" field.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yizhu_details_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("医嘱详情");
		aQuery.id(R.id.copy).clicked(this);
	}

	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = !is_first;
			// JSON passed in the intent is shown directly without a request. Only an empty or
			// absent extra triggers a fetch by the intent's "id".
			if (!TextUtils.isEmpty(getIntent().getStringExtra("json"))) {
				setData();
			} else {
				myDiagnosisInfo(getIntent().getStringExtra("id"));
			}
		}
	}
	
	private void copyDrugsToTip() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "copyDrugsToTip");
		params.put("token", token);
		params.put("dlog_id", id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					public void OnSuccess(Object json) {
						Util.ShowToast(YizhuDetailsActivity.this, "复制成功！");
					}

					public void OnFail(int status) {
					}
				});
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.copy) {
			// Skips the copy request while no record id is known, for example during a pending
			// fetch or after a failed parse.
			if (id != null) {
				copyDrugsToTip();
			}
		}
	}

	/**
	 * Fills the same views as myDiagnosisInfo, but from the intent string. A missing field throws
	 * before id is assigned, so copy stays inert.
	 */
	private void setData() {
		try {
			JSONObject obj = new JSONObject(getIntent().getStringExtra("json"));
			aQuery.id(R.id.desc).text(
					Html.fromHtml("起始时间："
							+ "<font color=\"#A6A6A6\">"
							+ obj.getString("start_time") + "-"
							+ obj.getString("end_time") + "</font><br/>医生："
							+ "<font color=\"#A6A6A6\">" + obj.getString("dt_name")
							+ "</font>"));
			aQuery.id(R.id.tel_memo).text(obj.getString("tel_memo"));
			aQuery.id(R.id.suggest_memo).text(obj.getString("suggest_memo"));
			aQuery.id(R.id.drugs).text(obj.getString("drugs"));
			id = obj.getString("id");
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

	private void myDiagnosisInfo(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDiagnosisInfo");
		params.put("token", token);
		params.put("id", id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					public void OnSuccess(Object json) {
						try {
							// The response is cast to JSONObject; any other type throws and is
							// only logged by the catch.
							JSONObject obj = (JSONObject) json;
							aQuery.id(R.id.desc).text(
									Html.fromHtml("起始时间："
											+ "<font color=\"#A6A6A6\">"
											+ obj.getString("start_time") + "-"
											+ obj.getString("end_time") + "</font><br/>医生："
											+ "<font color=\"#A6A6A6\">" + obj.getString("dt_name")
											+ "</font>"));
							aQuery.id(R.id.tel_memo).text(obj.getString("tel_memo"));
							aQuery.id(R.id.suggest_memo).text(obj.getString("suggest_memo"));
							aQuery.id(R.id.drugs).text(obj.getString("drugs"));
							// Qualified with the outer class because the method parameter named id
							// shadows the field inside this anonymous listener.
							YizhuDetailsActivity.this.id = obj.getString("id");
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					public void OnFail(int status) {
					}
				});
	}
}
