/*
 * Shows the user's message consultations with doctors. The list is fetched as page 1 when the view
 * is created and fetched again when the rating screen returns a result. Each row shows the
 * doctor's photo, name, post, hospital, status and time, plus a rating button that opens the
 * rating screen for that message. Tapping a row opens the message details. A static field keeps
 * the most recently created instance so other code can reach it through getInstance.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.activity.PingJiaDetailsActivity;
import com.obtenex.user.android.CaptureActivity;
import com.obtenex.user.android.FilterYishengActivity;
import com.obtenex.user.android.PingjiaActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言咨询
 */
public class LiuYanZiXunFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		android.widget.AdapterView.OnItemClickListener {

	private SharedPreferences setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set on each view creation, so getInstance returns null before the first view is created.
		instance=this;
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.custom_list_layout, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * Returns the instance that created a view most recently.
	 */
	public static LiuYanZiXunFragment getInstance(){
		return instance;
	}

	/**
	 * 访问接口getMsgList，获取留言咨询列表
	 */
	private void getMsgList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgList");
		params.put("m", "Membermsg");
		// Only the first page is requested, and a refresh replaces the whole list.
		params.put("page", "1");
		// The token is read from the "setting" preferences on each call. If it is missing, an
		// empty string is sent.
		params.put("token", setting.getString("token", ""));
		if (TAG == 0) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("留言咨询json", json + "");
				if (json instanceof JSONObject) {
					try {
						// Clearing before refilling lets a reload replace the rows, so items are
						// not added twice.
						adapter.clear();
						JSONArray arr = ((JSONObject) json).getJSONArray("list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							Item item = new Item();
							item.id = obj.getString("id");
							item.dt_pic = obj.getString("dt_pic");
							item.type = obj.getString("type");
							item.dt_name = obj.getString("dt_name");
							item.company = obj.getString("company");
							item.job_pos = obj.getString("job_pos");
							item.status_name = obj.getString("status_name");
							item.status = obj.getString("status");
							item.addtime = obj.getString("addtime");
							item.has_cmt = obj.getString("has_cmt");
							item.can_cmt = obj.getString("can_cmt");
							adapter.add(item);
						}
						// The empty view is shown only when the reply holds no items.
						if (adapter.getCount() == 0) {
							listView.setEmptyView(yisheng_empty);
						}
					} catch (Exception e) {
						AQUtility.debug(e);
					}
				}
			}

			// On failure the rows already shown are kept; only the dialog is closed.
			public void OnFail(int errorCode) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	private View yisheng_empty;
	private ListView listView;
	private MyAdapter adapter;
	private int TAG = -1;
	private MyProgressDialog mDialog;
	private AQuery aQuery;
	private static LiuYanZiXunFragment instance;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		yisheng_empty = view.findViewById(R.id.empty_root_view);
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		getMsgList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the rating button uses, and a null data intent causes no
		// reload.
		if (requestCode == 1 && data != null) {
			getMsgList();
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tianjia) {
			startActivity(new Intent(getActivity(), CaptureActivity.class));
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			Intent intent = new Intent();
			intent.setClass(getActivity(), FilterYishengActivity.class);
			startActivity(intent);

			break;
		}
		// Returning true consumes every touch, so the view never handles its own clicks. Only
		// ACTION_DOWN opens the doctor filter screen.
		return true;
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_mydingdan, null);
			}
			final AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);

			// An empty photo URL falls back to the default picture.
			if (!TextUtils.isEmpty(item.dt_pic)) {
				aq.id(R.id.head).image(item.dt_pic, true, true, 0, 0, null, AQuery.FADE_IN);
			} else {
				aq.id(R.id.head).image(R.drawable.huanzhedefault);
			}

			aq.id(R.id.listview_item_titleTv).text(item.dt_name);
			aq.id(R.id.listview_item_jobTv).text(item.job_pos);
			aq.id(R.id.listview_item_descTv).text(item.status_name);
			aq.id(R.id.listview_item_yiyuanTv).text(item.company);
			aq.id(R.id.listview_item_timeTv).text(item.addtime);
			
			// Only "1" and "0" set the background, so any other has_cmt value keeps whatever
			// background the recycled view already had.
			if (item.has_cmt.equalsIgnoreCase("1")) {
				aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.yipingjia);
			} else if (item.has_cmt.equalsIgnoreCase("0")) {
				aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.nopingjia);
			}
			aq.id(R.id.listview_item_pinjiaTv).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 点击了评价按钮
					Intent i = new Intent(getActivity(), PingjiaActivity.class);

					// 传送mlog_id
					i.putExtra("mlog_id", item.id);
					// 传送typename
					i.putExtra("typename", "MSG");
					// Started with code 1 so that onActivityResult reloads the list once the
					// rating screen returns data.
					startActivityForResult(i, 1);
				}
			});
			return convertView;
		}
	}

	private class Item {
		private String id, type, dt_pic, dt_name, status_name, addtime, job_pos, status, has_cmt, can_cmt, company;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), PingJiaDetailsActivity.class);
		intent.putExtra("id", item.id);
		// The type value tells the details screen which kind of record to load for this id.
		intent.putExtra("type", "getMsgInfo");
		startActivity(intent);
	}

}
