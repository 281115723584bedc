/*
 * Shows the reminders for one day, taken from the "time" extra. onCreate reads that extra and
 * calls initView, which binds the views and sends a "getDayTips" request through DataListener. The
 * success callback reads two JSON arrays. If both are empty it shows the empty view; otherwise it
 * shows the list view and passes each non-empty array to createCheckItem or createMedicationItem,
 * which inflate one clickable row per entry. Every row click opens an edit screen with the row's
 * fields as extras under request code 1, and the empty view opens TixingShezhiActivity.
 */
package com.tortaren.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.TianjiayongyaoActivity;
import com.obtenex.user.android.TixingShezhiActivity;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalanderTxMsgActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * This code only ever sets these two views to VISIBLE, so which one starts hidden depends on
	 * the layout, not on this class.
	 */
	private View not_empty;
	private View empty;
	/**
	 * Sent unchanged as the "time" request parameter; it stays null when the activity was started
	 * without that extra.
	 */
	private String time;
	/**
	 * Each section gets one inflated row per array entry, or is set to GONE when its array comes
	 * back empty.
	 */
	private LinearLayout medication_remind;
	private LinearLayout check_reminder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calander_msg);
		if (getIntent() != null) {
			time = getIntent().getStringExtra("time");
		}
		initView();
	}

	private void initView() {

		// The activity itself is the back button's click listener, through the OnClickListener it
		// implements.
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("今日事项");
		not_empty = findViewById(R.id.activity_tx_notempty);
		empty = findViewById(R.id.activity_tx_empty);
		medication_remind = (LinearLayout) findViewById(R.id.activity_medication_remind);
		check_reminder = (LinearLayout) findViewById(R.id.activity_check_reminder);
		// The request is sent only after all four views are found, because the success callback
		// writes to them.
		getDayTips();
		// This view is made visible only when both arrays are empty, so tapping it is the way to
		// add a first reminder.
		empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalanderTxMsgActivity.this,TixingShezhiActivity.class));
			}
		});

	}

	@SuppressLint("InflateParams")
	private void createMedicationItem(JSONArray tipdrug) {
		for (int i = 0; i < tipdrug.length(); i++) {
			JSONObject tipdrugItem = tipdrug.optJSONObject(i);
			// A null parent means the row's root layout params are not applied; the lint
			// suppression above covers this.
			View tipdrugView = getLayoutInflater().inflate(
					R.layout.yongyaotixing_list_item, null);
			TextView title = (TextView) tipdrugView.findViewById(R.id.title);
			TextView desc = (TextView) tipdrugView.findViewById(R.id.desc);
			final String drug_name = tipdrugItem.optString("drug_name");
			final String start_time = tipdrugItem.optString("start_time");
			final String end_time = tipdrugItem.optString("end_time");
			String drug_time1 = tipdrugItem.optString("drug_time1");
			String drug_time2 = tipdrugItem.optString("drug_time2");
			String drug_time3 = tipdrugItem.optString("drug_time3");
			String drug_time4 = tipdrugItem.optString("drug_time4");
			final String drug_freq = tipdrugItem.optString("drug_freq");
			title.setText(drug_name + "(" + start_time + "-" + end_time + ")");
			// drug_time1 is always joined, but the later times only when non-empty, each with a
			// trailing "、". For example, "8:00", "", "20:00", "" gives "8:00、20:00、", which the
			// cut below turns into "8:00、20:00".
			String drug_time = drug_time1 + "、";
			if (!TextUtils.isEmpty(drug_time2)) {
				drug_time += drug_time2 + "、";
			}
			if (!TextUtils.isEmpty(drug_time3)) {
				drug_time += drug_time3 + "、";
			}
			if (!TextUtils.isEmpty(drug_time4)) {
				drug_time += drug_time4 + "、";
			}
			final String id = tipdrugItem.optString("id");
			final String my_switch = tipdrugItem.optString("my_switch");
			final String drug_use_level = tipdrugItem
					.optString("drug_use_level");
			final String drug_use_time = tipdrugItem.optString("drug_use_time");
			// drop the trailing separator
			drug_time = drug_time.substring(0, drug_time.length() - 1);

			// The listener sends this joined string, not the four separate times.
			final String drugtime = drug_time;
			desc.setText(drug_freq + "(" + drug_time + ")");

			// Opens TianjiayongyaoActivity in update mode with every field of this entry, plus
			// "filter" set to false.
			tipdrugView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent2 = new Intent();
					intent2.putExtra("update", true);
					intent2.putExtra("drug_name", drug_name);
					intent2.putExtra("drug_freq", drug_freq);
					intent2.putExtra("drug_use_level", drug_use_level);
					intent2.putExtra("drug_use_time", drug_use_time);
					intent2.putExtra("drug_time", drugtime);
					intent2.putExtra("start_time", start_time);
					intent2.putExtra("end_time", end_time);
					intent2.putExtra("id", id);
					intent2.putExtra("my_switch", my_switch);
					intent2.putExtra("filter", false);
					intent2.setClass(CalanderTxMsgActivity.this,
							TianjiayongyaoActivity.class);
					startActivityForResult(intent2, 1);

				}
			});

			// Rows are appended in array order, and the container is never cleared, so each call
			// adds to any rows already present.
			medication_remind.addView(tipdrugView);
		}

	}

	@SuppressLint("InflateParams")
	private void createCheckItem(JSONArray tipmeasure) {
		for (int i = 0; i < tipmeasure.length(); i++) {
			// Measurement rows follow the same steps as medication rows, using the measure_* keys
			// and a fixed suffix after the name in the title.
			JSONObject tipmeasureItem = tipmeasure.optJSONObject(i);
			View convertView = getLayoutInflater().inflate(
					R.layout.celiangtixing_list_item, null);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);

			final String measure_name = tipmeasureItem
					.optString("measure_name");
			final String start_time = tipmeasureItem.optString("start_time");
			final String end_time = tipmeasureItem.optString("end_time");
			String measure_time1 = tipmeasureItem.optString("measure_time1");
			String measure_time2 = tipmeasureItem.optString("measure_time2");
			String measure_time3 = tipmeasureItem.optString("measure_time3");
			String measure_time4 = tipmeasureItem.optString("measure_time4");
			final String measure_freq = tipmeasureItem.optString("measure_freq");
			final String my_switch = tipmeasureItem.optString("my_switch");
			final String id = tipmeasureItem.optString("id");
			title.setText(measure_name + "测量" + "(" + start_time + "-"
					+ end_time + ")");
			// Same joining as for drug times: the first slot is always kept and empty later slots
			// are skipped.
			String measure_time = measure_time1 + "、";
			if (!TextUtils.isEmpty(measure_time2)) {
				measure_time += measure_time2 + "、";
			}
			if (!TextUtils.isEmpty(measure_time3)) {
				measure_time += measure_time3 + "、";
			}
			if (!TextUtils.isEmpty(measure_time4)) {
				measure_time += measure_time4 + "、";
			}
			// drop the trailing separator
			measure_time = measure_time.substring(0, measure_time.length() - 1);
			// Final copy for the listener, since measure_time was reassigned.
			final String measuretime = measure_time;
			desc.setText(measure_freq + "(" + measure_time + ")");

			// Unlike medication rows, this passes no drug_use_* or "filter" extras and opens
			// TiXingDetailsActivity, still under request code 1.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent1 = new Intent();
					intent1.putExtra("update", true);
					intent1.putExtra("measure_freq", measure_freq);
					intent1.putExtra("measure_name", measure_name);
					intent1.putExtra("id", id);
					intent1.putExtra("measure_time", measuretime);
					intent1.putExtra("my_switch", my_switch);
					intent1.putExtra("start_time", start_time);
					intent1.putExtra("end_time", end_time);
					intent1.setClass(CalanderTxMsgActivity.this,
							TiXingDetailsActivity.class);
					startActivityForResult(intent1, 1);

				}
			});
			check_reminder.addView(convertView);
		}
	}

	private void getDayTips() {
		// The action name goes in "a"; token is the session value inherited from BaseActivity.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDayTips");
		params.put("time", time);
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							// A response that is not a JSONObject is ignored, so the screen stays
							// as the layout left it.
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// getJSONArray throws when a key is missing or not an array; the
								// catch below then only logs, and neither view is shown.
								JSONArray tipmeasure = obj
										.getJSONArray("tipmeasure");
								JSONArray tipdrug = obj.getJSONArray("tipdrug");
								// For example, 2 measure entries and 0 drug entries shows the list
								// view, fills check_reminder with 2 rows and hides
								// medication_remind.
								if (tipmeasure.length() == 0
										&& tipdrug.length() == 0) {
									empty.setVisibility(View.VISIBLE);
								} else {
									not_empty.setVisibility(View.VISIBLE);
									if (tipmeasure.length() > 0) {
										createCheckItem(tipmeasure);
									} else {
										check_reminder.setVisibility(View.GONE);
									}

									if (tipdrug.length() > 0) {
										createMedicationItem(tipdrug);
									} else {
										medication_remind
												.setVisibility(View.GONE);
									}

								}

								Log.e("提醒事件---", "" + obj);
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					// On failure nothing changes, so neither the empty view nor the list view is
					// made visible.
					@Override
					public void OnFail(int status) {

					}
				});

	}

}
