/*
 * Lists the user's exercise log. On the first window focus, getLogSports sends the token and turns
 * each element of the response list into an Item of log_time, val_minutes and val_type. Rows show
 * the time, the type and a duration text built from val_minutes.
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

public class XuetangHistoryActivity extends BaseActivity {

	private ListView list;
	private TextView empty;
	private String[] yundongs;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuetang_history_list);
		aQuery.id(R.id.title).text("运动");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		yundongs = getResources().getStringArray(R.array.yundongs);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only on the first focus gain; is_first is inherited and cleared here, so later
		// focus changes do not append duplicate rows.
		if (hasFocus && is_first) {
			is_first = false;
			getLogSports();
		}
	}

	private void getLogSports() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogSports");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// A missing key or a non-object response throws and is only logged; any
						// rows added before that point remain.
						try {
							JSONObject obj = (JSONObject) json;
							JSONArray arr = obj.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								Item item = new Item();
								item.log_time = jo.getString("log_time");
								item.val_minutes = jo.getString("val_minutes");
								item.val_type = jo.getString("val_type");

								adapter.add(item);
							}
							// The empty view is attached only when the response list was empty.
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
	 * Resource id 0 is never used, because getView inflates yundong_history_item itself.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yundong_history_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			aq.id(R.id.zc).text(item.val_type);
			// val_minutes is "hours,minutes"
			String[] values = item.val_minutes.split(",");
			// Expects at least two comma-separated parts, since index 1 is read unconditionally. A
			// zero hour part drops the hour text: "0,45" gives 45 with the minute suffix, while
			// "2,30" gives 2 with the hour suffix followed by 30 with the minute suffix.
			aq.id(R.id.lc).text(
					(values[0].equals("0") ? "" : (values[0]+ "小时"))
							+ values[1] + "分钟");

			return convertView;
		}

	}

	private class Item {
		private String log_time;
		private String val_minutes;
		private String val_type;
	}

}
