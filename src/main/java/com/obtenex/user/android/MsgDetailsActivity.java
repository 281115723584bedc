/*
 * Shows one message's details, fetched with the id passed in the launching intent. The fetch runs
 * on the first window-focus gain and again whenever a new intent arrives. The reply's type picks
 * the header icon, and its title and content fill the two text views. For a "DLOG" message, the
 * type also turns on a button that opens the linked record. Back either returns the intent's list
 * position to the caller or restarts the main screen.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息详情
 */
public class MsgDetailsActivity extends BaseActivity{
	private TextView title, content;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_info_layout);

		aQuery.id(R.id.left).clicked(this).visible();
		aQuery.id(R.id.title).text("消息详情");
		
		title = aQuery.id(R.id.titles).getTextView();
		content = aQuery.id(R.id.content).getTextView();
		btn = aQuery.id(R.id.btn).getButton();

	}

	/**
	 * Replacing the stored intent lets getMsgInfo read the new id, and lets onBackPressed report
	 * the new position instead of the old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getMsgInfo();
	}



	/**
	 * The inherited is_first flag is cleared on the first focus gain, so later focus changes such
	 * as closing a dialog do not refetch.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			getMsgInfo();
		}
	}


	@Override
	public void onBackPressed() {
		// With a live main screen, the caller gets RESULT_OK plus the position; otherwise the main
		// screen is started with CLEAR_TOP so back does not leave the app.
		if (MainActivity.getInstance() != null) {
			Intent data = new Intent();
			// The position defaults to -1 when the launching intent carried none.
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}


	/**
	 * 网络请求消息详情
	 */
	private void getMsgInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgInfo");
		params.put("token", token);
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					if (json instanceof JSONObject) {
						final JSONObject obj = (JSONObject) json;
						String type = obj.getString("type");
						// An unknown type leaves the header image unchanged, but the title and
						// content below are still filled.
						switch (type) {
						case "MSG":
							//电话咨询
							aQuery.id(R.id.head).image(R.drawable.xiaoxidianhuazixun);
							break;
						case "ORDER":
							aQuery.id(R.id.head).image(R.drawable.dianhuazixun)	;
							break;
						case "SYS":
							//系统提醒
							aQuery.id(R.id.head).image(R.drawable.xitongtixing);
							break;
						case "DLOG":
							//医嘱提醒
							aQuery.id(R.id.head).image(R.drawable.yizhutixing)	;
							// Only this branch shows the button, and it reads rel_id from the same
							// reply when tapped.
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看医嘱");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("id", obj.optString("rel_id"));
									intent.setClass(MsgDetailsActivity.this, YizhuDetailsActivity.class);
									startActivity(intent);
								}
							});
							break;
						case "DRUG":
							//用药提醒
							aQuery.id(R.id.head).image(R.drawable.xiaoxifenlei_yongyaotixing)	;
							break;
						case "ADDNUM":
							aQuery.id(R.id.head).image(R.drawable.jiahaozixun)	;
							break;
						}
						// A missing title or content key throws JSONException, which is caught
						// below and only logged.
						title.setText(obj.getString("title"));
						content.setText(obj.getString("content"));
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			// A failed request leaves the views as the layout set them.
			@Override
			public void OnFail(int status) {
				
			}
		});
		
	}
}
