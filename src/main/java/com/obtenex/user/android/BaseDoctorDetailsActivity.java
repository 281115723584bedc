/*
 * Shows a doctor's profile screen: onCreate inflates a pull-to-zoom layout whose zoom image is
 * scaled to the screen width, then requests the doctor's details from the server using the id
 * passed in. The response callback fills the header avatar and a two-line name label, and appends
 * one inflated row per comment into the content view. The content view must be inflated before the
 * request is sent, because the callback adds its rows into that view.
 */
package com.obtenex.user.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class BaseDoctorDetailsActivity extends BaseActivity implements View.OnClickListener {
	private String layoutTitle;
	private CircleImageView iv_user_head;
	private TextView tv_user_name;
	private String head;
	private String title;
	private String desc;
	private PullToZoomScrollViewEx scrollView;
	private View contentView;
	String id;
	private String doctor_id;

	/**
	 * Stores the title shown in the top bar and the doctor id sent as "did" in the request; the
	 * view argument is replaced when the content layout is inflated during setup.
	 */
	public BaseDoctorDetailsActivity(View view,String title,String id) {
		this.contentView = view;
		this.layoutTitle = title;
		this.id = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_layout);
		doctorDetailsInitViews();
	}

	
	@SuppressWarnings("deprecation")
	private void doctorDetailsInitViews() {
		aQuery.id(R.id.title).text(layoutTitle);
		aQuery.id(R.id.left).visible().clicked(this);
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = getLayoutInflater().inflate(
				R.layout.profile_head_view, null, false);
		View zoomView = getLayoutInflater().inflate(
				R.layout.profile_zoom_view, null, false);
		// Reassigns contentView to the consult layout; the comment rows added later go into its
		// pingjias container.
		contentView = getLayoutInflater().inflate(
				R.layout.consult_activity, null, false);
		iv_user_head = (CircleImageView) headView
				.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		// 下面两行代码用于适配不同分辨率的屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image dimensions into options, without allocating
		// pixels, so the scale can be worked out before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01,
				options);
		Matrix matrix = new Matrix();
		int i = dm.widthPixels;
		// Scales the image to the screen width and to a height of three fifths of that width; on a
		// 1080 px wide screen the target is 1080 by 648, so the x scale is 1080/outWidth and the y
		// scale is 648/outHeight.
		matrix.postScale((float) i / options.outWidth, (float) (3 * i / 5) / options.outHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;
		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.yisheng_01, options);
		Bitmap temp = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
		// Only the scaled copy is displayed, so the decoded source bitmap is released here.
		source.recycle();
		((ImageView) zoomView).setImageBitmap(temp);
		// 设置拉伸的图片
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// 设置头部的大小
		scrollView.setHeaderViewSize(dm.widthPixels,
				3 * dm.widthPixels / 5);
		// Runs after the views are bound because the response handler writes into iv_user_head,
		// tv_user_name and contentView.
		mydoctorInfo();
	}
	
	private void mydoctorInfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		params.put("did", id);
		// Sends the token, the action name and the doctor id; OnSuccess handles only a JSONObject
		// result, and OnFail leaves the screen as it was set up.
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object obj) {
						System.out.println("==================" + obj);
						try {
							if (obj instanceof JSONObject) {
								JSONObject json = (JSONObject) obj;
								JSONObject dinfo = json.getJSONObject("dinfo");
								String pic = dinfo.getString("pic");
								// An empty picture value shows the placeholder head; otherwise the
								// URL is loaded with memory and file caching enabled.
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(iv_user_head).image(
											R.drawable.icon_empty_head);
								} else {
									aQuery.id(iv_user_head).image(pic, true,
											true);
								}
								// Builds "truename TAB job_pos NEWLINE company TAB department" so
								// that getString can shrink the parts after the tab and after the
								// newline.
								tv_user_name.setText(getString(dinfo.getString("truename")+"\t"+dinfo.getString("job_pos")+"\n"+dinfo.getString("company")+"\t"+dinfo.getString("department")));
								JSONArray cmts=json.getJSONArray("cmts");
								int len=cmts.length();
								// Each comment object becomes one row appended to the pingjias
								// list, and start_num is parsed from text to set the star rating.
								for(int i=0;i<len;i++){
									JSONObject jo=cmts.getJSONObject(i);
									View view=	getLayoutInflater().inflate(R.layout.pinglun_list_item_layout,null);
									((TextView)view.findViewById(R.id.mobile)).setText(jo.getString("m_name"));
									((TextView)view.findViewById(R.id.content)).setText(jo.getString("cmt"));
									((TextView)view.findViewById(R.id.addtime)).setText(jo.getString("addtime"));
									((RatingBar)view.findViewById(R.id.rb)).setRating(Float.valueOf(jo.getString("start_num")));
									((LinearLayout) contentView.findViewById(R.id.pingjias)).addView(view);
								}
							}

						} catch (Exception e) {
							// Any missing key or unparsable number ends the handler here and is
							// only logged; rows appended before the failure stay on screen.
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int statusCode) {

					}
				});
	}
	
	/**
	 * Returns s with a 0.9 size span from the first tab to the first newline and a 0.8 span from
	 * the newline to the end; for "A\tB\nC\tD" the tab is at 1 and the newline at 3, so indices
	 * 1–2 get 0.9 and 3–6 get 0.8. The caller always includes both characters, so both indexes are
	 * found.
	 */
	private SpannableStringBuilder getString(String s){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(s);
		RelativeSizeSpan sizeSpan=new RelativeSizeSpan(0.9f);
		builder.setSpan(sizeSpan, s.indexOf("\t"), s.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		RelativeSizeSpan sizeSpan2=new RelativeSizeSpan(0.8f);
		builder.setSpan(sizeSpan2, s.indexOf("\n"), s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}
}
