/*
 * Shows the details of one check record. It reads "item_id" from the launching intent and requests
 * "getCureinfos" with that id and the stored token through DataListener. It then fills a list in
 * which each row holds an item name and a grid of image thumbnails. Each entry of the response's
 * "list" array becomes an Item, and the entry's "pics" array becomes its imgStrs. Each row builds
 * its own GridAdapter from those strings, and tapping a thumbnail opens MyViewPagerDialog with the
 * tapped index and the row's full picture list.
 */
package com.tortaren.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.fragment.MyViewPagerDialog;
import com.tortaren.view.JianChaGridView;
import com.umeng.socialize.utils.Log;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JianChaDetailActivity extends BaseActivity implements View.OnClickListener {
	private MyProgressDialog mDialog;
	private String item_id;
	private MyAdapter adapter;
	private MyRefreshAndSwipteListView mylstview;
	private String[] pics = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiancha_details);
		initView();
	}

	private void initView() {
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("检查数据详情");
		adapter = new MyAdapter(this);
		mylstview = (MyRefreshAndSwipteListView) findViewById(R.id.jiancha_details_listview);
		mylstview.setAdapter(adapter);
		// When the intent carries no "item_id" extra, item_id stays null and is still passed into
		// the request below.
		if (getIntent() != null) {
			item_id = getIntent().getStringExtra("item_id");
		}
		// The request is made once, at creation; nothing in this screen reloads it.
		getCureinfos(item_id);
	}

	private void getCureinfos(String item_id) {
		// 获取检查详细数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getCureinfos");
		Log.e("时间戳", item_id);
		params.put("item_id", item_id);
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Log.e("检查项目详情", json + "");
						try {
							if (json instanceof JSONObject) {
								// Clearing first makes a repeated response replace the rows
								// instead of appending to them.
								adapter.clear();
								JSONArray arr = ((JSONObject) json)
										.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									if (obj != null) {
										Item item = new Item();
										item.item_name = obj.optString("item_name");
										// getJSONArray throws when an entry has no "pics" array.
										// The catch below then ends the loop, and the rows added
										// before that entry stay in the list.
										JSONArray jsArray = obj
												.getJSONArray("pics");
										List<String> imgStrs = new ArrayList<String>();
										if (jsArray.length() != 0) {
											for (int j = 0; j < jsArray
													.length(); j++) {
												// Concatenating with an empty string turns each
												// element, whatever its JSON type, into its text
												// form.
												imgStrs.add(jsArray.opt(j) + "");
											}
										} else {
											// An empty pics array is stored as null rather than as
											// an empty list, and getView checks for null before
											// filling the grid.
											imgStrs = null;
										}
										item.imgStrs = imgStrs;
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
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_item_jianchadetails, null);
			}
			// recycle rebinds the shared AQuery to this row's view, so the ids below resolve
			// inside the row.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			
			Log.e("项目名", item.item_name);
			aq.id(R.id.lstvwItem_jianchadetails_name).text(item.item_name);

			JianChaGridView photos = (JianChaGridView) aq.id(
					R.id.lstvwItem_jianchadetails_photos).getGridView();
			// A new GridAdapter is made on every getView call, so a recycled row view never shows
			// the previous row's thumbnails.
			GridAdapter gridAdapter = new GridAdapter(
					JianChaDetailActivity.this);
			photos.setAdapter(gridAdapter);
			gridAdapter.clear();
			// A null imgStrs leaves the grid with no cells, so the click listener below can only
			// fire for rows that have pictures.
			if (item.imgStrs != null) {
				for (int i = 0; i < item.imgStrs.size(); i++) {
					ItemString itemString = new ItemString();
					itemString.imgpic = item.imgStrs.get(i);
					gridAdapter.add(itemString);
				}
			}
			photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int positions, long id) {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					MyViewPagerDialog dialog = new MyViewPagerDialog();
					Bundle bundle = new Bundle();
					bundle.putInt("index", positions);
					// The cast holds because OnSuccess always builds imgStrs as an ArrayList
					// whenever it is non-null.
					bundle.putStringArrayList("pics", (ArrayList<String>) item.imgStrs);
					dialog.setArguments(bundle);
					dialog.show(ft, "dialog");
				}
			});
			return convertView;
		}
	}

	private class GridAdapter extends ArrayAdapter<ItemString> {

		public GridAdapter(Context context) {
			super(context, 0);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_published_grida, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			ItemString itemString = getItem(position);
			// A null or empty URL shows the launcher icon in place of a downloaded image.
			if (TextUtils.isEmpty(itemString.imgpic)) {
				aq.id(R.id.item_grida_image).image(R.drawable.ic_launcher);
			} else {
				aQuery.id(R.id.item_grida_image).image(itemString.imgpic, true, true);
			}
			return convertView;
		}
	}

	private class ItemString {
		private String imgpic;
	}

	private class Item {
		private String id;
		private String item_id;
		private String item_name;
		private String addtime;
		private List<String> imgStrs;
	}

}
