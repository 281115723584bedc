/*
 * Lists logged weight entries fetched from the server. The title comes from the "title" extra. On
 * the first window focus, getLogWeights requests the list with the token, turns each entry into an
 * Item and adds it to MyAdapter, which renders each row's time and value. The empty-state view is
 * attached only if the reply holds no entries.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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

public class HistoryActivity extends BaseActivity{
	private TextView empty;
	private ListView list;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		list = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}
	
	private class Item {
		private String  log_time;
		private String val;
	}
	
	/**
	 * Resource id 0 is passed to ArrayAdapter because getView inflates history_item itself.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.history_item, null);
			}
			// recycle rebinds the shared AQuery to this row's view, so the id lookups below search
			// only inside that row.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			// The value is wrapped in a colored font tag and followed by the KG unit; val goes
			// into the HTML as it is.
			aq.id(R.id.data).text(Html.fromHtml("<font color=\"#F98A81\">"+item.val+"</font>KG"));
			return convertView;
		}

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&is_first){
			is_first = false;
			getLogWeights();
		}
	}
	
	private void getLogWeights(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogWeights");
		params.put("token", token);
		DataListener.getDataFromUrl(HistoryActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					// A reply that is not a JSONObject, or that lacks "list", throws into the
					// catch. The list then stays empty and no empty view is attached.
					JSONObject obj = (JSONObject) json;
					JSONArray arr = obj.getJSONArray("list");
					for(int i=0;i<arr.length();i++){
						JSONObject jo = arr.getJSONObject(i);
						Item item = new Item();
						item.log_time = jo.getString("log_time");
						item.val = jo.getString("val");
						adapter.add(item);
					}
					if(adapter.getCount() == 0){
						list.setEmptyView(empty);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int type) {
			}
		});
	}
}
