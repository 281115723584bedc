/*
 * Lists the user's mood log entries. After the first window focus, getLogMoods sends the token,
 * and each element of the response list becomes an Item with log_time and val that is added to the
 * adapter. The screen title comes from the launching intent's title extra. Rows show log_time and
 * val as plain text, and an empty result attaches the empty view.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinqingHistoryActivity extends BaseActivity {

	private ListView list;
	private TextView empty;
	private String[] xinqings;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		list = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		aQuery.id(R.id.desc).text("心情");
		xinqings = getResources().getStringArray(R.array.xinqings);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only on the first focus gain; is_first is inherited and cleared here, so later
		// focus changes do not append the same entries again.
		if (hasFocus && is_first) {
			is_first = false;
			getLogMoods();
		}
	}

	private void getLogMoods() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogMoods");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// A missing key or a non-object response throws and is only logged; any
						// items added before the failure stay in the adapter.
						try {
							JSONObject obj = (JSONObject) json;
							JSONArray arr = obj.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								Item item = new Item();
								item.log_time = jo.getString("log_time");
								item.val = jo.getString("val");

								adapter.add(item);
							}
							// The empty view is attached only when the response held no rows, and
							// the ListView shows it while the adapter stays empty.
							if (adapter.getCount() == 0) {
								list.setEmptyView(empty);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	/**
	 * Resource id 0 is never used, because getView inflates history_item itself.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.history_item, null);
			}
			// recycle points the shared AQuery at this row, so the id lookups below find this
			// row's views rather than the activity's.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			aq.id(R.id.data).text(item.val);
			return convertView;
		}

	}

	private class Item {
		private String log_time;
		private String val;
	}
}
