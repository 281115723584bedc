/*
 * Fetches the current user's patient list once on creation and shows each patient's head image,
 * name, sex, age and booking count. Tapping a row opens MessageActivity for that patient with
 * request code 1. When that screen returns a position, onActivityResult redraws the existing rows
 * from the adapter's current items without fetching again.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言——患者列表
 */
@SuppressWarnings("deprecation")
public class ConsultDoctorListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Opened from the "setting" preferences file in initViews; supplies the token for the list
	 * request.
	 */
	private SharedPreferences setting;
	private MyAdapter adapter;
	private ListView list;
	private String req_for_add_num = "0";
	private int[] res = { R.drawable.yisheng_03, R.drawable.yisheng_03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list_layout);
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.title).text("患者列表");
		aQuery.id(R.id.left).visible().clicked(this);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		list = (ListView) findViewById(android.R.id.list);
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		myPatients();

	}

	/**
	 * get patients list
	 */
	private void myPatients() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myPatients");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								// Every element needs all six keys. A missing key throws and ends
								// the loop, but items already added stay, since ArrayAdapter.add
								// notifies the list by default.
								JSONArray list = obj.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject jo = list.getJSONObject(i);
									Item item = new Item();
									item.age = jo.getString("age");
									item.id = jo.getString("id");
									item.pic = jo.getString("pic");
									item.preorder_num = jo
											.getString("preorder_num");
									item.sex = jo.getString("sex");
									item.truename = jo.getString("truename");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();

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

	/**
	 * Holds one patient's fields exactly as strings from the reply.
	 */
	private class Item {

		private String pic;
		private String id;
		private String truename;
		private String preorder_num;
		private String sex;
		private String age;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 患者消息直接跳转咨询详情界面
		Item item = adapter.getItem(position);
		// Passes the patient's id as member_id and the row index as position; request code 1 is
		// matched in onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("member_id", item.id);
		intent.putExtra("position", position);
		intent.setClass(this, MessageActivity.class);
		startActivityForResult(intent, 1);
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is reused only when it has no tag; otherwise a fresh one is inflated, and the
			// AQuery instance is rebound to it.
			if (convertView == null || convertView.getTag() != null) {
				convertView = getLayoutInflater().inflate(
						R.layout.huanzhe_list_item, null);
			}
			Item item = getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			if (TextUtils.isEmpty(item.pic)) {
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			} else {
				aq.id(R.id.head).image(item.pic, true, true);
			}
			aq.id(R.id.title).text(
					item.truename + " " + item.sex + " " + item.age);
			// Shows the booking count inside fixed text, e.g. "[已预约3次]" for a count of 3.
			aq.id(R.id.desc).text("[已预约" + item.preorder_num + "次]");
			return convertView;
		}
	}

	/*
	 * 回复操作后更新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored; a position other than -1 only redraws the current
		// rows.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1:
			int num = data.getIntExtra("position", -1);
			if (num != -1) {
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}
}
