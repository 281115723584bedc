/*
 * Shows a scrolling list of past readings fetched from the server. onCreate builds the screen and
 * attaches an empty MyAdapter to the list. The first window focus then triggers getLogBloodpresss,
 * which posts the action name and the inherited token through DataListener. Each object in the
 * reply's list array becomes an Item appended to the adapter, and getView renders each Item into a
 * recycled row.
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

public class XueyaHistoryActivity extends BaseActivity {
	
	private ListView list;
	private TextView empty;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xueya_history_list);
		
		aQuery.id(R.id.title).text("血压");
		aQuery.id(R.id.left).visible().clicked(this);
		
		list=(ListView) this.findViewById(android.R.id.list);
		
		empty=(TextView) this.findViewById(R.id.empty);
		
		
		adapter=new MyAdapter(this);
		
		list.setAdapter(adapter);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fetches only while the inherited is_first flag is set, and clears it before the request
		// so later focus changes do not append the same records again.
		if(hasFocus&&is_first){
			is_first=false;
			getLogBloodpresss();
		}
	}
	
	private void getLogBloodpresss() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogBloodpresss");
		params.put("token", token);

		DataListener.getDataFromUrl(XueyaHistoryActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						JSONObject obj;
						try {
							obj = (JSONObject) json;
							// A missing list key or any missing field throws into the catch below,
							// which only logs; items added before the failure stay in the adapter.
							JSONArray arr=obj.getJSONArray("list");

							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								Item item = new Item();
								item.log_time=jo.getString("log_time");
								item.val=jo.getString("val");
								item.val2=jo.getString("val2");
								item.val3=jo.getString("val3");
								adapter.add(item);
							}

							// The empty view is attached only after a load that returned zero
							// rows, so the placeholder is not shown while the request is still
							// pending.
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
	
	private class Item{
		private String log_time;
		private String val;
		private String val2;
		private String val3;
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{
		
		public MyAdapter(Context context) {
			// The 0 resource is not used for list rows because getView below inflates its own row
			// layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.yundong_history2_item, null);
			}
			// Points the shared AQuery at this row so the id lookups below search only inside it;
			// the values get fixed unit suffixes, e.g. val "120" is shown as "120mmHg".
			AQuery aq = aQuery.recycle(convertView);

			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			aq.id(R.id.zc).text(item.val+"mmHg");
			aq.id(R.id.lc).text(item.val2+"mmHg");
			aq.id(R.id.xl).text(item.val3+"次/分");

			return convertView;
		}

	}

}
