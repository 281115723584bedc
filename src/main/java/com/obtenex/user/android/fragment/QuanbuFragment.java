/*
 * Shows the user's order records as a paged list loaded from the server with action myOrderMlogs.
 * Each request goes through myOrderMlogs, and the shared fields page, TAG and is_refresh tell its
 * callbacks three things: which indicator to close, whether to clear the adapter first and whether
 * to roll the page back. onRefresh resets to page 1 and onLoadMore steps the page forward. The
 * reply's page_count and pagesize decide whether loading more stays enabled. MyAdapter styles each
 * Item by its status and review flags.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.user.android.PingjiaActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyCustomListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanbuFragment extends ListFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {
	private MyCustomListView list;
	private MyAdapter adapter;
	private int page = 1;
	private TextView empty;
	private View net_disabled;
	private AQuery aQuery;
	private SharedPreferences setting;
	/**
	 * Set by onRefresh so the next successful reply clears the old rows before adding page 1; a
	 * failure other than -99 resets it under REFRESH.
	 */
	private boolean is_refresh;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Marks which action started the current request: -1 for the first load, otherwise REFRESH or
	 * LOAD_MORE; it keeps its last value between requests.
	 */
	private int TAG = -1;

	/**
	 * Returns the fragment whose view was last created, or null before any onViewCreated and after
	 * onDestroy.
	 */
	public static QuanbuFragment getInstance() {
		return instance;
	}

	private static QuanbuFragment instance;

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_custom_list2_layout, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		instance = this;
		aQuery = new AQuery(view);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The cast needs the layout's list view to be a MyCustomListView, or it throws
		// ClassCastException.
		list = (MyCustomListView) getListView();
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setCanRefresh(true);
		list.setFooterDividerEnabled(true);
		list.setOnRefreshListener(this);
		adapter = new MyAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The first load runs with TAG still -1, so no refresh or load-more indicator is closed
		// when it returns.
		myOrderMlogs();
	}

	private void myOrderMlogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogs");
		// page is 1-based; onLoadMore has already advanced it before this call.
		params.put("page", String.valueOf(page));
		params.put("token", setting.getString("token", ""));
		// Only refresh and load-more requests carry the show_loading key, with an empty value; the
		// first load leaves it out.
		if (TAG == REFRESH || TAG == LOAD_MORE)
			params.put("show_loading", "");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							if (json != null) {
						        net_disabled.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								if (json instanceof JSONObject) {
									if (is_refresh) {
										// Notification is turned off so the clear and the adds
										// below do not redraw row by row; the notifyDataSetChanged
										// after the loop redraws once and turns notification back
										// on.
										adapter.setNotifyOnChange(false);
										adapter.clear();
										is_refresh = false;
									}
									JSONObject jo = (JSONObject) json;
									int page_count = jo.getInt("page_count");
									int pagesize = jo.getInt("pagesize");
									JSONArray arr = new JSONArray();
									// A missing list key throws into the catch; an empty string
									// leaves arr empty, so the reply counts as zero rows.
									if (!TextUtils.isEmpty(jo.getString("list"))) {
										arr = jo.getJSONArray("list");
									}
									int length = arr.length();
									// The empty view only appears while the adapter holds no rows,
									// so an empty later page leaves earlier rows on screen.
									if (length == 0) {
										list.setEmptyView(empty);
										String empty_data = getResources().getString(R.string.empty_data);
										// Util.getString receives the text, a color and the range
										// from the first newline to the end; with no newline the
										// start passed is -1.
										empty.setText(Util.getString(empty_data, getResources().getColor(R.color.rb_text_p_color), empty_data.indexOf("\n"), empty_data.length()));
									}
									// Loading more stops once the pages so far cover the total,
									// counted as the full pages before the last plus this page's
									// length. With pagesize 10 and page_count 3, page 2 with 10
									// rows gives 20 >= 30, false, so loading stays on; page 3 with
									// 4 rows gives 30 >= 24, true, so it stops.
									if (page * pagesize >= (page_count - 1) * pagesize + length) {
										list.setAutoLoadMore(false);
										list.setCanLoadMore(false);
									} else {
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										// The load-more listener is attached only after a reply
										// shows that more pages exist.
										list.setOnLoadListener(QuanbuFragment.this);
									}
									// Any JSON error, such as a missing key, jumps to the catch;
									// rows added before it stay, and the list is told of them.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										item.id = obj.getString("id");
										item.status = obj.getString("status");
										item.status_name = obj.getString("status_name");
										item.can_cmt = obj.getString("can_cmt");
										item.company = obj.getString("company");
										item.department = obj.getString("department");
										item.dt_name = obj.getString("dt_name");
										item.dt_pic = obj.getString("dt_pic");
										item.has_cmt = obj.getString("has_cmt");
										item.job_pos = obj.getString("job_pos");
										item.price = obj.getString("price");
										item.start_time = obj.getString("start_time");
										adapter.add(item);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void OnFail(int status) {
						// Status -99 shows the not-logged-in text instead of the network view;
						// page and is_refresh keep their values, and the adapter is emptied so the
						// empty view can appear.
						if (status == -99) {
							if (TAG == REFRESH) {
								list.onRefreshComplete();
							} else if (TAG == LOAD_MORE) {
								list.onLoadMoreComplete();
							}
							adapter.clear();
							list.setEmptyView(empty);
							String not_login = getResources().getString(R.string.not_login);
							empty.setText(Util.getString(not_login, getResources().getColor(R.color.rb_text_p_color), not_login.indexOf("\n"), not_login.length()));
						} else {
							// Any other failure ends the indicator (a failed load-more leaves the
							// page where it was), shows the network view, and tapping it reloads
							// page 1 through onRefresh.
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
									onRefresh();
								}
							});
						}
					}
				});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		page = 1;
		TAG = REFRESH;
		myOrderMlogs();
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// This is a resource id, not a color value; it is resolved with getColor.
			int normalColor = R.color.text_normal_color;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.yuyue_item_list_layout, null);
			}
			// recycle rebinds the shared AQuery to this row's view, so the aq calls below act on
			// this row.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			// Both branches set the name, description, status color, backgrounds and avatar
			// border, so a recycled row never keeps another row's styling. Status "0" gets white
			// text on the _1 backgrounds; any other value gets the normal colors on the _4
			// backgrounds.
			if(item.status.equals("0")) {
				aq.id(R.id.name).text(item.dt_name + " " +item.job_pos).textColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.desc).text(item.company + " " + item.department).textColor(getResources().getColor(android.R.color.white));
				status.setTextColor(getResources().getColor(android.R.color.white));
				aq.id(R.id.line).background(R.drawable.yuyue_back_1);
				aq.id(R.id.top).background(R.drawable.wdyuyue_bg_1);
				((CircleImageView) aq.id(R.id.head).getImageView()).setBorderColorResource(android.R.color.white);
			}else {
				aq.id(R.id.name).text(item.dt_name + " " + item.job_pos).textColor(getResources().getColor(R.color.text_normal_color));
				aq.id(R.id.desc).text(item.company + " " + item.department).textColor(getResources().getColor(R.color.text_normal_color));
				status.setTextColor(getResources().getColor(R.color.wodeyuyue_color_4));
				aq.id(R.id.line).background(R.drawable.yuyue_back_4);
				aq.id(R.id.top).background(R.drawable.wdyuyue_bg_4);
				((CircleImageView) aq.id(R.id.head).getImageView()).setBorderColorResource(android.R.color.darker_gray);
			}
			status.setText(item.status_name);
			
			if(TextUtils.isEmpty(item.dt_pic)) {
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}else {
				// A non-empty dt_pic is loaded as a URL with AQuery memory and file caching both
				// on.
				aq.id(R.id.head).image(item.dt_pic, true, true);
			}
			aq.id(R.id.time).text(item.start_time);
			aq.id(R.id.price).text("实付："+item.price+"元");

			// Both branches set the visibility of yuyue and of pingjia, so each row, recycled or
			// not, shows only one. can_cmt "1" shows the yuyue button that opens PingjiaActivity
			// for this record; any other value shows the review state in pingjia.
			if (item.can_cmt.equals("1")) {
				aq.id(R.id.yuyue).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// PingjiaActivity receives the record id as mlog_id and the fixed type
						// ORDER.
						intent.putExtra("mlog_id", item.id);
						intent.putExtra("typename", "ORDER");
						intent.setClass(getActivity(), PingjiaActivity.class);
						startActivity(intent);
					}
				});
				aq.id(R.id.pingjia).gone();
			} else {
				// has_cmt "0" picks the highlight color, the 未评价 text and the wodeyuyue_25 icon;
				// any other value picks the normal color, 已评价 and wodeyuyue_24.
				aq.id(R.id.pingjia).visible()
						.textColor(getResources().getColor(item.has_cmt.equals("0") ? R.color.rb_text_p_color : normalColor))
						.text(item.has_cmt.equals("0") ? "未评价" : "已评价");
				aq.id(R.id.pingjia)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								item.has_cmt.equals("0") ? R.drawable.wodeyuyue_25
										: R.drawable.wodeyuyue_24, 0, 0, 0);
				aq.id(R.id.yuyue).gone();
			}
			return convertView;
		}
	}

	/**
	 * Holds one entry of the reply's list array; every field keeps the reply's value as a string,
	 * so flags such as can_cmt and has_cmt are compared as text.
	 */
	private class Item {
		private String id;
		private String status; // 预约状态
		private String status_name; // 状态名称
		private String can_cmt; // 是否可评价： 1可评价
		private String has_cmt; // 是否已评价： 0未评价
		private String start_time; // 预约开始时间
		private String dt_name; // 医生姓名
		private String dt_pic; // 医生头像
		private String company; // 医院
		private String department; // 科室
		private String job_pos; // 职位
		private String price; // 价格
	}

	@Override
	public void onLoadMore() {
		TAG = LOAD_MORE;
		// page moves forward before the request; a failed load with a status other than -99 steps
		// it back.
		page++;
		myOrderMlogs();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
