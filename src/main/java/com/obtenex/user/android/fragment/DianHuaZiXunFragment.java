/*
 * Shows the signed-in user's order records in a list and opens their rating or detail screens.
 * onCreateView inflates the list and must run before onViewCreated, which builds the AQuery
 * helper, adapter and progress dialog and then starts myOrderMlogs. The request's callback
 * rebuilds the adapter from the JSON "list" array, and MyAdapter binds each Item to a row.
 * Returning from the rating screen with request code 1 and non-null data reloads the list.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

public class DianHuaZiXunFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	private ListView listview;
	private SharedPreferences setting;
	private MyAdapter adapter;
	private AQuery aQuery;
	private MyProgressDialog mDialog;
	/**
	 * myOrderMlogs adds the "show_loading" parameter only when this equals 0.
	 */
	private int TAG=-1;
	private View yisheng_empty;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static field keeps the most recently created view's fragment, so getInstance returns
		// null until the first onCreateView has run.
		instance=this;
		// The "token" value in these preferences is sent with every order request; when it is
		// absent an empty string is sent.
		setting=getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		View view=inflater.inflate(R.layout.custom_list_layout, container, false);
		listview=(ListView)view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		return view;
	}
	private static DianHuaZiXunFragment instance;
	public static DianHuaZiXunFragment getInstance(){
		return instance;
	} 
	
	/**
	 * Requests page 1 only. The callback needs adapter and listview, so this must not run before
	 * onViewCreated has set them up.
	 */
	private void myOrderMlogs(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myOrderMlogs");
		params.put("m", "Membermsg");
		params.put("page", "1");
		params.put("token", setting.getString("token", ""));
		if(TAG==0){
			params.put("show_loading", "");
		}
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// Both callbacks dismiss the dialog shown in onViewCreated, so a failed
						// request does not leave it spinning.
						if (null != mDialog && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if(json instanceof JSONObject){
							try {
								// Clearing first makes a reload after rating replace the rows
								// instead of appending duplicates.
								adapter.clear();
								JSONArray arr=((JSONObject) json).getJSONArray("list");
								for(int i=0;i<arr.length();i++){
									JSONObject obj = arr.getJSONObject(i);
									Item item=new Item();
									// getString throws on a missing key, which ends the loop; rows
									// already added stay in the adapter and the exception is only
									// logged.
									item.id = obj.getString("id");
									item.dt_pic = obj.getString("dt_pic");
									item.type = obj.getString("type");
									item.dt_name =obj.getString("dt_name");
									item.company = obj.getString("company");
									item.job_pos = obj.getString("job_pos");
									item.status_name = obj.getString("status_name");
									item.status = obj.getString("status");
									item.addtime = obj.getString("addtime");
									item.has_cmt = obj.getString("has_cmt");
									item.can_cmt = obj.getString("can_cmt");
									adapter.add(item);
								}
								// The empty placeholder is attached only when the response held no
								// rows.
								if(adapter.getCount() == 0){
									listview.setEmptyView(yisheng_empty);
								}
							} catch (Exception e) {
								AQUtility.debug(e);
							}
						}
					}

					@Override
					public void OnFail(int status) {
						if (null != mDialog && mDialog.isShowing()) {
							mDialog.dismiss();
						}

					}

				});
	
	}
	
	/**
	 * Holds all fields as the raw strings from the response, including the "1"/"0" flags has_cmt
	 * and can_cmt.
	 */
	private class Item{
		private String id, dt_pic, type, dt_name,
		company, job_pos, status_name,status, addtime,
		has_cmt,can_cmt;
	}
	
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.listview_item_mydingdan, null);
			}
			// recycle rebinds the shared AQuery to this row so the id(...) lookups below search
			// only the row's views.
			final AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			// A row with no picture URL gets the default drawable, which also replaces any image
			// left in a recycled row.
			if (!TextUtils.isEmpty(item.dt_pic)) {
				aq.id(R.id.head).image(item.dt_pic, true,
						true, 0, 0, null, -1);
			} else {
				aq.id(R.id.head).image(R.drawable.huanzhedefault);
			}
			aq.id(R.id.listview_item_titleTv).text(item.dt_name);
			aq.id(R.id.listview_item_jobTv).text(item.job_pos);
			aq.id(R.id.listview_item_descTv).text(item.status_name);
			aq.id(R.id.listview_item_yiyuanTv).text(item.company);
			aq.id(R.id.listview_item_timeTv).text(item.addtime);
			// Only "1" (rated) and "0" (not rated) change the background; any other value keeps
			// whatever a recycled row showed before.
			if(item.has_cmt.equalsIgnoreCase("1")){
			aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.yipingjia);
			}else if(item.has_cmt.equalsIgnoreCase("0")){
			aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.nopingjia);
			}
			aq.id(R.id.listview_item_pinjiaTv).clicked(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),PingjiaActivity.class);
					i.putExtra("mlog_id", item.id);
					i.putExtra("typename", "ORDER");
					// Request code 1 is what onActivityResult checks to reload the list after a
					// rating.
					startActivityForResult(i, 1);
				}
			});
			
			return convertView;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery=new AQuery(view);
		yisheng_empty=view.findViewById(R.id.empty_root_view);
		adapter=new MyAdapter(getActivity());
		listview.setAdapter(adapter);
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		myOrderMlogs() ;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&data!=null){
		// Reloading through myOrderMlogs refreshes has_cmt, so the row's rated background updates.
		myOrderMlogs();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tianjia:
			startActivity(new Intent(getActivity(),CaptureActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Intent intent=new Intent();
			intent.setClass(getActivity(), FilterYishengActivity.class);
			startActivity(intent);
			break;
		}
		// Returning true consumes every touch event, not only ACTION_DOWN.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike DistrictFragment, this list has no header offset, so the position indexes the
		// adapter directly.
		Item item=adapter.getItem(position);
		Intent intent=new Intent();
		intent.setClass(getActivity(), PingJiaDetailsActivity.class);
		intent.putExtra("id", item.id);
		intent.putExtra("type", "getOrderInfo");
		startActivity(intent);
		
	}
}
