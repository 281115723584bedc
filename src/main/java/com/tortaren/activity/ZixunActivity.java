/*
 * Shows one article, named by the "id" extra: its title, HTML content, like count and like button,
 * plus a swipeable picture pager when the article has pictures. The article is fetched once, on
 * the first window focus. The pager and its page indicator are built in code after the response
 * arrives and are added to the parent layout. voteArt sends a like; on success it raises the local
 * count and disables the button. Saved fragment state is dropped in onCreate, so pictures always
 * come from a fresh load.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.adapter.MyFragmentAdapter;
import com.tortaren.fragment.PicFragment;
import com.tortaren.view.CirclePageIndicator;
import com.tortaren.view.MyViewPager;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZixunActivity extends BaseActivity {

	private MyViewPager pager;

	private MyFragmentAdapter fAdapter;

	private CirclePageIndicator indicator;
	private RelativeLayout parent;
	private Button zan;
	/**
	 * Pager height: half the screen width in pixels, e.g. 1080 wide gives 540.
	 */
	private int height;

	/**
	 * Local like count, seeded from good_num and raised after a successful vote.
	 */
	private int zans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The picture fragments are made again when the article loads: restored ones would need the
		// pager (id 1) before it exists.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("热点资讯");
		aQuery.id(R.id.right).visible().background(R.drawable.share_back).clicked(this);
		parent = (RelativeLayout) findViewById(R.id.parent);
		zan = (Button) findViewById(R.id.zan);
		zan.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.widthPixels / 2;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.zan) {
			voteArt();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is cleared before the request, so later focus changes neither reload nor add a
		// second pager.
		if (hasFocus && is_first) {
			is_first = false;
			getArtInfo();
		}
	}

	/**
	 * Colors every character but the last: "12赞" colors "12" and leaves "赞" plain.
	 */
	private SpannableStringBuilder getString(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffef6366);
		builder.setSpan(colorSpan, 0, text.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void voteArt() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "voteArt");
		params.put("show_loading", "");
		params.put("token", setting.getString("token", ""));
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				// After a vote the button is disabled and the count is updated locally instead of
				// being fetched again.
				zan.setEnabled(false);
				zans++;
				zan.setText(getString(zans + "赞"));
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}

	private void getArtInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getArtInfo");
		params.put("token", setting.getString("token", ""));
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						aQuery.id(R.id.title_).text(obj.getString("title"));
						aQuery.id(R.id.content).text(Html.fromHtml(obj.getString("content")));
						zan.setText(getString(obj.getString("good_num") + "赞"));
						zans = obj.getInt("good_num");
						String is_vote = obj.getString("is_vote");
						// The button is enabled only when is_vote is "0".
						zan.setEnabled(is_vote.equals("0"));
						JSONArray pics = obj.getJSONArray("pics");
						// An article without pictures gets no pager and no indicator.
						if (pics.length() > 0) {
							pager = new MyViewPager(ZixunActivity.this);
							// A fixed id, so the fragment manager can tie picture fragments to
							// this pager.
							pager.setId(1);
							// The limit equals the picture count, so every picture page stays
							// alive while swiping.
							pager.setOffscreenPageLimit(pics.length());
							RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, height);
							pager.setLayoutParams(layoutParam);
							ArrayList<Fragment> framents = new ArrayList<Fragment>();
							ArrayList<String> imgs = new ArrayList<String>();
							// All URLs are collected first, so each PicFragment gets the full list
							// plus its own index.
							for (int i = 0; i < pics.length(); i++) {
								String pic = pics.getString(i);
								imgs.add(pic);
							}
							for (int i = 0; i < pics.length(); i++) {
								String pic = pics.getString(i);
								PicFragment pf = new PicFragment(pic, imgs, i);
								framents.add(pf);
							}
							fAdapter = new MyFragmentAdapter(getSupportFragmentManager(), framents);
							pager.setAdapter(fAdapter);
							parent.addView(pager);
							indicator = new CirclePageIndicator(ZixunActivity.this);
							RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							int padding = getResources().getDimensionPixelSize(R.dimen.indicator_padding);
							indicator.setPadding(padding, padding, padding, padding);
							indicator.setStrokeWidth(0);
							indicator.setPageColor(getResources().getColor(R.color.rb_text_p_color));
							indicator.setFillColor(getResources().getColor(R.color.title_bar_bg));
							indicator.setLayoutParams(lParams);
							parent.addView(indicator);
							// Bound after the pager has its adapter, so the indicator can read the
							// page count.
							indicator.setViewPager(pager);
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
}
