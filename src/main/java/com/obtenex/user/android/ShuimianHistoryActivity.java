/*
 * Lists the user's sleep records. The request a=getLogSleeps goes out on the first window focus,
 * guarded by is_first, and each entry of the reply's "list" array becomes an Item added to the
 * ArrayAdapter. Rows show log_time and the sleep and wake values joined by "/".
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

public class ShuimianHistoryActivity extends BaseActivity {
	private ListView list;
	private MyAdapter adapter;
	private TextView empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		list= (ListView) findViewById(android.R.id.list);
		empty=(TextView) findViewById(R.id.empty);
		aQuery.id(R.id.desc).text("睡眠时长");
		adapter=new MyAdapter(this);
		list.setAdapter(adapter);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus&&is_first) {
			is_first=false;
			// Loading waits for the first focus so it runs once, after the layout is up, and not
			// on every refocus.
			getLogSleeps();
		}
	}
	private class MyAdapter extends ArrayAdapter<Item>{
		public MyAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				// Recycled rows are reused; aQuery.recycle rebinds the AQuery helper to this row
				// so the ids below resolve inside it.
				convertView=getLayoutInflater().inflate(R.layout.history_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item=getItem(position);
			aq.id(R.id.date).text(item.log_time);
			// A record with val_sleep "8" and val_wake "1" shows as "8/1".
			aq.id(R.id.data).text(item.val_sleep+"/"+item.val_wake);
			return convertView;
		}
	}
	private class Item{
		private String log_time;
		private String val_sleep;
		private String val_wake;
	}
	/**
	 * 睡眠记录
	 */
	private void getLogSleeps() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "getLogSleeps");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					JSONObject obj=(JSONObject) json;
					JSONArray arr=obj.getJSONArray("list");
					for(int i=0;i<arr.length();i++){
						JSONObject jo=arr.getJSONObject(i);
						Item item=new Item();
						item.log_time=jo.getString("log_time");
						item.val_sleep=jo.getString("val_sleep");
						item.val_wake=jo.getString("val_wake");
						adapter.add(item);
					}
					// The empty view is attached only after a load that produced no rows; a
					// parsing exception skips it, since the whole body shares one try.
					if (adapter.getCount()==0) {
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
}
