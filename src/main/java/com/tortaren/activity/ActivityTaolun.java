/*
 * Shows discussion topics fetched from the server in a list. The adapter starts empty, so the
 * empty view appears first. The first time the window gains focus, getTopicList sends a
 * getTopicList request with the token. The success callback appends each JSON object from the
 * reply's list array to the adapter, and each add refreshes the list.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区讨论：话题列表（发帖人、时间、标题、内容、浏览数和回复数）。
 */
public class ActivityTaolun extends BaseActivity {

	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taolun);
		aQuery.id(R.id.title).text("讨论");
		aQuery.id(R.id.left).visible().clicked(this);
		// Resource id 0 is never inflated by the base class, because getView is overridden and
		// builds rows from listview_taolun_item.
		adapter = new ArrayAdapter<JSONObject>(this, 0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_taolun_item, parent, false);
				}
				// recycle points the shared AQuery at this row, so the id lookups that follow
				// search only inside it.
				AQuery aq = aQuery.recycle(convertView);
				JSONObject obj = getItem(position);
				// optString gives an empty string for a missing key, so absent fields show as
				// blanks. default_pic_bg is the fallback shown when the picture cannot be loaded.
				aq.id(R.id.listview_item_imageView).image(obj.optString("pic"), true, true, 0, R.drawable.default_pic_bg);
				aq.id(R.id.listview_item_name).text(obj.optString("name"));
				aq.id(R.id.listview_item_time).text(obj.optString("addtime"));
				aq.id(R.id.listview_item_title).text(obj.optString("title"));
				aq.id(R.id.listview_item_describe).text(obj.optString("content"));
				aq.id(R.id.listview_item_browsenum).text("浏览 " + obj.optString("browse_num"));
				aq.id(R.id.listview_item_replynum).text("回复 " + obj.optString("reply_num"));
				return convertView;
			}
		};
		ListView list = (ListView) findViewById(R.id.listview_taolun);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first here means later focus changes do not request the list again.
		if (hasFocus && is_first) {
			is_first = false;
			getTopicList();
		}
	}

	private void getTopicList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getTopicList");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				// A reply that is not a JSONObject, or that has no list array, adds nothing.
				JSONArray arr = json instanceof JSONObject ? ((JSONObject) json).optJSONArray("list") : null;
				for (int i = 0; arr != null && i < arr.length(); i++) {
					adapter.add(arr.optJSONObject(i));
				}
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}
}
