/*
 * Shows one month as a 7-column day grid under a row of weekday titles, and returns the tapped day
 * to the host activity. The page number in the arguments picks the month through
 * Utils.getSelectCalendar. onCreate builds the day adapter, onCreateView attaches it, and
 * onViewCreated shows a progress dialog and asks the server for that month's info. The reply's
 * date fields are copied into itemItem and handed to the adapter, which redraws and colours each
 * day by those ranges. Tapping a day puts it in the result as dateStr in yyyy-MM-dd form and
 * finishes the activity.
 */
package com.tortaren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.tortaren.bean.ItemYJPL;
import com.tortaren.json.TimeExchange;
import com.tortaren.netutils.Utils;
import com.lidroid.xutils.http.HttpHandler;
import com.obtenex.user.android.R;
import com.obtenex.user.android.fragment.BaseFragment;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;


public class CalendarFragment extends BaseFragment {

	public static final String ARG_PAGE = "page";

	private int mPageNumber;
	private Calendar mCalendar;
	private CalendarGridViewSatatesAdapter calendarGridViewAdapter;
	private int grid_height;
	private int line_height;
	private AbsListView.LayoutParams params;
	protected SharedPreferences shareseting;
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;
	/**
	 * One instance is refilled by each server reply and passed to the adapter, so the adapter
	 * reads this same object on every bind.
	 */
	private ItemYJPL itemItem=new ItemYJPL();
	public CalendarFragment() {
	}



	/**
	 * The page number goes into the fragment arguments, where onCreate and onViewCreated read it
	 * back; arguments are kept when the system recreates the fragment.
	 */
	public static Fragment create(int pageNumber) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPageNumber = getArguments().getInt(ARG_PAGE);
		mCalendar = Utils.getSelectCalendar(mPageNumber);
		// The adapter is built here, before onCreateView, because the grid attaches it there. Its
		// constructor moves the Calendar it is given to the Sunday that starts the grid and then
		// 42 days on.
		calendarGridViewAdapter = new CalendarGridViewSatatesAdapter(getActivity(), mCalendar);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		shareseting = getActivity().getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		mDialog= new MyProgressDialog(getActivity());
		mPageNumber = getArguments().getInt(ARG_PAGE);
		// mCalendar is fetched again rather than reused, since the adapter's constructor moved the
		// Calendar it was given in onCreate.
		mCalendar = Utils.getSelectCalendar(mPageNumber);
		// Builds the year-month key sent as date_m; MONTH is 0-based, so 1 is added and %02d pads
		// it, e.g. MONTH 2 gives a string ending in -03.
		String dataStr = new StringBuilder().append(mCalendar.get(Calendar.YEAR))
				.append("-").append(String.format("%02d", mCalendar.get(Calendar.MONTH)+1)).toString();
		// The dialog is shown before the request; both OnSuccess and OnFail dismiss it if it is
		// still showing.
		mDialog.show();
		getMensesInfo(dataStr);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.calendar_view, container, false);
		// The title row and the day grid go through the same setup, so their seven columns line
		// up.
		GridView titleGridView=(GridView)rootView.findViewById(R.id.gridview);
		TitleGridAdapter titleAdapter=new TitleGridAdapter(getActivity());
		initGridView(titleGridView, titleAdapter);
		GridView calendarView=(GridView)rootView.findViewById(R.id.calendarView);
		initGridView(calendarView, calendarGridViewAdapter);
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// All shown cells go back to their column colour before the tapped one is
				// highlighted. Column 6 is Saturday and column 0 is Sunday, because the grid starts
				// on a Sunday.
				for(int i=0;i<parent.getChildCount();i++){
					// getChildAt counts only the cells on screen, so the first visible position is
					// added to get the adapter position; e.g. first visible 7 and i 6 give 13, and
					// 13 % 7 is 6, a Saturday cell.
					int p=parent.getFirstVisiblePosition()+i;
					if(p%7==6){
						parent.getChildAt(i).setBackgroundColor(getActivity().getResources().getColor(R.color.text_6));
					}else if(p%7==0){
						parent.getChildAt(i).setBackgroundColor(getActivity().getResources().getColor(R.color.text_7));
					}else{
						parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.selection));

				// Items are the Date objects built by the adapter, so the position maps straight
				// to a day.
				Date date=(Date) calendarGridViewAdapter.getItem(position);
				String sdate=new SimpleDateFormat("yyyy-MM-dd").format(date);

				Intent intent=new Intent();
				intent.putExtra("dateStr", sdate);
				// The chosen day goes back to the activity that started this one for a result,
				// under the extra name dateStr.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});

		return rootView;

	}
	/**
	 * Applies the shared grid settings, then attaches the adapter; setGirdView returns the same
	 * grid it was given.
	 */
	private void initGridView(GridView gridView,BaseAdapter adapter){
		gridView=setGirdView(gridView);
		gridView.setAdapter(adapter);

	}

	private GridView setGirdView(GridView gridView){
		gridView.setNumColumns(7);
		gridView.setVerticalSpacing(2);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundColor(getResources().getColor(R.color.calendar_background));
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		// The screen width is split into seven equal columns and half of the leftover pixels are
		// added to the left padding. For a width of 1080, item_width is 154, space is 2 and left
		// is 1, giving a left padding of 6.
		int item_width = (display.getWidth()) / 7;
		int space = display.getWidth() - (item_width * 7);
		int left = space / 2;
		gridView.setPadding(left + 5, 5, 5, 5);

		return gridView;
	}
	/**
	 * Supplies the seven weekday headers, Sunday first to match the day grid's columns; each item
	 * is a string resource id.
	 */
	public class TitleGridAdapter extends BaseAdapter{
		private Activity activity;
		int[] titles={R.string.Sun,R.string.Mon,R.string.Tue,R.string.Wed,
				R.string.Thu,R.string.Fri,R.string.Sat,};
		public TitleGridAdapter(Activity activity){
			this.activity=activity;
		}
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is built on each call rather than reusing convertView.
			LinearLayout iv = new LinearLayout(activity);
			TextView txtDay = new TextView(activity);
			txtDay.setFocusable(false);
			txtDay.setBackgroundColor(Color.TRANSPARENT);

			iv.setOrientation(LinearLayout.VERTICAL);
			txtDay.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.bottomMargin = 10;
			int curYear = (Integer)getItem(position);
			txtDay.setTextColor(Color.GRAY);
			getResources();
			// the item is the string resource id of the weekday name
			txtDay.setText((Integer) getItem(position));
			iv.addView(txtDay, lp);
			return iv;
		}


	}

	/**
	 * Holds the 42 dates of a six-week grid and colours each day by the ranges in itemDate; until
	 * setItemDate is called, days draw without range colours.
	 */
	public class CalendarGridViewSatatesAdapter extends BaseAdapter{
		private Calendar calStartDate = Calendar.getInstance();
		private Calendar calToday = Calendar.getInstance();


		/**
		 * The shown month, 1-based, set by UpdateStartDateForMonth.
		 */
		private int iMonthViewCurrentMonth = 0;

		private Activity activity;

		Resources resources;
		ArrayList<Date> dates;
		private ItemYJPL itemDate;

		public CalendarGridViewSatatesAdapter(Activity activity) {
			this.activity = activity;
			resources = activity.getResources();
		}

		public void setItemDate(ItemYJPL itemDate){
			this.itemDate=itemDate;
		}
		/**
		 * Only this constructor builds the dates. cal is stored as is, not copied, so building the
		 * dates moves the caller's Calendar.
		 */
		public CalendarGridViewSatatesAdapter(Activity activity, Calendar cal) {
			this.calStartDate = cal;
			this.activity = activity;
			resources = activity.getResources();
			dates = getDates();
		}

		/**
		 * Moves calStartDate to the Sunday before the first of the month. iStartDay is always
		 * Monday, so only the first branch runs: it steps back to Monday, then one more day
		 * reaches Sunday. For a first on Wednesday (DAY_OF_WEEK 4), iDay is 2, giving Monday then
		 * Sunday; for a first on Sunday (1), iDay is -1 and becomes 6, so the grid starts a full
		 * week before the first.
		 */
		private void UpdateStartDateForMonth() {
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH) + 1;

			int iDay = 0;
			int iFirstDayOfWeek = Calendar.MONDAY;
			int iStartDay =iFirstDayOfWeek;

			if (iStartDay == Calendar.MONDAY) {
				iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
				if (iDay < 0)
					iDay = 6;
			}

			if (iStartDay == Calendar.SUNDAY) {
				iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				if (iDay < 0)
					iDay = 6;
			}
			calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
			calStartDate.add(Calendar.DATE, -1);
		}

		/**
		 * Fills 42 consecutive days, six rows of seven, from the starting Sunday; calStartDate
		 * ends 42 days past that start. It replaces this.dates and returns that same list.
		 */
		private ArrayList<Date> getDates() {
			UpdateStartDateForMonth();

			this.dates = new ArrayList<Date>();
			ArrayList<Date> alArrayList = new ArrayList<Date>();
			for (int i = 1; i <= 42; i++)
			{
				alArrayList.add(calStartDate.getTime());
				calStartDate.add(Calendar.DAY_OF_MONTH, 1);
			}
			dates.addAll(alArrayList);
			return dates;
		}


		@Override
		public int getCount() {
			// dates is null only when the one-argument constructor was used.
			return (dates == null) ? 0 : dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell keeps its child views in a ViewHolderDate tag, so a recycled cell skips
			// the findViewById lookups.
			ViewHolderDate vHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_datelayout, parent, false);

				vHolder = new ViewHolderDate();
				vHolder.tvDate = (TextView) convertView.findViewById(R.id.gridview_item_date);
				vHolder.stateIcon = (ImageView) convertView.findViewById(R.id.gridview_item_state);
				vHolder.tvstatedate= (TextView) convertView.findViewById(R.id.gridview_item_tvstatedate);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolderDate) convertView.getTag();
			}
			Date myDate = (Date) getItem(position);

			Calendar calCalendar = Calendar.getInstance();
			calCalendar.setTime(myDate);
			int iCurrentMonth = calCalendar.get(Calendar.MONTH);
			vHolder.tvstatedate.setTextSize(9);
			int year=calCalendar.get(Calendar.YEAR);
			int month=calCalendar.get(Calendar.MONTH);
			int day=calCalendar.get(Calendar.DATE);
			// The string is not zero-padded, e.g. month index 0 and day 5 give YYYY-1-5; it goes
			// through TimeExchange.getTimestampLong, as do the server fields, so all are compared
			// as longs.
			String tvdatStr=new StringBuilder().append(year).append("-").
					append((month + 1)).append("-").append(day).toString();
			// Each bound stays 0 when its field is empty, so with no data none of the checks below
			// match a day whose stamp is not 0.
			long stamp=0;
			long startm=0;
			long endm=0;
			long starto=0;
			long endo=0;
			long ovipositday=0;
			// Until the month's data has loaded, every date is empty.
			String start_o=itemDate==null?"":itemDate.getStart_o();
			String end_o=itemDate==null?"":itemDate.getEnd_o();
			String start_m=itemDate==null?"":itemDate.getStart_m();
			String end_m=itemDate==null?"":itemDate.getEnd_m();
			String oviposit_day=itemDate==null?"":itemDate.getOviposit_day();
			if (!TextUtils.isEmpty(tvdatStr)) {
				stamp=	TimeExchange.getTimestampLong(tvdatStr);
			}

			if (!TextUtils.isEmpty(start_o)) {
				starto=	TimeExchange.getTimestampLong(start_o);
			}

			if (!TextUtils.isEmpty(end_o)) {
				endo=	TimeExchange.getTimestampLong(end_o);
			}
			if (!TextUtils.isEmpty(oviposit_day)) {
				ovipositday=	TimeExchange.getTimestampLong(oviposit_day);
			}
			if (!TextUtils.isEmpty(start_m)) {
				startm=	TimeExchange.getTimestampLong(start_m);
			}

			if (!TextUtils.isEmpty(end_m)) {
				endm=	TimeExchange.getTimestampLong(end_m);
			}
			// The first match wins. The m range includes both ends, the o range excludes both
			// ends and the ovulation day, and oviposit_day must match exactly. A recycled cell
			// drops the ovulation icon first.
			vHolder.stateIcon.setVisibility(View.GONE);
			if (stamp>=startm&&stamp<=endm) {
				vHolder.tvDate.setTextColor(Color.rgb(255, 119, 137));
			}else if (stamp>starto&&stamp<endo&&stamp!=ovipositday) {
				vHolder.tvDate.setTextColor(Color.rgb(236, 123, 167));
			}else if (stamp==ovipositday) {
				vHolder.tvDate.setTextColor(Color.rgb(255, 152, 59));
				vHolder.stateIcon.setVisibility(View.VISIBLE);
			}



			// Only the day of the month is shown; the cell's month comes from its row in the grid.
			vHolder.tvDate.setText(String.valueOf(calCalendar.get(Calendar.DATE)));

			return convertView;
		}

		/**
		 * Compares year, month and day only, so two times on the same day are equal.
		 */
		private Boolean equalsDate(Date date1, Date date2) {
			if (date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate()) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Kept as the tag of each day cell and reused when the grid recycles that cell.
	 */
	public static class ViewHolderDate {
		TextView tvDate;
		ImageView stateIcon;
		TextView tvstatedate;
	}
	/**
	 * Asks the server through DataListener for the info of month date_m, sending the saved token;
	 * the reply arrives in one of the two callbacks below.
	 */
	private void getMensesInfo(String date_m) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "getMensesInfo");
		parmas.put("date_m", date_m);
		Log.e("date_m", date_m);
		parmas.put("token", shareseting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						try {
							Log.e("今日事项",""+json);
							if (json instanceof JSONObject) {

								JSONObject obj = (JSONObject) json;
								if (obj == null) {

								}else{
									// optString gives an empty string for a missing key, which
									// getView treats as an unset bound.
									itemItem.setMenses_day(obj.optString("menses_day"));
									itemItem.setStart_m(obj.optString("start_m"));
									itemItem.setEnd_m(obj.optString("end_m"));
									itemItem.setOviposit_day(obj.optString("oviposit_day"));
									itemItem.setStart_o(obj.optString("start_o"));
									itemItem.setEnd_o(obj.optString("end_o"));
									calendarGridViewAdapter.setItemDate(itemItem);
									// Makes the grid rebind every shown day so the new ranges are
									// drawn.
									calendarGridViewAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							// Errors are only logged; the grid keeps its previous colours.
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						// A status of -99 removes the saved token from the setting preferences.
						if (status == -99)
						{
							SharedPreferences.Editor editor = setting.edit();
							editor.remove("token");
							editor.commit();
						}
					}
				});
	}

}
