/*
 * Shows the signed-in user's paged list of medical orders, fetched through the myDiagnosisList
 * call, and opens one order's details through myDiagnosisInfo. The first page loads once, when the
 * window first gains focus. Pull-to-refresh resets to page 1 and sets is_refresh so that the next
 * success replaces the rows, while load-more advances page and appends. TAG records which gesture
 * started the current request so the callbacks end the right indicator, and page, is_refresh and
 * TAG are shared between the gesture handlers and the response handlers. Tapping a row fetches
 * that order's details and hands the raw response to YizhuDetailsActivity.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

/** 我的医嘱 */
public class WodeYizhuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MyCustomListView.OnRefreshListener,
		MyCustomListView.OnLoadMoreListener {

	private TextView empty;
	private MyCustomListView list;
	private MyAdapter adapter;
	/**
	 * 1-based page number sent with each list request; onLoadMore advances it and a refresh resets
	 * it to 1.
	 */
	private int page = 1;
	/**
	 * When true, the next successful response clears the adapter before adding rows; it is reset
	 * after that clear or on a failed refresh.
	 */
	private boolean is_refresh;

	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Starts at -1, so the first load is neither a refresh nor a load-more; later it holds REFRESH
	 * or LOAD_MORE and is never reset.
	 */
	private int TAG = -1;
	/**
	 * Error view that becomes the list's empty view after a failed request.
	 */
	private View net_disabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeyizhu_layout);

		aQuery.id(R.id.title).text("我的医嘱");
		aQuery.id(R.id.left).visible().clicked(this);

		list = (MyCustomListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only on the first focus gain, using the is_first flag inherited from BaseActivity.
		if (hasFocus && is_first) {
			is_first = false;
			myDiagnosisList();

		}
	}

	/**
	 * 获取数据
	 * */
	private void myDiagnosisList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDiagnosisList");
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// Only gesture-driven requests carry show_loading; the initial load, with TAG still -1, is
		// sent without it.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json2) {
						try {
							// The indicator is closed before any parsing, so it stops even when
							// the response is null or malformed.
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							if (json2 == null) {
								return;
							}
							net_disabled.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							if (json2 instanceof JSONObject) {
								// Notify is switched off so the clear does not redraw an empty
								// list; notifyDataSetChanged below redraws once and switches
								// notify back on.
								if (is_refresh) {
									adapter.setNotifyOnChange(false);
									adapter.clear();
									is_refresh = false;
								}
								JSONObject json = (JSONObject) json2;
								int page_count = json.getInt("page_count");
								int pagesize = json.getInt("pagesize");
								JSONArray arr = new JSONArray();
								// list is read as an array only when its text is not empty;
								// otherwise arr stays empty and the empty view is shown.
								if (!TextUtils.isEmpty(json.getString("list"))) {
									arr = json.getJSONArray("list");
								}
								int length = arr.length();
								if (length == 0) {
									// Util.getString receives the text plus a color and the range
									// from its first newline to its end.
									list.setEmptyView(empty);
									String empty_data = getResources()
											.getString(R.string.empty_data);
									empty.setText(Util.getString(
											empty_data,
											getResources().getColor(
													R.color.rb_text_p_color),
											empty_data.indexOf("\n"),
											empty_data.length()));
								}
								// Load-more stops once the rows reached so far cover all pages.
								// Example with pagesize 10 and page_count 3: page 2 returning 10
								// rows gives 20 >= 30, which is false, so loading more stays on;
								// page 3 returning 4 rows gives 30 >= 24, which is true, so it is
								// turned off.
								if ((page * pagesize) >= ((page_count - 1)
										* pagesize + length)) {
									list.setAutoLoadMore(false);
									list.setCanLoadMore(false);
								} else {
									list.setCanLoadMore(true);
									list.setAutoLoadMore(true);
									list.setOnLoadListener(WodeYizhuActivity.this);
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject json3 = arr.getJSONObject(i);
									Item item = new Item();
									item.addtime = json3.getString("addtime");
									item.dt_name = json3.getString("dt_name");
									item.end_time = json3.getString("end_time");
									item.id = json3.getString("id");
									item.start_time = json3
											.getString("start_time");
									item.suggest_memo = json3
											.getString("suggest_memo");
									item.tel_memo = json3.getString("tel_memo");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// A missing key or a wrong type stops parsing at that row, and the
							// exception is only printed.
							e.printStackTrace();

						}
					}

					@Override
					public void OnFail(int status) {
						// On failure the indicator ends (a failed load-more leaves the page where
						// it was) and the error view replaces the list. Tapping it reloads page 1
						// with is_refresh set, so the rows are replaced. TAG keeps its last value.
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
								is_refresh = true;
								page = 1;
								myDiagnosisList();
							}
						});
					}
				});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.empty:
			// Tapping the empty text runs a full refresh from page 1.
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is rolled back if the request fails.
		page++;
		TAG = LOAD_MORE;
		myDiagnosisList();
	}

	@Override
	public void onRefresh() {
		page = 1;
		is_refresh = true;
		TAG = REFRESH;
		myDiagnosisList();
	}

	/**
	 * 我的医嘱详情
	 */
	private void myDiagnosisInfo(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDiagnosisInfo");
		params.put("token", token);
		params.put("id", id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Intent intent = new Intent();
						intent.setClass(WodeYizhuActivity.this,
								YizhuDetailsActivity.class);
						// The detail screen receives the whole response as text under the json
						// extra; a failed lookup does nothing.
						intent.putExtra("json", json.toString());
						startActivity(intent);
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is position minus one, because list position 0 is not an item row.
		Item item = adapter.getItem(position - 1);
		myDiagnosisInfo(item.id);
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.wodeyizhu_list_item_layout, null);
			}
			// Rebinds the shared AQuery to this row's views before the texts are set.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// Field values are inserted into the HTML without escaping, so any markup in them is
			// rendered.
			aq.id(R.id.time)
					.text(Html
							.fromHtml("起始时间：<font color=\"#A6A6A6\">"
									+ item.start_time
									+ "-<font>停止时间：<font color=\"#A6A6A6\">"
									+ item.end_time + "</font>"));
			aq.id(R.id.zhenduan).text(
					Html.fromHtml("诊断信息：<font color=\"#A6A6A6\">"
							+ item.tel_memo + "<font>"));
			aq.id(R.id.yizhu).text(
					Html.fromHtml("医嘱信息：<font color=\"#FC9D33\">"
							+ item.suggest_memo + "<font>"));
			aq.id(R.id.name).text(item.dt_name);
			aq.id(R.id.addtime).text(item.addtime);
			return convertView;
		}

	}

	/**
	 * Holds one order's fields, each copied as a string from a list entry.
	 */
	private class Item {
		private String addtime, dt_name, end_time, id, start_time,
				suggest_memo, tel_memo;
	}
}
