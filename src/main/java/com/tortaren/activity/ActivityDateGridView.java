/*
 * Shows one month as a seven-column calendar grid and colors each day from period and ovulation
 * dates fetched for that month. initView sizes the cells, builds the grid for the current month
 * and requests that month's data. The minus and add buttons move calendar by one month, rebuild
 * the grid and request again. initGrid adds cells in calendar order: the previous month's tail,
 * every day of the shown month, then the next month's head. getView and onItemClick depend on that
 * order, because getDatesByPosition turns a cell's position back into a full date. Responses are
 * stored in items under a "yyyy-MM" key, and the grid is then redrawn.
 */
package com.tortaren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.bean.ItemYJPL;
import com.tortaren.json.TimeExchange;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.NoScrollGridView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityDateGridView extends BaseActivity implements android.widget.AdapterView.OnItemClickListener,
		View.OnClickListener {

	private NoScrollGridView grid_list;
	private MyGridAdapter adapter;
	/**
	 * calendar holds the shown year and month. initGrid also moves its day of month as scratch
	 * space, so only year and month are meaningful between calls. now is fixed when the screen
	 * opens.
	 */
	private Calendar calendar, now;
	private TextView date;
	/**
	 * One instance is shared by every cell, so all rows get the same height.
	 */
	private AbsListView.LayoutParams params;
	private int grid_height;
	private LinearLayout parent;
	private int line_height;
	/**
	 * Period data keyed by month as "yyyy-MM". Each response clears the map, so it holds at most
	 * one month.
	 */
	private HashMap<String, ItemYJPL> items = new HashMap<String, ItemYJPL>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview_date);
		initView();
	}

	private void initView() {
		grid_list = (NoScrollGridView) findViewById(R.id.grid_list);
		calendar = Calendar.getInstance(Locale.getDefault());
		now = Calendar.getInstance(Locale.getDefault());
		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);
		aQuery.id(R.id.left).clicked(this);
		date = aQuery.id(R.id.date).getTextView();
		parent = (LinearLayout) findViewById(R.id.parent);
		line_height = getResources().getDimensionPixelSize(R.dimen.line_height);

		grid_list.setHorizontalSpacing(line_height);
		grid_list.setVerticalSpacing(line_height);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Seven columns share the screen width minus six spacing gaps. For example, a 1080-pixel
		// screen with 2-pixel lines gives (1080 - 12) / 7 = 152 after integer division.
		grid_height = (dm.widthPixels - line_height * 6) / 7;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);

		// The label is "yyyy-MM" with a zero-padded month. getView compares each cell's month
		// prefix to this text, so the format must match the prefix built in getDatesByPosition.
		date.setText(calendar.get(Calendar.YEAR) + "-"
				+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
						.get(Calendar.MONTH) + 1)));
		adapter = new MyGridAdapter(this);
		// The adapter is filled before it is attached to the grid.
		initGrid();
		grid_list.setAdapter(adapter);
		grid_list.setOnItemClickListener(this);
		String strinitdate = calendar.get(Calendar.YEAR) + "-"
				+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
						.get(Calendar.MONTH) + 1));
		getMensesInfo(strinitdate);
	}

	/** 展示日历数据 **/
	private void initGrid() {
		// Starts from an empty adapter. A cell's index is what getDatesByPosition decodes later,
		// so cells must be added strictly in date order.
		adapter.clear();
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		boolean is_now = calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH);
		boolean is_last = calendar.get(Calendar.YEAR) <= now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) < now.get(Calendar.MONTH);

		// On day 1, DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and that value minus one is
		// the number of leading cells. A month starting on Sunday gets none and takes the else
		// branch.
		calendar.set(Calendar.DAY_OF_MONTH, min);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week > Calendar.SUNDAY) {
			calendar.add(Calendar.MONTH, -1);// 上一个月
			int lastMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Adds week - 1 cells. For example, week 4 with a 31-day previous month gives 29, 30,
			// 31.
			for (int i = (lastMax - week + 2); i <= lastMax; i++) {
				Item item = new Item();
				item.day = String.valueOf(i);
				adapter.add(item);
			}
			// Going back from day 1 and forward again lands on day 1 of the shown month, because
			// day 1 exists in every month and no clamping happens.
			calendar.add(Calendar.MONTH, 1);
			if (is_now) {
				int now_ = now.get(Calendar.DAY_OF_MONTH);
				for (int i = min; i < now_; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
				for (int i = now_; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else if (is_last) {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}

			} else {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
			// Trailing cells fill the last row up to Saturday. A month ending on Thursday (5) gets
			// 7 - 5 = 2 cells, days 1 and 2.
			calendar.set(Calendar.DAY_OF_MONTH, max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < Calendar.SATURDAY) {
				for (int i = 1; i <= Calendar.SATURDAY - week; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		} else {
			if (is_now) {
				int now_ = now.get(Calendar.DAY_OF_MONTH);
				for (int i = min; i < now_; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
				for (int i = now_; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}

			} else if (is_last) {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			} else {
				for (int i = min; i <= max; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
			calendar.set(Calendar.DAY_OF_MONTH, max);
			week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week < Calendar.SATURDAY) {
				for (int i = 1; i <= Calendar.SATURDAY - week; i++) {
					Item item = new Item();
					item.day = String.valueOf(i);
					adapter.add(item);
				}
			}
		}

	}

	/** 通过位置获取时间 **/
	private String getDatesByPosition(int position, int date) {
		// The 1-based index of day d of the shown month is d plus the leading-cell count, which is
		// 0 to 6. So a gap below 7 means the shown month, a day larger than its index can only be
		// a leading cell, and a gap of 7 or more is a trailing cell. Example: a month starting on
		// Wednesday after a 31-day month puts 29 at index 0; position becomes 1, 29 > 1, so the
		// previous month is used.
		position = position + 1;
		// Works on a copy so the shown calendar is not shifted.
		Calendar c = (Calendar) calendar.clone();
		String strdate2;
		if (date > position) {
			c.add(Calendar.MONTH, -1);
			strdate2 = c.get(Calendar.YEAR) + "-"
					+ ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c
							.get(Calendar.MONTH) + 1))
					+ "-" + (date < 10 ? ("0" + date) : date);
		} else {
			if (position - date < 7) {
				strdate2 = c.get(Calendar.YEAR) + "-"
						+ ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c
								.get(Calendar.MONTH) + 1))
						+ "-" + (date < 10 ? ("0" + date) : date);
			} else {
				c.add(Calendar.MONTH, 1);
				strdate2 = c.get(Calendar.YEAR) + "-"
						+ ((c.get(Calendar.MONTH) + 1) < 10 ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c
								.get(Calendar.MONTH) + 1))
						+ "-" + (date < 10 ? ("0" + date) : date);
			}
		}
		return strdate2;
	}

	/** 获取当月经期数据 **/
	private void getMensesInfo(final String date_m) {
		// date_m is "yyyy-MM". The same string becomes the key in items that getView looks up with
		// the first seven characters of each cell's date.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getMensesInfo");
		parmas.put("date_m", date_m);
		Log.e("date_m", date_m);
		parmas.put("token", token);
		DataListener.getDataFromUrl(this, parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					Log.e("今日事项", json + "");
					// The map is cleared before the type check, so a reply that is not a
					// JSONObject also removes the previous month's colors.
					items.clear();
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						if (obj != null) {
							ItemYJPL itemItem = new ItemYJPL();
							itemItem.setMenses_day(obj.optString("menses_day"));
							itemItem.setStart_m(obj.optString("start_m"));
							itemItem.setEnd_m(obj.optString("end_m"));
							itemItem.setOviposit_day(obj.optString("oviposit_day"));
							itemItem.setStart_o(obj.optString("start_o"));
							itemItem.setEnd_o(obj.optString("end_o"));
							items.put(date_m, itemItem);
						}

					}
					// Redraws so that getView reads the new entry.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					AQUtility.debug(e);
				}

			}

			@Override
			public void OnFail(int status) {
				// A status of -99 removes the saved token. Other failure statuses leave all state
				// as it was.
				if (status == -99) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove("token");
					editor.commit();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.minus:
			calendar.add(Calendar.MONTH, -1);
			date.setText(calendar.get(Calendar.YEAR) + "-"
					+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
							.get(Calendar.MONTH) + 1)));
			// initGrid returns calendar to the same month, so the request string is the same
			// whether it is built before this call, as here, or after it, as in the add branch.
			initGrid();
			String dateStr2 = calendar.get(Calendar.YEAR)
					+ "-"
					+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
							.get(Calendar.MONTH) + 1));
			getMensesInfo(dateStr2);
			break;
		case R.id.add:
			calendar.add(Calendar.MONTH, 1);
			date.setText(calendar.get(Calendar.YEAR) + "-"
					+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
							.get(Calendar.MONTH) + 1)));
			String dateStr = calendar.get(Calendar.YEAR)
					+ "-"
					+ ((calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar
							.get(Calendar.MONTH) + 1));
			initGrid();
			getMensesInfo(dateStr);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(ActivityDateGridView.this, CalanderTxMsgActivity.class);
		Item item = adapter.getItem(position);
		// Item days are always digit strings written by initGrid, so this parse succeeds for
		// adapter items.
		String tvdatStr = getDatesByPosition(position, Integer.valueOf(item.day));
		// "time" carries the full "yyyy-MM-dd" date of the tapped cell.
		intent.putExtra("time", tvdatStr);
		Util.ShowToast(ActivityDateGridView.this, tvdatStr);
		startActivity(intent);
	}

	/**
	 * Holds only the day number as text; the cell's month is recovered from its position.
	 */
	private class Item {
		private String day;
	}

	private class MyGridAdapter extends ArrayAdapter<Item> {

		public MyGridAdapter(Context context) {
			// Resource 0 is passed because getView inflates each cell itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.caledar_item_list, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			TextView gridday = aq.id(R.id.grid).getTextView();
			Item item = getItem(position);
			gridday.setText(item.day);
			// Gives every cell the fixed height computed in initView.
			convertView.setLayoutParams(params);
			String tvdatStr = getDatesByPosition(position, Integer.valueOf(item.day));
			// The first seven characters form the "yyyy-MM" key. Leading and trailing cells get
			// the neighbouring month's key, which items holds only if that was the last month
			// stored.
			String drs = tvdatStr.substring(0, 7);
			ItemYJPL itemyjpl = items.get(drs);
			String start_o = null, end_o = null, oviposit_day = null, start_m = null, end_m = null;
			// Without data every bound stays 0. With a positive stamp, all four range tests then
			// fail and the cell takes the last branch.
			long stamp = 0, startm = 0, endm = 0, starto = 0, endo = 0, ovipositday = 0;
			if (itemyjpl != null) {
				start_o = itemyjpl.getStart_o();// 排卵开始
				end_o = itemyjpl.getEnd_o();// 排卵结束
				oviposit_day = itemyjpl.getOviposit_day();// 排卵日期
				start_m = itemyjpl.getStart_m();// 经期开始
				end_m = itemyjpl.getEnd_m();// 经期结束
			}
			if (!TextUtils.isEmpty(tvdatStr))
				stamp = TimeExchange.getTimestampLong(tvdatStr);
			if (!TextUtils.isEmpty(start_o))
				starto = TimeExchange.getTimestampLong(start_o);
			if (!TextUtils.isEmpty(end_o))
				endo = TimeExchange.getTimestampLong(end_o);
			if (!TextUtils.isEmpty(oviposit_day))
				ovipositday = TimeExchange.getTimestampLong(oviposit_day);
			if (!TextUtils.isEmpty(start_m))
				startm = TimeExchange.getTimestampLong(start_m);
			if (!TextUtils.isEmpty(end_m))
				endm = TimeExchange.getTimestampLong(end_m);
			// Order matters: the period range wins over ovulation. The two ovulation ranges
			// exclude the ovulation day itself, which gets its own color and marker; a recycled
			// cell drops the marker first.
			aq.id(R.id.shijian).gone();
			if (stamp >= startm && stamp <= endm) {// 月经期
				gridday.setTextColor(Color.rgb(255, 119, 137));
			} else if (stamp >= starto && stamp < ovipositday) {// 排卵期
				gridday.setTextColor(Color.rgb(236, 123, 167));
			} else if (stamp > ovipositday && stamp <= endo) {// 排卵期
				gridday.setTextColor(Color.rgb(236, 123, 167));
			} else if (stamp == ovipositday) {// 排卵日
				gridday.setTextColor(Color.rgb(255, 152, 59));
				aq.id(R.id.shijian).visible();
			} else {
				aq.id(R.id.shijian).gone();
				// Days of the shown month get gray, and days of neighbouring months get the
				// riliguoqi color.
				if (drs.equals(date.getText().toString())) {
					gridday.setTextColor(Color.rgb(153, 153, 153));
				} else {
					gridday.setTextColor(getResources().getColor(R.color.riliguoqi));
				}
			}

			convertView.setBackgroundResource(R.drawable.list_back);
			return convertView;
		}

	}
}
