/*
 * Shows one doctor reply record. It reads an id and a type from the launching Intent, shows a
 * progress dialog, and requests the record through DataListener. The request sends the type as the
 * "a" action, a fixed module name, the id as mlog_id, and the stored login token. On success, the
 * fields of the returned JSON object fill the avatar, name, hospital, time and reply views. On
 * failure, only the dialog is dismissed.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医生问答详情页
 */

public class PingJiaDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as mlog_id; stays null if the Intent carries no "id" extra.
	 */
	private String id;
	/**
	 * Sent as the "a" parameter, so it decides which server action answers the request.
	 */
	private String type;
	private MyProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia_details);
		initView();
	}

	private void initView() {
		// Created before getInfo runs, because both callbacks dismiss it.
		mDialog = new MyProgressDialog(this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("查看医生回复");
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
		}
		mDialog.show();
		// Runs after id and type are read, because the request map copies their values at this
		// point.
		getInfo();

	}

	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", type);
		params.put("m", "Membermsg");
		params.put("mlog_id", id);
		// Token comes from BaseActivity's stored settings, or an empty string when none is saved.
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				Log.e("评价", "" + json);
				// A response that is not a JSONObject (a JSONArray, for instance) only dismisses
				// the dialog and leaves every view at its layout default.
				boolean isJsonObject = json instanceof JSONObject;
				try {

					if (isJsonObject) {
						JSONObject jsObject = (JSONObject) json;
						if (jsObject != null) {
							String addtime = jsObject.optString("addtime");
							String dt_pic = jsObject.optString("dt_pic");
							String content = jsObject.optString("content");
							String company = jsObject.optString("company");
							String dt_name = jsObject.optString("dt_name");
							// optString returns "" for a missing key, so an absent or empty dt_pic
							// shows the bundled avatar; otherwise the URL loads with memory and
							// file caching on and a fade-in.
							if (!TextUtils.isEmpty(dt_pic)) {
								aQuery.id(R.id.activity_pingjia_userhead).image(dt_pic, true, true, 0, 0, null, AQuery.FADE_IN);
							} else {
								aQuery.id(R.id.activity_pingjia_userhead).image(R.drawable.yisheng_03);
							}
							aQuery.id(R.id.activity_pingjia_userName).text(dt_name);
							aQuery.id(R.id.activity_pingjia_userHospital).text(company);
							aQuery.id(R.id.activity_pingjia_userTime).text(addtime);
							aQuery.id(R.id.activity_pingjia_userAnswer).text(content);
						}
					}
				} catch (Exception e) {
					// Exceptions from filling the views go only to AQuery's debug log; nothing is
					// shown to the user.
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

			}
		});

	}

}
