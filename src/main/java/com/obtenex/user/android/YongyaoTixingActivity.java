/*
 * Shows the signed-in user's list of drug entries, and lets the user add, edit or delete them, all
 * through the same edit screen. On first window focus, on pull-to-refresh, after a delete and
 * whenever the edit screen returns data, getTipdrugs posts the token and rebuilds the adapter from
 * the server's "list" array. Tapping a row, the title's right button or the empty view's button
 * starts TianjiayongyaoActivity with request code 1. Update mode carries the row's fields, while
 * add mode sends only defaults. Swiping a row shows one delete button, which asks for confirmation
 * before deleteTipdrug posts the row's id.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YongyaoTixingActivity extends BaseActivity implements
		MyRefreshAndSwipteListView.OnRefreshListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener, View.OnClickListener {
	/**
	 * Pixel size read from a dimension resource and used as the width of the swipe delete button.
	 */
	private int shouye_width_height;
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	private View my_empty_root;
	private SimpleDateFormat format;
	private SimpleDateFormat format2;
	/**
	 * One-shot flag that onRefresh sets and the next getTipdrugs call clears, so only a
	 * pull-to-refresh load sends the show_loading key.
	 */
	private boolean is_refresh;
	private SwipeMenuCreator creator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongyaotixing_layout);
		aQuery.id(R.id.title).text("用药提醒");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back)
				.clicked(this);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		my_empty_root = findViewById(R.id.empty_root_view);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		// Every row gets exactly one swipe item: a delete icon on the button color,
		// shouye_width_height pixels wide.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(
						YongyaoTixingActivity.this);
				item.setBackground(new ColorDrawable(getResources().getColor(
						R.color.btn_color)));
				item.setIcon(R.drawable.ic_delete);
				item.setWidth(shouye_width_height);
				menu.addMenuItem(item);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		// format2 parses the server's year-month-day strings, and format turns them into the short
		// month.day text shown in each row title.
		format = new SimpleDateFormat("MM.dd");
		format2 = new SimpleDateFormat("yyyy-MM-dd");
		my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first comes from the base class and is cleared here, so the list loads once on the
		// first focus gain and not on later focus changes.
		if (hasFocus && is_first) {
			is_first = false;
			getTipdrugs();
		}
	}

	private void getTipdrugs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getTipdrugs");
		params.put("token", token);
		// Only the key's presence matters here; its value is empty.
		if (is_refresh) {
			is_refresh = false;
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								// The adapter is cleared before rows are added, so each successful
								// load replaces the list instead of appending to it.
								adapter.clear();
								list.onRefreshComplete();
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									// drug_freq, drug_name, both dates, id and my_switch are read
									// with getString, so a row missing any of them throws and ends
									// the loop, while the four times and the two use fields
									// default to empty strings through optString.
									item.drug_freq = jo
											.getString("drug_freq");
									item.drug_name = jo.getString("drug_name");
									item.drug_time1 = jo.optString("drug_time1");
									item.drug_time2 = jo.optString("drug_time2");
									item.drug_time3 = jo.optString("drug_time3");
									item.drug_time4 = jo.optString("drug_time4");
									item.drug_use_level = jo
											.optString("drug_use_level");
									item.drug_use_time = jo
											.optString("drug_use_time");
									// A server date is parsed by format2 and re-printed by format,
									// so a year-month-day value becomes month.day for display,
									// while end_time_ keeps the raw string for the edit screen.
									item.end_time = format
											.format(format2.parse(jo
													.getString("end_time")));
									item.end_time_ = jo.getString("end_time");
									item.id = jo.getString("id");
									item.my_switch = jo.getString("my_switch");
									item.start_time = format
											.format(format2.parse(jo
													.getString("start_time")));
									item.start_time_ = jo
											.getString("start_time");
									adapter.add(item);
								}
								// The empty view is attached only when the load produced no rows.
								if (adapter.getCount() == 0) {
									list.setEmptyView(my_empty_root);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}

					}

					@Override
					public void OnFail(int status) {
						list.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both add buttons start the edit screen in add mode with filter true and my_switch "1".
		// Any returned data then reloads the list through onActivityResult.
		if (v.getId() == R.id.tianjia) {
			Intent intent = new Intent();
			intent.putExtra("filter", true);
			intent.putExtra("my_switch", "1");
			intent.setClass(YongyaoTixingActivity.this,
					TianjiayongyaoActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.right) {
			Intent intent = new Intent();
			intent.putExtra("my_switch", "1");
			intent.putExtra("filter", true);
			intent.setClass(YongyaoTixingActivity.this,
					TianjiayongyaoActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		getTipdrugs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whenever the finished screen returned data, whatever the request or result code.
		// is_refresh is cleared so show_loading is not sent.
		if (data != null) {
			is_refresh = false;
			getTipdrugs();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is the click position minus one.
		Item item = adapter.getItem(position - 1);
		// Non-empty times are joined with a trailing space and the last character is cut: times
		// t1, empty, t3, empty build "t1 t3 " and pass "t1 t3".
		String drug_time = item.drug_time1 + " ";
		if (!TextUtils.isEmpty(item.drug_time2)) {
			drug_time += item.drug_time2 + " ";
		}
		if (!TextUtils.isEmpty(item.drug_time3)) {
			drug_time += item.drug_time3 + " ";
		}
		if (!TextUtils.isEmpty(item.drug_time4)) {
			drug_time += item.drug_time4 + " ";
		}
		drug_time = drug_time.substring(0, drug_time.length() - 1);

		Intent intent = new Intent();
		intent.putExtra("update", true);
		intent.putExtra("drug_name", item.drug_name);
		intent.putExtra("drug_freq", item.drug_freq);
		intent.putExtra("drug_use_level", item.drug_use_level);
		intent.putExtra("drug_use_time", item.drug_use_time);
		intent.putExtra("drug_time", drug_time);
		// The raw server date strings are passed, not the short month.day display form.
		intent.putExtra("start_time", item.start_time_);
		intent.putExtra("end_time", item.end_time_);
		intent.putExtra("id", item.id);
		intent.putExtra("my_switch", item.my_switch);
		intent.putExtra("filter", false);
		intent.setClass(YongyaoTixingActivity.this, TianjiayongyaoActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Asks before deleting: confirming calls deleteTipdrug for the row, and cancelling slides the
	 * row's swipe menu shut.
	 */
	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTipdrug(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				menu.smoothCloseMenu();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the row's server id. On success it shows a toast and reloads the whole list, and a
	 * failure does nothing.
	 */
	private void deleteTipdrug(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteTipdrug");
		params.put("token", token);
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YongyaoTixingActivity.this, "删除成功！");
						is_refresh = false;
						getTipdrugs();
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenuLayout menu,
			int index) {
		createAlert(position, menu);
		return true;
	}

	/**
	 * start_time and end_time hold the short display form, and start_time_ and end_time_ hold the
	 * server's original strings.
	 */
	private class Item {
		private String id;
		private String drug_name;
		private String drug_freq;
		private String drug_use_level;
		private String drug_use_time;
		private String start_time;
		private String end_time;
		private String drug_time1;
		private String drug_time2;
		private String drug_time3;
		private String drug_time4;
		private String my_switch;
		private String start_time_;
		private String end_time_;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yongyaotixing_list_item, null);
			}
			Item item = getItem(position);
			// recycle points the shared AQuery at this row's view, so the id lookups below search
			// only inside the row.
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.title).text(
					item.drug_name + "(" + item.start_time + "-"
							+ item.end_time + ")");

			// Same joining as in onItemClick but with "、" as the separator, so the description
			// reads like "freq(t1、t3)".
			String drug_time = item.drug_time1 + "、";
			if (!TextUtils.isEmpty(item.drug_time2)) {
				drug_time += item.drug_time2 + "、";
			}
			if (!TextUtils.isEmpty(item.drug_time3)) {
				drug_time += item.drug_time3 + "、";
			}
			if (!TextUtils.isEmpty(item.drug_time4)) {
				drug_time += item.drug_time4 + "、";
			}
			drug_time = drug_time.substring(0, drug_time.length() - 1);
			aq.id(R.id.desc).text(
					item.drug_freq + "(" + drug_time + ")");
			return convertView;
		}
	}
}
