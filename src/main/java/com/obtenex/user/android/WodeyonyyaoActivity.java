/*
 * Shows one day's medication log at a time, starting from today. getDrugLog posts the current date
 * with the token, and its response refills the adapter with one row per drug, plus pre_date and
 * next_date for stepping between days. The minus and add buttons move date to those neighbouring
 * dates and reload, and moving forward stops at today, held in t. Each drug row hosts a
 * non-scrolling grid of dose points bound by GridAdapter.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyCustomListView;
import com.obtenex.user.android.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WodeyonyyaoActivity extends BaseActivity {

	private MyAdapter adapter;
	private MyCustomListView list;
	private SimpleDateFormat format;
	/**
	 * date is the day being shown and sent to the server; t keeps today's date so forward
	 * navigation can stop there.
	 */
	private String date, t;
	/**
	 * Neighbour dates from the last response; they are null until one arrives and again after each
	 * step, so a button does nothing until a fresh value is set.
	 */
	private String pre_date, next_date;
	private TextView tdate;
	/**
	 * Fixed-size layout params applied to every grid cell in GridAdapter: full width, with the
	 * height taken from image_default_size.
	 */
	private AbsListView.LayoutParams params;
	private TextView empty;
	private View disable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeyongyao_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("用药记录");

		list = (MyCustomListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		disable = findViewById(R.id.net_disabled);
		tdate = aQuery.id(R.id.date).getTextView();

		// Pull-to-refresh and load-more are both off, because paging is done with the date buttons
		// instead.
		list.setCanRefresh(false);
		list.setCanLoadMore(false);

		// Formats today in the pattern that is both sent as the date parameter and shown in the
		// date label.
		format = new SimpleDateFormat("yyyy-MM-dd");
		date = format.format(new Date());
		t = date;

		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		tdate.setText(date);
		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);

		int grid_height = getResources().getDimensionPixelSize(
				R.dimen.image_default_size);

		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				grid_height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first is inherited state; clearing it before loading means only the first focus gain
		// fetches data, not every return to the screen.
		if (hasFocus && is_first) {
			is_first = false;
			getDrugLog();
		}
	}

	private void getDrugLog() {
		// This local map shadows the params field used by the grid cells.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDrugLog");
		params.put("token", token);
		params.put("date", date);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							pre_date = obj.getString("pre_date");
							next_date = obj.getString("next_date");
							// The same adapter serves every date, so the previous day's rows are
							// dropped before the new list is added.
							adapter.clear();
							JSONArray arr = obj.getJSONArray("list");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								Item item = new Item();
								item.drug_name = jo.getString("drug_name");

								// Each drug's hour_points become its grid. Any missing key throws
								// and is only logged by the catch, and the rows added before it
								// stay in the adapter.
								JSONArray hour_points = jo
										.getJSONArray("hour_points");
								for (int j = 0; j < hour_points.length(); j++) {
									JSONObject js = hour_points.getJSONObject(j);
									Hour_point hour_point = new Hour_point();
									hour_point.p = js.getString("p");
									hour_point.slt = js.getString("slt");

									item.hour_points.add(hour_point);
								}

								adapter.add(item);
							}
							
							// The empty view is attached only after an empty response; from then
							// on the ListView shows it whenever the adapter has no rows.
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
						// Only status -1 swaps in the net_disabled view, and tapping that view
						// repeats the request for the same date.
						if (status == -1) {
							list.setEmptyView(disable);
							disable.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									getDrugLog();
								}
							});
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add) {
			// Forward is allowed only when the screen is not already on today and a next_date is
			// known. For example, when viewing today, date equals t and the click is ignored.
			if (!date.equals(t) && next_date != null) {
				date = next_date;
				tdate.setText(date);
				getDrugLog();
				next_date = null;
			}
		} else if (v.getId() == R.id.minus) {
			// Backward has no lower bound here; it depends only on the server having supplied
			// pre_date.
			if (pre_date != null) {
				date = pre_date;
				tdate.setText(date);
				getDrugLog();
				pre_date = null;
			}
		}
	}

	/**
	 * Resource id 0 is never used, because getView inflates its own row layout.
	 */
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yongyaolishi_list_item, null);
			}
			Item item = getItem(position);
			aQuery.recycle(convertView).id(R.id.drug_name).text(item.drug_name);

			NoScrollGridView grid = (NoScrollGridView) convertView
					.findViewById(R.id.grid);
			// A fresh GridAdapter is set on each bind, since a recycled row may have shown a
			// different drug's points.
			grid.setAdapter(new GridAdapter(item.hour_points));
			return convertView;
		}

	}

	private class Item {
		private String drug_name;
		private ArrayList<Hour_point> hour_points = new ArrayList<Hour_point>();
	}

	private class Hour_point {
		private String p;
		private String slt;
	}

	private class GridAdapter extends BaseAdapter {

		private ArrayList<Hour_point> hour_points;

		public GridAdapter(ArrayList<Hour_point> hour_points) {
			this.hour_points = hour_points;
		}

		@Override
		public int getCount() {
			return hour_points.size();
		}

		@Override
		public Object getItem(int position) {
			return hour_points.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yyls_grid_item, null);
			}
			// Forces each cell to the fixed height held in params.
			convertView.setLayoutParams(params);
			AQuery aq = aQuery.recycle(convertView);
			Hour_point hour_point = hour_points.get(position);
			// An slt equal to "0" disables the name, status and drug views, picks the first of the
			// two status texts and hides slt1. Any other slt value enables those views and shows
			// slt1.
			aq.id(R.id.drug_name1).text(hour_point.p)
					.enabled(!hour_point.slt.equals("0"));
			aq.id(R.id.p1)
					.text(hour_point.slt.equals("0") ? "未服用" : "已服用")
					.enabled(!hour_point.slt.equals("0"));
			aq.id(R.id.slt1).visibility(
					hour_point.slt.equals("0") ? View.GONE : View.VISIBLE);
			aq.id(R.id.drug).enabled(!hour_point.slt.equals("0"));

			return convertView;
		}

	}

}
