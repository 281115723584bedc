/*
 * Shows the user's paged message list with pull-to-refresh, load-more and swipe-to-delete, and
 * keeps the unread badge in step with the server. getMsgList fetches page number page with the
 * saved token. Its callback ends whichever indicator TAG names, clears the adapter when is_refresh
 * is set, switches load-more on or off and appends the rows. Refresh, the empty view, the retry
 * view and a successful delete all go back to page 1 with is_refresh set; load-more advances page,
 * and a failed load-more steps it back. Returning from an opened message marks an unread row read
 * locally and reloads the badge count through getUserinfo.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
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
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.RequestMethodUtils;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyRefreshAndSwipteListView.OnRefreshListener, MyRefreshAndSwipteListView.OnLoadMoreListener, SwipeMenuListView.OnMenuItemClickListener {

	/**
	 * Values of TAG: REFRESH ends the pull-to-refresh indicator, LOAD_MORE ends the load-more
	 * footer, and -1, used for retries and reloads, ends neither.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	/**
	 * 1-based page number sent to the server; it is incremented before a load-more request and
	 * decremented if that request fails.
	 */
	private int page = 1; // 页标
	/**
	 * When true, the next successful reply clears the adapter before adding rows, so a page-1
	 * reload replaces the list instead of appending to it; the flag is cleared once used.
	 */
	private boolean is_refresh = false; // 是否需要刷新

	private View net_disabled;
	private TextView empty;
	private SharedPreferences setting;
	private int TAG = -1; // 区别下拉刷新还是上拉加载更多
	public TextView index;
	private SwipeMenuCreator creator;
	private int shouye_width_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Unread-count badge, updated only by getUserinfo.
		index = aQuery.id(R.id.index).getTextView();
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.title).text("留言");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.setting_back).clicked(this);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		net_disabled = aQuery.id(R.id.net_disabled).getView();
		empty = aQuery.id(R.id.empty).getTextView();
		empty.setOnClickListener(this);
		list.setFooterDividerEnabled(true);

		shouye_width_height = getResources().getDimensionPixelSize(R.dimen.shouye_width_height);

		// Each row gets one swipe menu item, a delete icon on the btn_color background, whose
		// clicks arrive at onMenuItemClick.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(MessageActivity.this);
				item.setBackground(new ColorDrawable(getResources().getColor(R.color.btn_color)));// 设置菜单的背景颜色
				item.setIcon(R.drawable.ic_delete);// 设置菜单背景图标
				item.setWidth(shouye_width_height);// 设置菜单宽度
				menu.addMenuItem(item);
			}
		};
		// set creator
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		adapter = new MyAdapter(MessageActivity.this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		// The first page loads as soon as the views are set up; TAG is still -1, so no indicator
		// is ended.
		getMsgList();
	}

	private TextView getIndex() {
		return index;
	}

	/**
	 * Refreshes only new_msg_num on the existing Constant.userInfo and updates the badge, using
	 * the token stored by getMsgList; getString throws on a missing key, and the exception is only
	 * logged.
	 */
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
					if (TextUtils.isEmpty(Constant.userInfo.getNew_msg_num())) {
						getIndex().setVisibility(View.GONE);
					} else {
						if (!Constant.userInfo.getNew_msg_num().equals("0")) {
							getIndex().setVisibility(View.VISIBLE);
							getIndex().setText(Constant.userInfo.getNew_msg_num() + "");
						} else {
							getIndex().setVisibility(View.GONE);
						}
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

	private void getMsgList() {
		// The token is re-read on every load and kept in the token field for getUserinfo and later
		// requests.
		token = setting.getString("token", "");
		RequestMethodUtils.getMsgList(page + "", token, null, new RequestMethodUtils.CallBack() {

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					if (TAG == REFRESH) {
						list.onRefreshComplete();
					} else if (TAG == LOAD_MORE) {
						list.onLoadMoreComplete();
					}
					if (obj != null) {
						net_disabled.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						if (obj instanceof JSONObject) {
							if (is_refresh) {
								// Notification is turned off so clear() does not redraw an empty
								// list; notifyDataSetChanged after the loop redraws once and turns
								// notification back on.
								adapter.setNotifyOnChange(false);
								adapter.clear();
								is_refresh = false;
							}

							int page_count = 0;
							if (!obj.isNull("page_count")) {
								page_count = obj.getInt("page_count");
							}

							int pagesize = 0;
							if (!obj.isNull("pagesize")) {
								pagesize = obj.getInt("pagesize");
							}

							JSONArray arr = new JSONArray();
							// An empty list value leaves arr empty, while a missing list key
							// throws and the whole reply is dropped in the catch.
							if (!TextUtils.isEmpty(obj.getString("list"))) {
								arr = obj.getJSONArray("list");
							}
							int length = arr.length();
							if (length == 0) {
								list.setEmptyView(empty);
								String empty_data = getResources().getString(R.string.empty_data);
								// The empty text is coloured from its first line break to its end
								// by Util.getString.
								empty.setText(Util.getString(empty_data, getResources().getColor(R.color.rb_text_p_color), empty_data.indexOf("\n"), empty_data.length()));
							}
							// 如果当前页的数据以及篇数>=数据总条数，不加载更多
							if (page * pagesize >= ((page_count - 1) * pagesize + length)) {
								// Example with pagesize 10 and page_count 3: page 1 with 10 rows
								// gives 10 >= 30, false, so load-more stays on; page 3 with 4 rows
								// gives 30 >= 24, true, so auto and manual load-more are both
								// switched off.
								list.setAutoLoadMore(false);
								list.setCanLoadMore(false);
							} else {
								list.setCanLoadMore(true);
								list.setAutoLoadMore(true);
								list.setOnLoadListener(MessageActivity.this);
							}
							// Each field is read with getString, so one missing key ends the loop,
							// and the rows added so far are not redrawn through
							// notifyDataSetChanged.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject ob = arr.getJSONObject(i);
								Item item = new Item();
								item.add_time = ob.getString("addtime");
								item.content = ob.getString("content");
								item.id = ob.getString("id");
								item.is_read = ob.getString("is_read");
								item.title = ob.getString("title");
								item.type = ob.getString("type");
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			@Override
			public void onFailure() {
				// The indicator ends, and a failed load-more leaves the page where it was.
				if (TAG == REFRESH) {
					list.onRefreshComplete();
					is_refresh = false;
				} else if (TAG == LOAD_MORE) {
					list.onLoadMoreComplete();
					page--;
				}
				list.setEmptyView(net_disabled);
				// The retry view reloads page 1 with is_refresh set and TAG -1, so no indicator is
				// touched.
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
	public void onClick(View v) {
		// Tapping the empty view reloads from page 1 and also refreshes the badge count.
		if (v.getId() == R.id.empty) {
			is_refresh = true;
			TAG = -1;
			page = 1;
			getMsgList();
			getUserinfo();
		} else if (v.getId() == R.id.right) {
			startActivity(new Intent(this, TixingShezhiActivity.class));
		} else if (v.getId() == R.id.left) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		TAG = REFRESH;
		page = 1;
		getMsgList();
		getUserinfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 由于listview与headerview共用一套数据的缘故，所以列表实际位置=adapter当前位置+headerview个数
		Item item = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.putExtra("id", item.id);
		// The adapter position travels to the detail screen and comes back in onActivityResult,
		// where it picks the row to mark read.
		intent.putExtra("position", position - 1);
		intent.setClass(MessageActivity.this, LiuYanMsgDetailsActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries data for request code 1 with a position other than -1 counts;
		// a row that is already read triggers no redraw and no badge request.
		if (data != null) {
			if (requestCode == 1) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					if (adapter.getItem(position).is_read.equals("0")) {
						adapter.getItem(position).is_read = "1";
						adapter.notifyDataSetChanged();
						getUserinfo();
					}
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		TAG = LOAD_MORE;
		// The page advances before the request, and onFailure steps it back if the load fails.
		page += 1;
		getMsgList();
	}

	/**
	 * ArrayAdapter is given resource 0, so getView inflates xiaoxi_item_layout itself and reuses
	 * convertView when one is passed in.
	 */
	class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xiaoxi_item_layout, null);
			}
			// recycle points the shared AQuery at this row's view so the id() lookups below find
			// this row's children.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// The head icon follows type: SYS and ADDDOCTOR share one icon, while DRUG, MEASURE
			// and DLOG each have their own.
			if (item.type.equals("SYS") || item.type.equals("ADDDOCTOR")) {
				aq.id(R.id.head).image(R.drawable.xiaoxi_xitongxiaoxi);
			} else if (item.type.equals("DRUG")) {
				aq.id(R.id.head).image(R.drawable.xiaoxi_yongyaotixing);
			} else if (item.type.equals("MEASURE")) {
				aq.id(R.id.head).image(R.drawable.xiaoxi_celiangjilu);
			} else if (item.type.equals("DLOG")) {
				aq.id(R.id.head).image(R.drawable.xiaoxi_yizhujilu);
			}
			aq.id(R.id.title).text(item.title);
			aq.id(R.id.addtime).text(item.add_time);

			// Unread rows ("0") show the new_msg drawable to the right of the title; other rows
			// set no drawable, which also clears one left on a recycled row.
			if (item.is_read.equals("0")) {
				aq.id(R.id.title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_msg, 0);
			} else {
				aq.id(R.id.title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			aq.id(R.id.desc).text(item.content);
			return convertView;
		}
	}

	/**
	 * One message as parsed in getMsgList; add_time comes from the addtime key, and is_read is
	 * compared with "0" and set to "1" once the message is opened.
	 */
	private class Item {
		private String title;
		private String add_time;
		private String type;
		private String id;
		private String content;
		private String is_read;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu, int index) {
		// The confirmation dialog decides the outcome: Confirm deletes the row's message, and
		// Cancel closes the swipe menu.
		createAlert(position, menu);
		return true;
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delMsg(position);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				menu.smoothCloseMenu();
			}
		});

		builder.create().show();
	}

	/**
	 * Deletes by the id of the row at position; on success the list reloads from page 1 instead of
	 * removing the row locally, and OnFail does nothing.
	 */
	private void delMsg(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "delMsg");
		params.put("token", setting.getString("token", ""));
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(MessageActivity.this, "删除成功！");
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
}
