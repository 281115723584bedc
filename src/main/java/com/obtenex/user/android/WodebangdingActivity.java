/*
 * Lists the user's bound contacts in a swipe list, with a header that shows how many there are,
 * and lets the user add, edit or delete them. getLinkmans loads the whole list in one request,
 * rebuilds the adapter and records the count in length, which caps additions at three. Adding and
 * editing both open LianxirenActivity with request code 1, and a returned result triggers a
 * reload. Swiping a row reveals a delete item; confirming in the dialog calls deleteLinkman, which
 * reloads the list on success.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的绑定联系人 */
public class WodebangdingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	private SwipeMenuCreator creator;
	/**
	 * Pixel width of the swipe delete item, read once from the dimension resources.
	 */
	private int shouye_width_height;
	private MyAdapter adapter;
	private MyRefreshAndSwipteListView list;
	private TextView tips;
	/**
	 * Contact count from the last successful load; it is compared with 3 before the add screen
	 * opens.
	 */
	private int length = 0;
	/**
	 * View shown when the list loads with no contacts; its add button opens the editor.
	 */
	private View my_empty_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodebangding_layout);

		aQuery.id(R.id.title).text("绑定联系人");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back)
				.clicked(this);
		list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
		// Pull-to-refresh is off; the list reloads only on first focus, on returned results and
		// after deletes.
		list.setCanRefresh(false);
		my_empty_root = findViewById(R.id.empty_root_view);
		my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
		adapter = new MyAdapter(this);

		View header = getLayoutInflater().inflate(
				R.layout.lianxiren_header_layout, null);
		// The header is added here, before any setAdapter call, which older ListView versions
		// require; setAdapter happens in getLinkmans.
		list.addHeaderView(header);
		list.setOnItemClickListener(this);

		tips = (TextView) header.findViewById(R.id.tips);
		shouye_width_height = getResources().getDimensionPixelSize(
				R.dimen.shouye_width_height);
		// step 1. create a MenuCreator
		creator = new SwipeMenuCreator() {

			// Each row's menu gets a single delete item, so onMenuItemClick does not need to check
			// the menu index.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						WodebangdingActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.btn_color)));
				// set item icon and width
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setWidth(shouye_width_height);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads only on the first focus gain, using the is_first flag inherited from BaseActivity.
		if (hasFocus && is_first) {
			is_first = false;
			getLinkmans();
		}
	}

	/**
	 * 联系人列表
	 * */
	private void getLinkmans() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "getLinkmans");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json2) {
						try {
							if (json2 instanceof JSONObject) {
								// Clearing before adding makes every load replace the list rather
								// than append to it.
								adapter.clear();
								JSONObject json = (JSONObject) json2;
								// getJSONArray throws if list is absent or not an array; the catch
								// only logs it, leaving the adapter already cleared.
								JSONArray arr = json.getJSONArray("list");
								length = arr.length();
								tips.setText(Html
										.fromHtml("您绑定了<font color=\"#29AAEC\">"
												+ arr.length()
												+ "</font>位联系人"));
								for (int i = 0; i < arr.length(); i++) {
									JSONObject json3 = arr.getJSONObject(i);
									Item item = new Item();
									item.id = json3.getString("id");
									item.name = json3.getString("name");
									item.relation = json3.getString("relation");
									item.sex = json3.getString("sex");
									item.tel = json3.getString("tel");
									adapter.add(item);
								}
								// ListView shows this empty view only while the adapter has no
								// rows.
								if (adapter.getCount() == 0) {
									list.setEmptyView(my_empty_root);
								}
								// Setting the adapter again after refilling makes the list redraw
								// with the new rows under the header.
								list.setAdapter(adapter);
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
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.right:
			// With 3 or more contacts only a toast is shown; for example, length 3 blocks the add
			// and length 2 opens the editor.
			if (length >= 3) {
				Util.ShowToast(this, "您最多可以绑定3位联系人!");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LianxirenActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.tianjia:
			// The empty-view button skips the cap check; that view shows only when no contacts are
			// loaded.
			Intent intent = new Intent();
			intent.setClass(this, LianxirenActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the editor returned a data Intent; a result with no Intent, such as a
		// plain back press, leaves the list unchanged.
		if (data != null && 1 == requestCode) {
			// 更新联系人列表
			getLinkmans();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position is offset by two from the adapter index; the header added in onCreate accounts
		// for one of them.
		Item item = adapter.getItem(position - 2);
		Intent intent = new Intent();
		// Marks the request as an update and passes the contact's current values and id to the
		// editor.
		intent.putExtra("update", true);
		intent.putExtra("name", item.name);
		intent.putExtra("relation", item.relation);
		intent.putExtra("sex", item.sex);
		intent.putExtra("tel", item.tel);
		intent.putExtra("id", item.id);
		intent.setClass(this, LianxirenActivity.class);
		startActivityForResult(intent, 1);
	}

	private void createAlert(final int position, final SwipeMenuLayout menu) {
		// The dialog is themed with the loading_dialog style through a ContextThemeWrapper.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteLinkman(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only slides the swiped row closed; nothing is deleted.
				menu.smoothCloseMenu();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 删除联系人
	 */
	private void deleteLinkman(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteLinkman");
		params.put("token", token);
		// The menu position is used directly as the adapter index to look up the id to delete.
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json2) {
						Util.ShowToast(WodebangdingActivity.this, "删除成功！");
						// Reloads the full list so that the header count and length reflect the
						// deletion.
						getLinkmans();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	private class Item {
		/**
		 * Holds one contact's fields, each copied as a string from a list entry.
		 */
		private String id, name, relation, sex, tel;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.lianxiren_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.name).text(item.name);
			aq.id(R.id.relation).text(item.relation);
			aq.id(R.id.sex).text(item.sex);
			aq.id(R.id.mobile).text(item.tel);
			return convertView;
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenuLayout menu,
			int index) {
		// Returning true leaves the swiped menu open while the dialog is up; the cancel button
		// closes it.
		createAlert(position, menu);
		return true;
	}
}
