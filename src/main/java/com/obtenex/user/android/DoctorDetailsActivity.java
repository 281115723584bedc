/*
 * Shows one doctor's details and lets the user add that doctor. On first window focus,
 * addDoctorInfo loads the details for the "doctor_id" extra, fills the views and stores the
 * server's id in doctor_id. The add button sends addDoctor with that stored id. On success it
 * opens YanzhengActivity with the returned reg_id.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class DoctorDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_details_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).visible().text("详细资料");
		aQuery.id(R.id.add).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add) {
			addDoctor();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is cleared first, so the details request runs only on the first focus gain.
		if (hasFocus && is_first) {
			is_first = false;
			addDoctorInfo();
		}
	};

	private void addDoctor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addDoctor");
		params.put("token", token);
		// doctor_id is set only by a successful addDoctorInfo response, so until the details have
		// loaded it is null.
		params.put("doctor_id", doctor_id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// The toast is shown before reg_id is read, so it appears even if
							// reading the response then fails.
							Util.ShowToast(DoctorDetailsActivity.this, "添加成功!");
							Intent intent = new Intent();
							
							// reg_id is passed on under the "doctor_id" key; a response that is
							// not a JSONObject or lacks reg_id is caught below and no screen
							// opens.
							intent.putExtra("doctor_id", ((JSONObject) json)
									.getString("reg_id"));
							intent.setClass(DoctorDetailsActivity.this,
									YanzhengActivity.class);
							startActivity(intent);
						} catch (Exception ex) {
							AQUtility.debug(ex);
							return;
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	private void addDoctorInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addDoctorInfo");
		params.put("token", token);
		params.put("doctor_id", getIntent().getStringExtra("doctor_id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								String pic = obj.getString("pic");
								// The id from the response, not the incoming extra, is what
								// addDoctor later sends.
								doctor_id = obj.getString("id");
								// An empty pic shows the default background; otherwise the URL is
								// loaded with memory and file caching on.
								if (!TextUtils.isEmpty(pic)) {
									aQuery.id(R.id.pic).image(pic, true, true);
								} else {
									aQuery.id(R.id.pic).image(
											R.drawable.default_pic_bg);
								}
								aQuery.id(R.id.truename).text(
										obj.getString("truename"));
								aQuery.id(R.id.job_pos).text(
										obj.getString("job_pos"));
								aQuery.id(R.id.company).text(
										obj.getString("company"));
								aQuery.id(R.id.department).text(
										obj.getString("department"));
							}
						} catch (Exception ex) {
							AQUtility.debug(ex);
							return;
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}
	/**
	 * Shared between the two requests: written by addDoctorInfo and read by addDoctor.
	 */
	private String doctor_id;
}
