/*
 * Runs a home screen that shows a horizontal strip of server-supplied dates, a reminder panel for
 * the selected date and a list of articles. onViewCreated calls getDays to fill the date strip,
 * and calls getArtList only when a token is stored. Selecting or tapping a date calls getAlertTip,
 * whose success fills the shared txItems list and then calls getMensesInfo for that month.
 * getMensesInfo's success calls addTXView, which labels the date in todaymonths against two date
 * ranges and redraws the reminder rows in itmsView. On status -99, every request callback except
 * getMsgInfo's removes the stored token.
 */
package com.obtenex.user.android.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.activity.ActivityDateGridView;
import com.tortaren.activity.ZixunActivity;
import com.tortaren.adapter.HorizAdapter;
import com.tortaren.adapter.MyPagerAdapter;
import com.tortaren.bean.DateItem;
import com.tortaren.bean.RemindContentItem;
import com.tortaren.json.TimeExchange;
import com.tortaren.netutils.Utils;
import com.tortaren.view.MyListView;
import com.obtenex.user.android.R;
import com.obtenex.user.android.ShixiangDetailsActivity;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the lifecycle callbacks, this fragment handles taps on the header button and the empty
 * view (onClick) and taps on article rows (onItemClick).
 */
public class ShouyeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyProgressDialog mDialog;
	private Calendar nowCalendar;
	/**
	 * Dates backing the gallery, in descending order of the integer keys from the getDays
	 * response.
	 */
	private List<DateItem> lst;
	private HorizAdapter horizAdapter;
	private ViewPager myViewPager;
	private MyPagerAdapter pagerAdapter;

	private MyAdapter adapter;
	private MyListView txListView;
	private MyListView listTx;
	/**
	 * Index in lst of the date that equals the device's current date, or 0 if none matched. It
	 * sets the gallery's initial selection and is checked in onItemSelected.
	 */
	private int current = 0;
	private Gallery gallery;
	/**
	 * The selected date as year-month-day. addTXView reads it when the menses response arrives.
	 */
	private String todaymonths;
	/**
	 * Reminders of the selected day. getAlertTip's callback fills this list and getMensesInfo's
	 * callback passes it to addTXView.
	 */
	private List<RemindContentItem> txItems;
	private ListView listart;
	private ArtAdapter artadapter;
	private ArrayList<View> viewContainter;
	private Calendar calendar;
	private Calendar poscalendar;
	private TextView lstemptyTv;
	private ScrollView scrollView;
	/**
	 * Panel holding the condition label, the icon and the reminder rows that addTXView rewrites.
	 */
	View itmsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.shouye_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		itmsView = view.findViewById(R.id.shouye_matteritem);
		nowCalendar = Calendar.getInstance(Locale.getDefault());

		mDialog = new MyProgressDialog(getActivity());
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		adapter = new MyAdapter(getActivity());

		// The header's right button shows a calendar image and sends clicks to onClick.
		aQuery.id(R.id.right).visible().background(R.drawable.rili2);
		aQuery.id(R.id.right).clicked(this);

		lstemptyTv = (TextView) view.findViewById(R.id.fragment_shouye_empty);
		// Tapping the empty view retries the article request.
		lstemptyTv.setOnClickListener(this);

		horizAdapter = new HorizAdapter(getActivity());

		gallery = (Gallery) view.findViewById(R.id.fragment_tx_gallery);
		gallery.setAdapter(horizAdapter);
		lst = new ArrayList<DateItem>();

		// The response arrives later and calls gallery.setSelection, so the listeners set below
		// are in place by then.
		getDays();

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				horizAdapter.setSelectNum(position);
				horizAdapter.notifyDataSetChanged();

				// A fresh empty list replaces txItems on each selection, so the size check below
				// always passes and only the position test decides.
				txItems = new ArrayList<RemindContentItem>();
				DateItem dateItem = (DateItem) parent.getItemAtPosition(position);
				String before = todaymonths;
				todaymonths = dateItem.getYear() + "-" + dateItem.getMonth() + "-" + dateItem.getDay();
				// Year and month only, used as the month key for getMensesInfo.
				String date_m = dateItem.getYear() + "-" + dateItem.getMonth();
				// When the selected position equals current (today's index, or 0 if today was not
				// found), no request is made here, unless another day was selected before it (coming
				// back to today). Tapping that item still loads it through onItemClick.
				if ((txItems == null || txItems.size() == 0)
						&& (current != position || before != null && !before.equals(todaymonths))) {
					getAlertTip(todaymonths, date_m);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("not");
			}

		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

				DateItem dateItem = (DateItem) adapterView.getItemAtPosition(position);
				todaymonths = dateItem.getYear() + "-" + dateItem.getMonth() + "-" + dateItem.getDay();
				String date_m = dateItem.getYear() + "-" + dateItem.getMonth();
				// Unlike onItemSelected, a tap always requests reminders, even for the date
				// already selected.
				txItems = new ArrayList<RemindContentItem>();
				if (txItems == null || txItems.size() == 0) {
					getAlertTip(todaymonths, date_m);
				}
			}
		});
		listart = (ListView) view.findViewById(R.id.fragment_shouye_listview);
		viewContainter = new ArrayList<View>();
		// The list shows lstemptyTv whenever the adapter has no rows.
		listart.setEmptyView(lstemptyTv);
		artadapter = new ArtAdapter(getActivity());
		listart.setAdapter(artadapter);
		// The height is computed again in getArtList once rows exist.
		setListViewHeightBasedOnChildren(listart);
		listart.setOnItemClickListener(this);
		// Articles need a stored token. getDays was already called above without this check.
		String tok = setting.getString("token", "");
		if (!TextUtils.isEmpty(tok)) {
			mDialog.show();
			getArtList();
		}
	}

	/**
	 * Gives a list its full content height so it can sit inside the ScrollView without scrolling
	 * itself. It sums each row's measured height and adds one divider between each pair of rows.
	 * For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. The adapter is
	 * cast to ArtAdapter, so only a list backed by that adapter can be passed.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ArtAdapter listAdapter = (ArtAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means MeasureSpec.UNSPECIFIED with size 0, so each row reports its
			// natural height without a width limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.right:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActivityDateGridView.class);

			startActivityForResult(intent, 1001);
			break;
		case R.id.fragment_shouye_empty:
			// getArtList makes the empty view visible again if the request fails or returns no
			// articles.
			lstemptyTv.setVisibility(View.GONE);
			mDialog.show();
			getArtList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server for the date strip. The reply is a JSON object whose keys are integers and
	 * whose values are date strings.
	 */
	public void getDays() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getDays");
		parmas.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				// onViewCreated shows this dialog for getArtList, so whichever of the two
				// responses arrives first dismisses it.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						JSONArray names = obj.names();

						// Cleared so that only keys from this response are sorted.
						nameslst.clear();
						for (int i = 0; i < names.length(); i++) {
							String date = names.getString(i);
							// A key that is not an integer throws NumberFormatException. The catch
							// below then ends the handler before anything is added to lst.
							nameslst.add(Integer.parseInt(date));
						}
						Collections.sort(nameslst);
						for (Integer day : nameslst) {
							Log.e("获取日历", day + "");
						}
						if (names != null) {
							// Keys are sorted ascending and walked from the end, so lst is filled
							// newest key first.
							for (int i = nameslst.size() - 1; i > -1; i--) {
								String datestr = nameslst.get(i) + "";
								String todate = obj.optString(datestr);
								DateItem item = new DateItem();
								// The value is split by fixed positions, expecting year-month-day
								// with a four-digit year and a two-digit month. Everything after
								// the second separator becomes the day.
								item.setYear(todate.substring(0, 4));
								item.setMonth(todate.substring(5, 7));
								item.setDay(todate.substring(8));
								lst.add(item);
							}
						}
						horizAdapter.addList(lst);

						for (int i = 0; i < lst.size(); i++) {
							String dateString = lst.get(i).getYear() + "-" + lst.get(i).getMonth() + "-"
									+ lst.get(i).getDay();
							// Calendar.MONTH counts from 0, hence the +1. Month and day are
							// zero-padded so the string matches the server's format, e.g. month
							// index 2 becomes "03" and day 7 becomes "07".
							String todayStr = nowCalendar.get(Calendar.YEAR) + "-"
									+ ((nowCalendar.get(Calendar.MONTH) + 1) >= 10 ? nowCalendar.get(Calendar.MONTH) + 1
											: "0" + (nowCalendar.get(Calendar.MONTH) + 1))
									+ "-"
									+ (nowCalendar.get(Calendar.DAY_OF_MONTH) >= 10 ? (nowCalendar
											.get(Calendar.DAY_OF_MONTH)) : "0" + nowCalendar.get(Calendar.DAY_OF_MONTH));
							// If several dates match, the last one wins. If none matches, current
							// keeps its previous value.
							if (todayStr.equals(dateString)) {
								current = i;
							}
						}
						// When this changes the selection, onItemSelected runs with position equal
						// to current, so on first load it makes no reminder request.
						gallery.setSelection(current);

					}

				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				// Other failure statuses are ignored here.
				if (status == -99) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove("token");
					editor.commit();
				}
			}

		});

	}

	/**
	 * Loads the article list. On success the adapter's rows are replaced, the list height is
	 * recomputed and the gallery is pointed at today again.
	 */
	private void getArtList() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getArtList");
		parmas.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					Log.e("咨询列表", json + "");
					if (json instanceof JSONObject) {
						// Cleared first so that a retry replaces the rows instead of appending to
						// them.
						artadapter.clear();
						// A missing "list" key throws. The catch below then shows the empty view.
						JSONArray arr = ((JSONObject) json).getJSONArray("list");
						if (arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								ArtItem artItem = new ArtItem();
								artItem.id = obj.optString("id");
								artItem.addtime = (obj.optString("addtime"));
								artItem.title = obj.optString("title");
								artItem.desc = (obj.optString("desc"));
								artItem.thumb = (obj.optString("thumb"));

								artadapter.add(artItem);
							}
							artadapter.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(listart);
							// Same today lookup as in getDays, repeated because this response may
							// arrive after the date strip is filled.
							for (int i = 0; i < lst.size(); i++) {
								String dateString = lst.get(i).getYear() + "-" + lst.get(i).getMonth() + "-"
										+ lst.get(i).getDay();
								String todayStr = nowCalendar.get(Calendar.YEAR) + "-"
										+ ((nowCalendar.get(Calendar.MONTH) + 1) >= 10 ? nowCalendar
												.get(Calendar.MONTH) + 1 : "0" + (nowCalendar.get(Calendar.MONTH) + 1))
										+ "-"
										+ (nowCalendar.get(Calendar.DAY_OF_MONTH) >= 10 ? (nowCalendar
												.get(Calendar.DAY_OF_MONTH)) : "0"
												+ nowCalendar.get(Calendar.DAY_OF_MONTH));
								if (todayStr.equals(dateString)) {
									current = i;
								}
							}
							gallery.setSelection(current);

						} else {
							lstemptyTv.setVisibility(View.VISIBLE);
						}

					}

				} catch (Exception e) {
					lstemptyTv.setVisibility(View.VISIBLE);
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// The empty view stays visible after a failure, so tapping it retries.
				lstemptyTv.setVisibility(View.VISIBLE);
				if (status == -99) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove("token");
					editor.commit();
				}
			}

		});
	}

	/**
	 * Requests the reminders for one date. On success txItems is refilled and getMensesInfo is
	 * called, so the panel is redrawn only after that second response.
	 */
	public void getAlertTip(final String time, final String date_m) {

		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getAlertTip");
		parmas.put("time", time);
		parmas.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					Log.e("提醒列表", json + "");
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						JSONArray arr = obj.getJSONArray("list");
						// This clears whichever list txItems refers to when the response arrives.
						txItems.clear();
						adapter.clear();
						if (arr.length() != 0 && arr != null) {
							itmsView.setVisibility(View.VISIBLE);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								RemindContentItem reminditem = new RemindContentItem();
								// info, start_time and title are required: a missing one throws,
								// the catch ends the handler, and getMensesInfo is not called, so
								// the panel is not redrawn.
								reminditem.setInfo(jo.getString("info"));
								reminditem.setStart_time(jo.getString("start_time"));
								reminditem.setTitle(jo.getString("title"));
								// optString returns "" for an absent key, so msg_id and linux_time
								// are set only when present and non-empty.
								if (!TextUtils.isEmpty(jo.optString("msg_id"))) {
									reminditem.setMsg_id(jo.optString("msg_id"));
								}
								if (!TextUtils.isEmpty(jo.optString("linux_time"))) {
									reminditem.setLinux_time(jo.getString("linux_time"));
								}
								txItems.add(reminditem);
							}
							// The month request runs only when reminders exist. With none, the
							// panel is hidden and its label is not updated.
							getMensesInfo(date_m);

						} else {
							// The toast text is a fixed string, shown whenever the list is empty.
							Util.ShowToast(getActivity(), "今日没有提醒事项");
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							itmsView.setVisibility(View.GONE);

						}

					}

				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				if (status == -99) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove("token");
					editor.commit();
				}

			}

		});
	}

	/**
	 * 获取该月的经期信息
	 * 
	 * @param date_m
	 */
	private void getMensesInfo(final String date_m) {

		// Requests the month's range data. Its success builds an ItemItem from it and hands that,
		// the current txItems and itmsView to addTXView.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getMensesInfo");
		parmas.put("date_m", date_m);
		Log.e("date_m", date_m);
		parmas.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), parmas, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					Log.e("今日事项", json + "");
					if (json instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) json;
						ItemItem itemItem = new ItemItem();
						if (jsonObject != null) {
							// optString never returns null, so day() below always gets a string.
							itemItem.menses_day = jsonObject.optString("menses_day");
							// Each range field keeps its first ten characters. A shorter one (also
							// when absent) is kept as it is, and its range then matches no day.
							itemItem.start_m = day(jsonObject.optString("start_m"));
							itemItem.end_m = day(jsonObject.optString("end_m"));
							itemItem.oviposit_day = jsonObject.optString("oviposit_day");
							itemItem.start_o = day(jsonObject.optString("start_o"));
							itemItem.end_o = day(jsonObject.optString("end_o"));
						}
						// todaymonths is read when this response arrives, not when the request was
						// made.
						addTXView(txItems, itmsView, itemItem);

					}

				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (status == -99) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove("token");
					editor.commit();
				}

			}

		});
	}

	/**
	 * Keeps at most the first ten characters, e.g. a "yyyy-MM-dd hh:mm:ss" value becomes
	 * "yyyy-MM-dd". Shorter strings are returned unchanged.
	 */
	private static String day(String s) {
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	/**
	 * Holds the two ranges parsed by getMensesInfo, one in start_m/end_m and the other in
	 * start_o/end_o. menses_day and oviposit_day are only printed by toString.
	 */
	private class ItemItem {
		private String menses_day;
		private String start_m;
		private String end_m;
		private String oviposit_day;
		private String start_o;
		private String end_o;

		@Override
		public String toString() {
			return "ItemItem [menses_day=" + menses_day + ", start_m=" + start_m + ", end_m=" + end_m
					+ ", oviposit_day=" + oviposit_day + ", start_o=" + start_o + ", end_o=" + end_o + "]";
		}

	}

	/**
	 * Integer keys from the getDays response, sorted ascending.
	 */
	private List<Integer> nameslst = new ArrayList<Integer>();

	/**
	 * Picks one of three labels and icons for the selected date, then redraws the numbered
	 * reminder rows. The date and the four range bounds are turned into timestamps through
	 * TimeExchange.getTimestampLong, and any bound left empty stays 0.
	 */
	private void addTXView(List<RemindContentItem> mtxItems, View view, ItemItem itemItem) {
		TextView condition = (TextView) view.findViewById(R.id.fragment_matter_condition);
		ImageView imgicon = (ImageView) view.findViewById(R.id.fragment_matter_imgicon);

		long starttimestr_o = 0;
		long endtimestr_o = 0;
		long starttimestr_m = 0;
		long endtimestr__m = 0;
		long stamp = 0;
		Log.e("itemItem", itemItem.toString());

		String start_o = null;
		String end_o = null;
		String start_m = null;
		String end_m = null;
		if (itemItem != null) {
			start_o = itemItem.start_o;
			end_o = itemItem.end_o;
			start_m = itemItem.start_m;
			end_m = itemItem.end_m;

		}
		if (!TextUtils.isEmpty(todaymonths)) {
			stamp = TimeExchange.getTimestampLong(todaymonths);
		}
		if (!TextUtils.isEmpty(start_o)) {
			starttimestr_o = TimeExchange.getTimestampLong(start_o);
		}
		if (!TextUtils.isEmpty(end_o)) {
			endtimestr_o = TimeExchange.getTimestampLong(end_o);
		}
		if (!TextUtils.isEmpty(start_m)) {
			starttimestr_m = TimeExchange.getTimestampLong(start_m);
		}
		if (!TextUtils.isEmpty(end_m)) {
			endtimestr__m = TimeExchange.getTimestampLong(end_m);
		}

		// Both bounds are inclusive. The _m range is tested first, so a date inside both ranges
		// gets the first label. A date inside neither gets the third.
		if (stamp >= starttimestr_m && stamp <= endtimestr__m) {
			condition.setText("月经期");
			imgicon.setBackgroundResource(R.drawable.shouyeyuejing);
		} else if (stamp >= starttimestr_o && stamp <= endtimestr_o) {
			condition.setText("排卵期");
			imgicon.setBackgroundResource(R.drawable.pairuanqi);
		} else {
			condition.setText("安全期");
			imgicon.setBackgroundResource(R.drawable.anquanqi);
		}

		LinearLayout itemslayout = (LinearLayout) view.findViewById(R.id.fragment_matter_items);
		// Rows from the previous date are removed before the new ones are added.
		itemslayout.removeAllViews();
		// Utils.removeDuplicate is applied to the list before the rows are numbered.
		Utils.removeDuplicate(mtxItems);
		for (RemindContentItem item : mtxItems) {
			Log.e("提醒事项", item.toString());
		}
		// With no reminders, the panel keeps only the label and icon.
		if (mtxItems.size() == 0) {
			return;
		}
		for (int i = 0; i < mtxItems.size(); i++) {
			TextView tVitem = new TextView(getActivity());
			tVitem.setTextColor(getActivity().getResources().getColor(R.color.shouyetvItem));
			// Each row reads index, comma, title, start time and info, with the index counted from
			// 1.
			tVitem.setText((i + 1) + "," + mtxItems.get(i).getTitle() + " " + mtxItems.get(i).getStart_time() + " "
					+ mtxItems.get(i).getInfo());
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			// The margins are plain pixel values, not scaled for density.
			params.topMargin = 5;
			params.bottomMargin = 5;
			// Caps the number of rows at the size of the list.
			if (itemslayout.getChildCount() < mtxItems.size()) {
				itemslayout.addView(tVitem, params);
			}
		}
	}

	// 咨询item数据
	private class ArtItem {
		private String id;
		private String addtime;
		private String title;
		private String desc;
		private String thumb;
	}

	/**
	 * Shows the article rows: a thumbnail, a title and a description.
	 */
	private class ArtAdapter extends ArrayAdapter<ArtItem> {

		public ArtAdapter(Context context) {
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_zixun, parent, false);
			}

			// recycle points the fragment's AQuery at this row, so the id lookups below find only
			// this row's views.
			AQuery aq = aQuery.recycle(convertView);

			ArtItem artItem = getItem(position);

			if (!TextUtils.isEmpty(artItem.thumb)) {
				// AQuery loads the thumbnail URL with memory and file caching, no target width and
				// no fallback image, and fades it in.
				aq.id(R.id.item_zixun_head).image(artItem.thumb, true, true, 0, 0, null, AQuery.FADE_IN);
			} else {
				// Articles without a thumbnail show a default image instead.
				aq.id(R.id.item_zixun_head).image(R.drawable.default_pic_bg);
			}

			aq.id(R.id.item_zixun_title).text(artItem.title);
			aq.id(R.id.item_zixun_desc).text(artItem.desc);

			return convertView;
		}

	}

	// 提醒item数据
	private class Item {
		private String msg_id;
		private String linux_time;
		private String title;
		private String info;
		private String start_time;
	}

	/**
	 * Reminder rows with an index background chosen by matching the title against one fixed
	 * string, then title and "start_time info".
	 */
	private class MyAdapter extends ArrayAdapter<RemindContentItem> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.shouye_list_item, null);
			}

			AQuery aq = aQuery.recycle(convertView);

			RemindContentItem item = getItem(position);

			if (item.getTitle().equals("用药提醒")) {
				aq.id(R.id.listview_item_index).background(R.drawable.shouye_03);
			} else {
				aq.id(R.id.listview_item_index).background(R.drawable.shouye_04);
			}
			aq.id(R.id.listview_item_title).text(item.getTitle());
			aq.id(R.id.listview_item_info).text(item.getStart_time() + " " + item.getInfo());

			return convertView;
		}
	}

	/**
	 * Fetches one message by msg_id and opens the details screen. For "DRUG" it passes the raw
	 * JSON and linux_time. For "MEASURE" it passes rel_id minus one as a position, e.g. rel_id 3
	 * gives position 2. Any other type opens nothing.
	 */
	private void getMsgInfo(final Item item) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgInfo");
		params.put("id", item.msg_id);
		params.put("token", token);
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {

					// A reply that is not a JSONObject, or has no "type", throws, and the catch
					// ends the handler.
					String type = ((JSONObject) json).getString("type");
					if (type.equals("DRUG")) {
						Intent intent = new Intent();
						intent.putExtra("json", json.toString());
						intent.putExtra("linux_time", item.linux_time);
						intent.setClass(getActivity(), ShixiangDetailsActivity.class);
						startActivity(intent);

					} else if (type.equals("MEASURE")) {
						Intent intent = new Intent();
						intent.putExtra("position", (((JSONObject) json).getInt("rel_id") - 1));
						intent.setClass(getActivity(), ShixiangDetailsActivity.class);
						startActivity(intent);
					}

				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {

			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views, so the clicked position indexes the adapter directly.
		ArtItem artItem = artadapter.getItem(position);
		Intent intent = new Intent(getActivity(), ZixunActivity.class);
		intent.putExtra("id", artItem.id);
		getActivity().startActivity(intent);
	}
}
