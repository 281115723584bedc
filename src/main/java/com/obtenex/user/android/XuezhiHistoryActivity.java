/*
 * Lists past records loaded once from the server, each with a time and four values. The caller
 * supplies the screen title through the title intent extra, and onCreate also sets a fixed
 * description line and attaches an empty MyAdapter. On the first window focus getLogBloodfats
 * sends the action name with the inherited token. It turns each element of the reply's list array
 * into an Item, and getView renders each Item as four colored, labeled lines.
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

public class XuezhiHistoryActivity extends BaseActivity {
	
	private ListView list;
	private TextView empty;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history_list);
		
		// getStringExtra returns null when the caller did not put a title extra.
		aQuery.id(R.id.title).text(this.getIntent().getStringExtra("title"));
		aQuery.id(R.id.left).visible().clicked(this);
		
		list=(ListView) this.findViewById(android.R.id.list);
		empty=(TextView) this.findViewById(R.id.empty);
		
		aQuery.id(R.id.desc).text("血脂(mmoi/l)");
		adapter=new MyAdapter(this);
		
		list.setAdapter(adapter);
		
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first before the request keeps a later refocus from adding the same rows
		// twice.
		if(hasFocus&&is_first){
			is_first=false;
			getLogBloodfats();
		}
	}
	
	private void getLogBloodfats() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getLogBloodfats");
		params.put("token", token);

		DataListener.getDataFromUrl(XuezhiHistoryActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						JSONObject obj;
						try {
							obj = (JSONObject) json;
							// getString throws when any of the five fields is absent, which aborts
							// the loop inside the try; rows already added stay, and the error is
							// only logged.
							JSONArray arr=obj.getJSONArray("list");
							JSONObject jo;
							Item item;
							for (int i = 0; i < arr.length(); i++) {

								jo = arr.getJSONObject(i);
								item=new Item();
								item.log_time=jo.getString("log_time");
								item.val=jo.getString("val");
								item.val2=jo.getString("val2");
								item.val3=jo.getString("val3");
								item.val4=jo.getString("val4");
								adapter.add(item);
							}

							// The empty view is attached only once a completed load has returned
							// nothing.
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
		private String val4;
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.history_item2, null);
			}
			// Rebinds the shared AQuery to this row. Each value is wrapped in an HTML font tag
			// with a fixed color and a fixed label, and Html.fromHtml turns that markup into
			// styled text.
			AQuery aq = aQuery.recycle(convertView);

			Item item = getItem(position);
			aq.id(R.id.date).text(item.log_time);
			aq.id(R.id.val).text(Html.fromHtml("<font color=\"#F98A81\">总胆固醇:" +item.val+ "</font>"));
			aq.id(R.id.val2).text(Html.fromHtml("<font color=\"#F98A81\">甘油三酯:" +item.val2+ "</font>"));
			aq.id(R.id.val3).text(Html.fromHtml("<font color=\"#F98A81\">高密度脂蛋白:" +item.val3+ "</font>"));
			aq.id(R.id.val4).text(Html.fromHtml("<font color=\"#F98A81\">低密度脂蛋白:" +item.val4+ "</font>"));

			return convertView;
		}

	}

}
