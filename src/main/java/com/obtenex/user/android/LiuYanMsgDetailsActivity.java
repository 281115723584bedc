/*
 * Shows one message in detail: a title, a content text, an icon chosen by message type and, for
 * some types, a button that opens a related screen. getMsgInfo reads the message id from the
 * current intent's "id" extra and fetches it through DataListener.getDataFromUrl. The fetch runs
 * once when the window first gains focus, and again on each new intent after that intent replaces
 * the stored one. A list view is also filled at creation with two fixed ChatMessage entries
 * through ChattingAdapter. Back either returns the intent's position as the result or starts
 * MainActivity, depending on whether MainActivity.getInstance() is non-null.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.adapter.ChattingAdapter;
import com.obtenex.user.android.entity.ChatMessage;
import com.obtenex.user.android.util.DataListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
public class LiuYanMsgDetailsActivity extends BaseActivity {

	private TextView title, content;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_liuyaninfo_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("消息详情");
		title = aQuery.id(R.id.titles).getTextView();
		content = aQuery.id(R.id.content).getTextView();
		// The button is made visible only for DRUG, MEASURE and DLOG messages; other types leave
		// it as the layout defines it.
		btn = aQuery.id(R.id.btn).getButton();
		initViews();
	}
	private void initViews() {
		// The list holds two hard-coded entries, and nothing fetched later changes it.
		arr = new ArrayList<ChatMessage>();
		ChatMessage cm = new ChatMessage(1, "你好啊!哈哈哈哈哈");
		arr.add(cm);
		ChatMessage cm2 = new ChatMessage(2, "你个白痴 @!");
		arr.add(cm2);
		aQuery.id(R.id.message_lv)
				.adapter(new ChattingAdapter(LiuYanMsgDetailsActivity.this, arr));
	}
	private ArrayList<ChatMessage> arr;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before getMsgInfo, which reads the id through getIntent(). Without
		// it, the previous message would be fetched again.
		setIntent(intent);
		getMsgInfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is cleared on the first focus gain, so coming back to the window later does not
		// refetch.
		if (hasFocus && is_first) {
			is_first = false;
			getMsgInfo();
		}
	}

	@Override
	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			Intent data = new Intent();
			// Passes -1 back when the launcher supplied no position.
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// CLEAR_TOP closes any activities above an existing MainActivity in the task, so that
			// instance comes to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		this.finish();
	}

	private void getMsgInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgInfo");
		params.put("token", token);
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(LiuYanMsgDetailsActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					// Non-object results are ignored. A missing "type", "title" or "content" key
					// makes getString throw, and the error is only logged.
					if (json instanceof JSONObject) {
						final JSONObject obj = (JSONObject) json;
						String type = obj.getString("type");
						// SYS and ADDDOCTOR only change the icon. Unknown types skip every branch
						// but still get their title and content set below.
						if (type.equals("SYS") || type.equals("ADDDOCTOR"))
							aQuery.id(R.id.head)
									.image(R.drawable.xiaoxi_xitongxiaoxi);
						else if (type.equals("DRUG")) {
							aQuery.id(R.id.head)
									.image(R.drawable.xiaoxi_yongyaotixing);
							btn.setVisibility(View.VISIBLE);
							btn.setText("记录用药");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(LiuYanMsgDetailsActivity.this,
											ShixiangDetailsActivity.class);
									// The next screen receives the whole message object as a JSON
									// string.
									intent.putExtra("json", obj.toString());
									startActivity(intent);
								}
							});
						} else if (type.equals("MEASURE")) {
							aQuery.id(R.id.head)
									.image(R.drawable.xiaoxi_celiangjilu);
							btn.setVisibility(View.VISIBLE);
							btn.setText("记录测量");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// rel_id is shifted down by one to give a position. optInt
									// yields 0 for a missing key, so a message without rel_id
									// passes -1.
									intent.putExtra("position", obj
											.optInt("rel_id") - 1);
									intent.setClass(
											LiuYanMsgDetailsActivity.this,
											CeliangShuruActivity.class);
									startActivity(intent);
								}
							});
						} else if (type.equals("DLOG")) {
							aQuery.id(R.id.head)
									.image(R.drawable.xiaoxi_yizhujilu);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看医嘱");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// optString yields "" when rel_id is missing.
									intent.putExtra("id", obj
											.optString("rel_id"));
									intent.setClass(
											LiuYanMsgDetailsActivity.this,
											YizhuDetailsActivity.class);
									startActivity(intent);
								}
							});
						}
						title.setText(obj.getString("title"));
						content.setText(obj.getString("content"));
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
