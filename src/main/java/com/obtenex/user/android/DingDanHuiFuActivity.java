/*
 * Shows a doctor profile inside a pull-to-zoom scroll view. onCreate inflates the header, zoom and
 * content views and scales a drawable into a screen-wide 5:3 banner for the zoom view. It also
 * routes four content buttons to onClick. When the window first gains focus, mydoctorInfo requests
 * the profile using the "id" extra and fills the name lines, description, specialty and a list of
 * comment rows. Each button opens another activity and passes the same "id" extra on.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.obtenex.user.android.util.DataListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DingDanHuiFuActivity extends BaseActivity {

	private View headView;
	private View zoomView;
	private View contentView;
	private CircleImageView iv_user_head;
	private TextView tv_user_name, jianjie, shanchang;
	private PullToZoomScrollViewEx scrollView;
	private LinearLayout info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_layout);
		aQuery.id(R.id.title).text("咨询");
		aQuery.id(R.id.left).visible().clicked(this);

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		headView = getLayoutInflater().inflate(R.layout.profile_head_view,
				null, false);
		zoomView = getLayoutInflater().inflate(R.layout.profile_zoom_view,
				null, false);
		contentView = getLayoutInflater().inflate(
				R.layout.dingdan_huifu_content, null, false);

		iv_user_head = (CircleImageView) headView
				.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// This first decode only fills outWidth and outHeight without allocating pixels, so the
		// scale factors can be computed before the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01,
				options);
		Matrix matrix = new Matrix();

		// scale the header image to the screen width at a 5:3 ratio
		float width = displayMetrics.widthPixels;
		// Computed in int before becoming a float, so 1080 gives 648 and 1081 also gives 648.
		float height = displayMetrics.widthPixels * 3 / 5;
		// X and Y are scaled independently, so the image is stretched to 5:3 rather than keeping
		// its own ratio: on a 1080-wide screen a 540x400 drawable gets scaleX 2.0 and scaleY 1.62.
		float scaleX = width / options.outWidth;
		float scaleY = height / options.outHeight;

		matrix.postScale(scaleX, scaleY);
		// The second decode, with inJustDecodeBounds off, loads the actual pixels in ARGB_8888.
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;

		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.yisheng_01, options);

		// Applying the matrix with filtering on produces the banner-sized bitmap that the zoom
		// view shows.
		Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
				true);
		sourceBitmap.recycle();
		((ImageView) zoomView).setImageBitmap(scaledBitmap);

		contentView.findViewById(R.id.pingjia).setOnClickListener(this);
		contentView.findViewById(R.id.btn_hospital_plus).setOnClickListener(
				this);
		contentView.findViewById(R.id.btn_call).setOnClickListener(this);
		contentView.findViewById(R.id.btn_consult).setOnClickListener(this);
		jianjie = (TextView) contentView.findViewById(R.id.desc);
		shanchang = (TextView) contentView.findViewById(R.id.shanchang);
		info = (LinearLayout) contentView.findViewById(R.id.pingjias);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// The header is sized to the same width and 3/5 height as the scaled banner, so the two
		// line up.
		scrollView.setHeaderViewSize(displayMetrics.widthPixels,
				displayMetrics.widthPixels * 3 / 5);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All four branches forward the "id" extra this activity was started with.
		if (v.getId() == R.id.pingjia) {
			Intent intent = new Intent();
			intent.setClass(DingDanHuiFuActivity.this,
					PingjiaListActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
		} else if (v.getId() == R.id.btn_hospital_plus) {
			Intent intent = new Intent(this, HospitalAddCode.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
		} else if (v.getId() == R.id.btn_call) {
			Intent intent = new Intent(this, PhoneCounselingActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
		} else if (v.getId() == R.id.btn_consult) {
			Intent intent = new Intent(this, ConsultActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first before the request means later focus changes, such as returning from
		// another screen, do not load the profile again.
		if (hasFocus && is_first) {
			is_first = false;
			mydoctorInfo();
		}
	};

	/**
	 * Shrinks the text from the first tab up to the first newline to 90%, and everything from that
	 * newline to the end to 80%. For the "name\tjob\ncompany\tdepartment" text built in
	 * mydoctorInfo, the name keeps full size, the job is 0.9 and the company and department are
	 * 0.8. Both a tab and a later newline must be present, because a missing one gives index -1 to
	 * setSpan.
	 */
	private SpannableStringBuilder getString(String s) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		ssb.append(s);
		RelativeSizeSpan rsp = new RelativeSizeSpan(0.9f);
		ssb.setSpan(rsp, s.indexOf("\t"), s.indexOf("\n"),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		RelativeSizeSpan rsp2 = new RelativeSizeSpan(0.8f);
		ssb.setSpan(rsp2, s.indexOf("\n"), s.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return ssb;
	}

	private void mydoctorInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		// The doctor is identified by the same "id" extra the buttons pass on.
		params.put("did", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONObject dinfo = obj.getJSONObject("dinfo");
								String pic = dinfo.getString("pic");
								// An empty pic shows a placeholder; otherwise AQuery loads the URL
								// with memory and file caching on.
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(iv_user_head).image(
											R.drawable.icon_empty_head);
								} else {
									aQuery.id(iv_user_head).image(pic, true,
											true);
								}

								tv_user_name
										.setText(getString(dinfo.getString("truename") + "\t"
												+ dinfo.getString("job_pos")
												+ "\n"
												+ dinfo.getString("company")
												+ "\t"
												+ dinfo.getString("department")));
								String desc = dinfo.getString("desc");
								// Description and specialty replace the layout's text only when
								// the server sends non-empty values.
								if (!TextUtils.isEmpty(desc)) {
									jianjie.setText(desc);
								}
								String goodat = dinfo.getString("goodat");
								if (!TextUtils.isEmpty(goodat)) {
									shanchang.setText(goodat);
								}

								// Each comment inflates one row, and a 1-pixel grey view is added
								// between rows but not after the last one, so three comments give
								// three rows and two dividers.
								JSONArray cmts = obj.getJSONArray("cmts");
								int length = cmts.length();

								for (int i = 0; i < length; i++) {
									JSONObject jo = cmts.getJSONObject(i);

									View v = getLayoutInflater().inflate(
											R.layout.pinglun_list_item_layout,
											null);
									((TextView) v.findViewById(R.id.mobile))
											.setText(jo.getString("m_name"));
									((TextView) v.findViewById(R.id.content))
											.setText(jo.getString("cmt"));
									((TextView) v.findViewById(R.id.addtime))
											.setText(jo.getString("addtime"));

									((RatingBar) v.findViewById(R.id.rb))
											.setRating(Float.valueOf(jo
													.getString("start_num")));

									info.addView(v);
									if (i != length - 1) {
										TextView tv = new TextView(DingDanHuiFuActivity.this);
										tv.setBackgroundColor(0xffa6a6a6);
										tv.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT, 1));
										info.addView(tv);
									}
								}
							}
						} catch (Exception ex) {
							// Any JSON error is only logged; fields and rows already set stay on
							// screen.
							AQUtility.debug(ex);
							return;
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});

	}

}
