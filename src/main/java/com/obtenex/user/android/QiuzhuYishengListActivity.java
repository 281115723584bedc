/*
 * Shows a paged list of the user's doctors fetched from the server and hands the tapped doctor's
 * name and id back to the caller as the activity result. The first page is requested once, when
 * the window first gains focus; pull-to-refresh and load-more set TAG and page and then call
 * myDoctors. That request's callback ends whichever indicator TAG names, replaces or appends Item
 * rows in MyAdapter, and decides from the page counts whether load-more stays on. page, TAG and
 * is_refresh are shared between these triggers and the callbacks.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiuzhuYishengListActivity extends BaseActivity implements MyCustomListView.OnRefreshListener,
		AdapterView.OnItemClickListener, MyCustomListView.OnLoadMoreListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	/**
	 * page is the 1-based page asked for next; TAG is -1 for the first load, otherwise REFRESH or
	 * LOAD_MORE, and tells the callback which indicator to end.
	 */
	private int page = 1, TAG = -1;
	private final static int REFRESH = 0, LOAD_MORE = 1;
	private View net_disabled;
	private TextView empty;
	/**
	 * When true, the next successful response clears the rows before adding, so the list is
	 * replaced instead of extended.
	 */
	private boolean is_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiuzhuyisheng_list_layout);
		aQuery.id(R.id.title).text("选择医生");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (MyCustomListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Load-more is not switched on here; the first response turns it on only if more pages
		// remain.
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); // 当window get focus或lost
												// focus的时候都会调用
		if (hasFocus && is_first) {
			is_first = false;
			myDoctors();
		}
	}

	private void myDoctors() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "myDoctors");
		map.put("token", token);
		map.put("page", String.valueOf(page));
		// The first load, with TAG still -1, is sent without the show_loading key.
		if (TAG == REFRESH || TAG == LOAD_MORE)
			map.put("show_loading", "");
		DataListener.getDataFromUrl(QiuzhuYishengListActivity.this, map, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object result) {
				try {
					// The indicator is ended before parsing, so it stops even if parsing throws
					// below.
					if (TAG == REFRESH)
						list.onRefreshComplete();
					else if (TAG == LOAD_MORE)
						list.onLoadMoreComplete();
					if (result != null) {
						net_disabled.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						if (result instanceof JSONObject) {
							if (is_refresh) {
								// Auto-notify is switched off so clear and each add do not redraw
								// one by one; the single notifyDataSetChanged after the loop
								// redraws and turns auto-notify back on.
								adapter.setNotifyOnChange(false);
								adapter.clear();
								is_refresh = false;
							}
							JSONObject obj = (JSONObject) result;
							int page_count = obj.getInt("page_count");
							int pagesize = obj.getInt("pagesize");
							JSONArray array = new JSONArray();
							// The server may send an empty string in place of an array, in which
							// case the empty array is kept.
							if (!TextUtils.isEmpty(obj.getString("list")))
								array = obj.getJSONArray("list");
							int page_item_count = array.length();// 当前页的个数
							// With no rows on this page, the empty view is installed, and the part
							// of its text from the newline to the end is passed for colouring.
							if (page_item_count == 0) {
								list.setEmptyView(empty);
								String empty_data = getResources().getString(R.string.empty_data);
								empty.setText(Util.getString(empty_data,
										getResources().getColor(R.color.rb_text_p_color), empty_data.indexOf("\n"),
										empty_data.length()));
							}
							// With pagesize 10 and page_count 3: page 2 with 10 rows gives 20 >=
							// 30, so more remain; page 3 with 4 rows gives 30 >= 24, so load-more
							// turns off.
							if (page * pagesize >= (page_count - 1) * pagesize + page_item_count) {
								list.setAutoLoadMore(false);
								list.setCanLoadMore(false);
							} else {
								list.setCanLoadMore(true);
								list.setAutoLoadMore(true);
								list.setOnLoadListener(QiuzhuYishengListActivity.this);
							}
							for (int i = 0; i < array.length(); i++) {
								// getString throws on a missing key, which ends the loop in the
								// catch with the rows added so far.
								JSONObject o = array.getJSONObject(i);
								Item item = new Item();
								item.company = o.getString("company");
								item.department = o.getString("department");
								item.id = o.getString("id");
								item.job_pos = o.getString("job_pos");
								item.pic = o.getString("pic");
								item.truename = o.getString("truename");
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// Rows added before the parse error are shown (this also turns auto-notify
					// back on).
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}

			@Override
			public void OnFail(int error_no) {
				// On failure the indicator ends (a failed load-more leaves the page where it was)
				// and the network-error view becomes the empty view. Tapping it restarts from page
				// 1 and clears the list first.
				if (TAG == REFRESH) {
					list.onRefreshComplete();
					is_refresh = false;
				} else if (TAG == LOAD_MORE) {
					list.onLoadMoreComplete();
					page--;
				}
				list.setEmptyView(net_disabled);
				net_disabled.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// TAG is not reset here, so the callback treats the retry like the last
						// trigger.
						is_refresh = true;
						page = 1;
						myDoctors();
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		page = 1;
		TAG = REFRESH;
		myDoctors();
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Resource id 0 is never used to build rows, because getView inflates its own layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.yisheng_list_item_layout, null);
			}
			// The shared AQuery is rebound to this row so its lookups find this row's views.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			if (TextUtils.isEmpty(item.pic))
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			else
				aq.id(R.id.head).image(item.pic, true, true);
			aq.id(R.id.title).text(item.truename);
			aq.id(R.id.job_pos).text(item.job_pos);
			aq.id(R.id.desc).text(item.company + " " + item.department);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position minus one, so tapping position 1 picks the first doctor.
		Item item = adapter.getItem(position - 1);
		Intent data = new Intent();
		data.putExtra("truename", item.truename);
		data.putExtra("id", item.id);
		setResult(RESULT_OK, data);
		finish();
	}

	private class Item {
		private String truename;
		private String id;
		private String company;
		private String department;
		private String job_pos;
		private String pic;
	}

	@Override
	public void onLoadMore() {
		// page advances before the request is sent; a failed request steps it back.
		page++;
		TAG = LOAD_MORE;
		myDoctors();
	}
}
