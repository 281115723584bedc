/*
 * Lists the user's check-data groups and lets the user add, open or delete one. getCureGroup posts
 * "getCureGroup" with the page and the token. On success, the response's "list" array replaces the
 * adapter contents and the screen switches between the list and the empty view. Pull-to-refresh
 * sets TAG to REFRESH so the response handler can end the refresh animation. The right button and
 * the empty view's button both open the add screen for a result, and coming back reloads from page
 * 1. A one-item swipe menu asks for confirmation, posts "deleteCureinfo" and reloads on success,
 * while tapping a row opens JianChaDetailActivity with that row's item_id.
 */
package com.tortaren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.JianChaShuJuTianJiaActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查数据
 */
public class JianChaGroupActivity extends BaseActivity implements
		MyRefreshAndSwipteListView.OnRefreshListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private MyAdapter adapter;
	private MyRefreshAndSwipteListView list;
	private MyProgressDialog mDialog;
	private SwipeMenuCreator creator;
	/**
	 * TAG holds REFRESH or LOAD_MORE while that kind of load is running, and -1 for a plain load.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	private boolean is_refresh;
	/**
	 * Sent as the "page" parameter; every reload path in this class sets it back to 1 first.
	 */
	private int page = 1;
	private int TAG = -1;
	private int shouye_width_height;
	private SimpleDateFormat format;
	private SimpleDateFormat format2;
	private View my_empty_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianchashuju_layout);
		mDialog = new MyProgressDialog(this);
		// Shown before the first request; the first response dismisses it, whether it succeeds or
		// fails.
		mDialog.show();
		aQuery.id(R.id.title).text("检测数据");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back)
				.clicked(this);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		my_empty_root = findViewById(R.id.empty_root_view);
		my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
		aQuery.id(R.id.emptytext).text("添加检测数据");
		adapter = new MyAdapter(JianChaGroupActivity.this);
		list.setAdapter(adapter);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		// The same pixel size is used as the width of the swipe delete button.
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						JianChaGroupActivity.this);
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.btn_color)));

				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setWidth(shouye_width_height);
				menu.addMenuItem(deleteItem);
			}
		};
		format = new SimpleDateFormat("MM.dd");
		format2 = new SimpleDateFormat("yyyy-MM-dd");
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		getCureGroup();
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
		}
	}

	private void getCureGroup() {
		// 获取检测数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getCureGroup");
		params.put("page", page + "");
		params.put("token", setting.getString("token", ""));
		// Only refresh and load-more requests carry "show_loading". The initial load and the
		// reloads after adding or deleting, where TAG is -1, leave it out.
		if (TAG == REFRESH || TAG == LOAD_MORE) {
			params.put("show_loading", "");
		}
		Log.e("token", token + "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Log.e("检查项目", json + "");
						try {
							if (json instanceof JSONObject) {
								// The refresh animation is ended only for a refresh load, and
								// OnFail does the same, so the animation stops either way.
								if (TAG == REFRESH) {
									list.onRefreshComplete();
								}
								// The adapter is cleared on every successful response, so each
								// load replaces the whole list.
								adapter.clear();
								JSONArray arr = ((JSONObject) json)
										.getJSONArray("list");
								// An empty array hides the list and shows the empty view, whose
								// "tianjia" button also opens the add screen.
								if (arr.length() == 0) {
									list.setVisibility(View.GONE);
									my_empty_root.setVisibility(View.VISIBLE);
								} else {
									list.setVisibility(View.VISIBLE);
									my_empty_root.setVisibility(View.GONE);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Item item = new Item();
										// getString throws when an entry lacks a key. The catch
										// then stops the loop and keeps the rows added so far.
										item.item_id = obj.getString("item_id");
										item.item_name = obj
												.getString("item_name");
										adapter.add(item);
									}
								}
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
						if (TAG == REFRESH) {
							list.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			is_refresh = false;
		}
		// Back from the add screen, which sends no data: the list reloads from page 1 with the new
		// records.
		page = 1;
		TAG = -1;
		getCureGroup();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both add buttons start the same screen with request code 1, and onActivityResult reloads
		// the list regardless of the code or result.
		case R.id.right:
			intent.setClass(this, JianChaShuJuTianJiaActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tianjia:
			intent.setClass(this, JianChaShuJuTianJiaActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.jianchashuju_list_item, null);
			}

			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.title).text(item.item_name);
			aq.id(R.id.desc).text("");
			return convertView;
		}
	}

	private class Item {
		private String item_id;
		private String item_name;
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming leaves the swipe menu as it is; after a successful delete, the list
				// reload rebuilds the rows.
				deleteCureinfo(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling closes the swipe menu, which onMenuItemClick left open.
				menu.smoothCloseMenu();
			}
		});
		builder.create().show();
	}

	private void deleteCureinfo(int position) {
		// 删除检查数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteCureinfo");
		params.put("token", setting.getString("token", ""));
		// The row's item_id is sent under the key "g_time".
		params.put("g_time", adapter.getItem(position).item_id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(JianChaGroupActivity.this, "删除成功！");
						Log.e("删除", "" + json);
						is_refresh = false;
						// After a delete, the list reloads from page 1 with TAG -1, so no refresh
						// animation is ended and no loading flag is sent.
						page = 1;
						TAG = -1;
						getCureGroup();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is reduced by one before the adapter lookup, so a click at list
		// position 3 opens adapter item 2.
		Item item = adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.putExtra("item_id", item.item_id);
		intent.setClass(this, JianChaDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		TAG = REFRESH;
		page = 1;
		getCureGroup();
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu, int index) {
		createAlert(position, menu);
		// Returning true keeps the swipe menu open while the confirmation dialog is up.
		return true;
	}
}
