/*
 * Shows a paged message list limited to the message type passed in the "type" extra, with
 * pull-to-refresh, load-more, swipe-to-delete and opening a message's details. Every load goes
 * through getMsgList. Each caller first sets the shared fields TAG, page and is_refresh. The
 * asynchronous callbacks then read those fields to end the right indicator, clear the adapter and
 * roll back the page. getUserinfo refreshes the new-message count in Constant.userInfo after a
 * refresh, an empty-view tap, or a detail screen marking a message read. Leaving by back or the
 * left button sets RESULT_OK.
 */
package com.tortaren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.MsgDetailsActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoXiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		MyRefreshAndSwipteListView.OnRefreshListener, MyRefreshAndSwipteListView.OnLoadMoreListener,
		SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Message type from the starting intent; only list entries whose type equals it are added to
	 * the adapter.
	 */
	private String type;

	private TextView empty;
	private View net_disabled;
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	/**
	 * When true, the next successful response clears the adapter before adding rows; it is reset
	 * once used, or when a refresh fails.
	 */
	private boolean is_refresh;
	private SwipeMenuCreator creator;
	/**
	 * Pixel width of the swipe delete button.
	 */
	private int shouye_width_height;
	private SharedPreferences setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortlsts);
		if (getIntent() != null) {
			type = getIntent().getStringExtra("type");
		}
		initView();
	}

	private void initView() {
		aQuery.id(R.id.title).text("消息");
		aQuery.id(R.id.left).visible().clicked(this);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();

		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);
		shouye_width_height = getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
		// Each row's swipe menu holds a single delete item, so onMenuItemClick can ignore the
		// index.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(XiaoXiActivity.this);
				item.setBackground(new ColorDrawable(getResources().getColor(R.color.btn_color)));
				item.setIcon(R.drawable.ic_delete);
				item.setWidth(shouye_width_height);
				menu.addMenuItem(item);
			}
		};
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);

		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		getMsgList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		// Tapping the empty view reloads page 1 with no indicator to end (TAG -1), clears the list
		// and refreshes the message count.
		case R.id.empty:
			is_refresh = true;
			TAG = -1;
			page = 1;
			getMsgList();
			getUserinfo();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button: it returns RESULT_OK and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xiaoxi_item_layout, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// The head icon follows the item type; any other type leaves the head image as the
			// recycled view had it.
			switch (item.type) {
			case "MSG":
				aq.id(R.id.head).image(R.drawable.xiaoxidianhuazixun);
				break;
			case "ORDER":
				aq.id(R.id.head).image(R.drawable.dianhuazixun);
				break;
			case "ADDNUM":
				aq.id(R.id.head).image(R.drawable.jiahaozixun);
				break;
			case "SYS":
				aq.id(R.id.head).image(R.drawable.xitongtixing);
				break;
			case "DLOG":
				aq.id(R.id.head).image(R.drawable.yizhutixing);
				break;
			case "DRUG":
				aq.id(R.id.head).image(R.drawable.xiaoxifenlei_yongyaotixing);
				break;
			}
			aq.id(R.id.title).text(item.title);
			aq.id(R.id.addtime).text(item.add_time);
			// "0" means unread and puts a badge right of the title; the else branch clears it so a
			// recycled row does not keep an old badge.
			if (item.is_read.equals("0")) {
				aq.id(R.id.title).getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_msg, 0);
			} else {
				aq.id(R.id.title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			aq.id(R.id.desc).text(item.content);
			return convertView;
		}
	}

	/**
	 * One message row, with every field copied as a string from a "list" entry.
	 */
	private class Item {
		private String id;
		private String title;
		private String add_time;
		private String content;
		private String type;
		private String is_read;
	}

	/**
	 * REFRESH or LOAD_MORE while a gesture-driven load is running; -1 for loads started in code,
	 * which have no indicator to end.
	 */
	private int TAG = -1;

	/**
	 * 1-based page to request; onLoadMore raises it before loading and a failed load-more lowers
	 * it again.
	 */
	private int page = 1;
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;

	private void getUserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("show_loading", "");
		params.put("a", "getuserinfo");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					JSONObject obj = (JSONObject) json;

					Constant.userInfo.setNew_msg_num(obj.getString("new_msg_num"));
				} catch (Exception e) {
					AQUtility.debug(e);
				}

			}

			@Override
			public void OnFail(int status) {

			}
		});
	}

	private void getMsgList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgList");
		params.put("page", page + "");
		params.put("token", setting.getString("token", ""));
		// show_loading is sent only for refresh and load-more requests.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Log.e("更多的消息", json + "");
				int itemTotal = 0;
				try {
					// The indicator is ended before parsing, so it stops even if the JSON below
					// throws.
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
								// With notify-on-change off, clear and the later adds do not
								// redraw one by one; notifyDataSetChanged redraws once at the end.
								adapter.setNotifyOnChange(false);
								adapter.clear();
								is_refresh = false;
							}
							JSONObject jo = (JSONObject) json;
							// A missing or null count is treated as 0.
							int page_count = jo.isNull("page_count") ? 0 : jo.getInt("page_count");
							int pagesize = jo.isNull("pagesize") ? 0 : jo.getInt("pagesize");
							JSONArray arr = new JSONArray();
							// An empty "list" value leaves arr empty, which leads to the
							// empty-view branch.
							if (!TextUtils.isEmpty(jo.getString("list"))) {
								arr = jo.getJSONArray("list");
							}
							if ((itemTotal = arr.length()) != 0) {
								// Load-more stops once this page reaches the last one. Example:
								// pagesize 10 and page_count 3, page 3 with 4 items gives 30 >=
								// 24, so it stops; page 2 with 10 items gives 20 >= 30, so it
								// continues. With pagesize 0 the left side is 0 and never reaches
								// itemTotal, so it keeps loading.
								if (page * pagesize >= (page_count - 1) * pagesize + itemTotal) {
									list.setAutoLoadMore(false);
									list.setCanLoadMore(false);
								} else {
									list.setCanLoadMore(true);
									list.setAutoLoadMore(true);
									list.setOnLoadListener(XiaoXiActivity.this);
								}
								for (int i = 0; i < itemTotal; i++) {
									JSONObject obj = arr.getJSONObject(i);
									Item item = new Item();
									item.add_time = obj.getString("addtime");
									item.content = obj.getString("content");
									item.id = obj.getString("id");
									item.is_read = obj.getString("is_read");
									item.title = obj.getString("title");
									item.type = obj.getString("type");
									// An entry of another type is not shown. It sets the empty
									// view's text and turns load-more back on, overriding the
									// choice made above.
									if (type.equals(item.type)) {
										adapter.add(item);
									} else {
										list.setEmptyView(empty);
										String empty_data = getResources().getString(R.string.empty_data);
										empty.setText(Util.getString(empty_data, getResources().getColor(
												R.color.rb_text_p_color), empty_data.indexOf("\n"), empty_data.length()));
										list.setCanLoadMore(true);
										list.setAutoLoadMore(true);
										list.setOnLoadListener(XiaoXiActivity.this);
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								// No entries: the empty view shows empty_data, colored from its
								// first newline to the end.
								list.setEmptyView(empty);
								String empty_data = getResources().getString(R.string.empty_data);
								empty.setText(Util.getString(empty_data, getResources().getColor(
										R.color.rb_text_p_color), empty_data.indexOf("\n"), empty_data.length()));
							}
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
				// On failure the indicator ends (a failed load-more leaves the page where it was)
				// and the net_disabled view becomes the empty view. Tapping it reloads from page 1
				// and clears the list first.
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
					public void onClick(View arg0) {
						is_refresh = true;
						page = 1;
						TAG = -1;
						getMsgList();
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1, replaces the rows and updates the message count.
		is_refresh = true;
		TAG = REFRESH;
		page = 1;
		getMsgList();
		getUserinfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from onItemClick, and the detail screen returns the row position.
		// An unread row is marked read locally, then the count is fetched again.
		if (data != null) {
			if (requestCode == 1) {
				int position = data.getIntExtra("position", -1);
				if ((position != -1) && (adapter.getItem(position).is_read.equals("0"))) {
					adapter.getItem(position).is_read = "1";
					adapter.notifyDataSetChanged();
					getUserinfo();
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page; rows are appended because is_refresh stays false.
		TAG = LOAD_MORE;
		page++;
		getMsgList();
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu, int index) {
		// Returning true tells the list the click was handled.
		createAlert(position, menu);
		return true;
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		// Confirming deletes the row's message; cancelling only closes the swipe menu.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delMsg(position);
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
	 * Sends the message id of the row at that position; a failed delete leaves the list unchanged.
	 */
	private void delMsg(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "delMsg");
		params.put("token", setting.getString("token", ""));
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(XiaoXiActivity.this, "删除成功！");
				// Reloads page 1 in place of the list, without a refresh or load-more gesture.
				is_refresh = true;
				page = 1;
				TAG = -1;
				getMsgList();
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 skips the list header
		Item item = adapter.getItem(position - 1);
		// The adjusted position goes with the id, so onActivityResult can find the same adapter
		// item; request code 1 ties the result back to it.
		Intent i = new Intent();
		i.putExtra("id", item.id);
		i.putExtra("position", position - 1);
		i.setClass(this, MsgDetailsActivity.class);
		startActivityForResult(i, 1);
	}
}
