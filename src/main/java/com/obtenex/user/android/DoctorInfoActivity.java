/*
 * Shows one doctor's profile and comments, and links to four follow-up screens. The doctor id
 * arrives as the "id" intent extra. onCreate only binds views. The first time the window gains
 * focus, guarded by the inherited is_first flag, mydoctorInfo requests the profile and passes that
 * id as "did". Its success callback fills the header through getString, fills the two text blocks,
 * and adds one inflated row per comment. Every button forwards the same "id" extra unchanged to
 * the screen it opens.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.obtenex.user.android.util.DataListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorInfoActivity extends BaseActivity {

	private PullToZoomScrollViewEx scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		// The title comes straight from the "truename" extra, so it is shown before the server
		// reply arrives.
		aQuery.id(R.id.title).text(getIntent().getStringExtra("truename"));
		aQuery.id(R.id.left).visible().clicked(this);
		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		findViewById(R.id.pingjia).setOnClickListener(this);
		findViewById(R.id.btn_hospital_plus).setOnClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_consult).setOnClickListener(this);
		jianjie = (TextView) findViewById(R.id.desc);
		shanchang = (TextView) findViewById(R.id.shanchang);
		info = (LinearLayout) findViewById(R.id.pingjias);
	}

	private CircleImageView iv_user_head;
	private TextView tv_user_name, jianjie, shanchang;
	private LinearLayout info;

	/**
	 * super.onClick runs first for every click, so the cases here only add navigation; each starts
	 * a different screen but passes the same id extra.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_hospital_plus:
			Intent intent1 = new Intent(DoctorInfoActivity.this,
					HospitalAddCode.class);
			intent1.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent1);
			break;
		case R.id.btn_call:
			Intent intent = new Intent(DoctorInfoActivity.this,
					PhoneCounselingActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		case R.id.btn_consult:
			Intent intent2 = new Intent(DoctorInfoActivity.this,
					ConsultActivity.class);
			intent2.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent2);
			break;
		case R.id.pingjia:
			Intent intent3 = new Intent();
			intent3.setClass(this, PingjiaListActivity.class);
			intent3.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent3);

			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first makes the load run once. Focus comes back each time a started screen closes,
		// and without the flag the comment rows would be appended again.
		if (hasFocus && is_first) {
			is_first = false;
			mydoctorInfo();
		}
	}

	/**
	 * Scales the text after the first tab, up to the first newline, to 0.9, and everything from
	 * that newline on to 0.8; the part before the tab stays full size. For "A\tB\nC\tD" the tab is
	 * at 1 and the newline at 3, so [1,3) gets 0.9 and [3,7) gets 0.8. The caller always builds
	 * its string with both characters present.
	 */
	private SpannableStringBuilder getString(String ss) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(ss);
		// 从制表符到换行处缩小为原来的0.9
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.90f);
		style.setSpan(sizeSpan, ss.indexOf("	"),
				ss.indexOf("\n"),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 换行之后缩小为原来的0.8
		RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.80f);
		style.setSpan(sizeSpan2, ss.indexOf("\n"),
				ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	private void mydoctorInfo() {
		// Request keys are the session token, the action name under "a", and the doctor id as
		// "did".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		params.put("did", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(DoctorInfoActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONObject dinfo = obj.getJSONObject("dinfo");
								String pic = dinfo.getString("pic");
								// An empty picture URL falls back to the bundled default image;
								// otherwise AQuery loads the URL with memory and file caching on.
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(iv_user_head).image(
											R.drawable.mytouxiang);
								} else {
									aQuery.id(iv_user_head).image(pic, true,
											true);
								}
								// Line one is name and job, and line two is company and
								// department, with each pair split by a tab so getString can size
								// the parts.
								tv_user_name
										.setText(getString(dinfo
												.getString("truename")
												+ "	"
												+ dinfo.getString("job_pos")
												+ "\n"
												+ dinfo.getString("company")
												+ "	"
												+ dinfo.getString("department")));

								String jians = dinfo.getString("desc");
								// Empty desc or goodat values leave whatever the layout already
								// shows.
								if (!TextUtils.isEmpty(jians)) {
									jianjie.setText(jians);
								}
								String shan = dinfo.getString("goodat");
								if (!TextUtils.isEmpty(shan)) {
									shanchang.setText(shan);
								}
								JSONArray cmts = obj.getJSONArray("cmts");
								// Rows are appended to info in server order. A missing key, or a
								// start_num that Float.valueOf cannot parse, throws into the catch
								// below and stops the loop; rows already added stay.
								for (int i = 0, l = cmts.length(); i < l; i++) {
									JSONObject jo = cmts.getJSONObject(i);
									View v = getLayoutInflater().inflate(
											R.layout.pinglun_list_item_layout, null);
									((TextView) v.findViewById(R.id.mobile))
											.setText(jo.getString("m_name"));
									((TextView) v.findViewById(R.id.content))
											.setText(jo.getString("cmt"));
									((TextView) v.findViewById(R.id.addtime))
											.setText(jo.getString("addtime"));
									((RatingBar) v.findViewById(R.id.rb)).setRating(Float
											.valueOf(jo.getString("start_num")));
									info.addView(v);
									// Dividers go only between rows: three comments give two
									// dividers, and one comment gives none.
									if (i != l - 1) {
										TextView tv = new TextView(DoctorInfoActivity.this);
										tv.setBackgroundColor(0xffa6a6a6);
										// A full-width view one pixel high serves as the divider
										// line.
										tv.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT, 1));
										info.addView(tv);
									}
								}
								return;
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					// Failures are ignored here, so the screen keeps its unfilled layout.
					@Override
					public void OnFail(int type) {
					}
				});
	}
}
