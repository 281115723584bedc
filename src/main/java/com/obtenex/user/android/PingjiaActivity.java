/*
 * A screen for rating and commenting on an earlier consultation. Tapping the submit button sends
 * the star count and text under the caller's mlog_id and typename extras. On success it returns
 * RESULT_OK and finishes.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

public class PingjiaActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {
	private RatingBar rb;
	private TextView index;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia_layout);
		aQuery.id(R.id.title).text("评价");
		aQuery.id(R.id.left).visible().clicked(this);
		rb = aQuery.id(R.id.rb).getRatingBar();
		index = aQuery.id(R.id.index).getTextView();
		content = aQuery.id(R.id.content).getEditText();
		aQuery.id(R.id.tijiao).clicked(this);
		rb.setOnRatingBarChangeListener(this);
	}

	private void addOrderCmt() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addCmt");
		params.put("m", "Membermsg");
		params.put("token", token);
		params.put("mlog_id", getIntent().getStringExtra("mlog_id"));
		// The rating is sent as a float string, so four and a half stars become "4.5".
		params.put("start_num", String.valueOf(rb.getRating()));
		params.put("cmt", content.getText().toString());
		params.put("type", getIntent().getStringExtra("typename"));
		DataListener.getDataFromUrl(PingjiaActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(PingjiaActivity.this, "评价成功！");
						Intent intent = new Intent();
						// RESULT_OK tells the calling screen that the comment was stored.
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tijiao:
			// An empty comment shows a hint toast and is not sent.
			if(TextUtils.isEmpty(content.getText().toString())){
				Util.ShowToast(PingjiaActivity.this, "写点评论内容吧……");
			}else{
				addOrderCmt();
			}
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
								boolean fromUser) {
		// Echoes the current rating in brackets, for example "(4.0)".
		index.setText("(" + rb.getRating() + ")");
	}
}
