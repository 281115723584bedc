/*
 * Shows a list of records fetched with the "myAddnum" request (page 1, using the stored token). It
 * refills the ListView through MyAdapter from the response's "list" array. Tapping a row opens
 * PingJiaDetailsActivity for that id. A button inside each row opens PingjiaActivity for result,
 * and a non-null result with request code 1 reloads the list. The progress dialog is shown before
 * each load and dismissed on success or failure.
 */
package com.obtenex.user.android.fragment;

import android.annotation.SuppressLint;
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

public class YiYuanJiaoHaoFragment extends BaseFragment implements View.OnTouchListener	,View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Set in onCreateView and returned by getInstance, so it refers to the most recently created
	 * view of this fragment.
	 */
	private static YiYuanJiaoHaoFragment instance;
	private ListView listview;
	private View yisheng_empty;
	private MyProgressDialog mDialog;
	/**
	 * This field is declared here, so this class uses its own AQuery, built from the root view in
	 * onViewCreated, rather than any inherited one.
	 */
	private AQuery aQuery;
	private MyAdapter adapter;
	/**
	 * show_loading is added to the request only when this is 0; it starts at -1 and is not
	 * reassigned in this class.
	 */
	private int TAG = -1;
	private SharedPreferences setting;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance=this;
		// The token sent with myAddnum comes from the "setting" preferences and defaults to an
		// empty string when absent.
		setting=getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.custom_list_layout, container, false);
		listview=(ListView)view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		return view;
	}

	public static YiYuanJiaoHaoFragment getInstance() {
		return instance;
	}
	
	
	private void myAddnum(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "myAddnum");
		params.put("m", "Membermsg");
		params.put("page", "1");
		params.put("token", setting.getString("token", ""));
		if(TAG == 0) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
					
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					if (json instanceof JSONObject) {
						try {
							Log.e("JSONArray", json+"");
							// Clearing first makes each reload replace the rows instead of
							// appending. Any missing key makes getString throw, which the catch
							// below absorbs, keeping only the rows already added.
							adapter.clear();
							JSONArray array = ((JSONObject) json).getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Item item = new Item();
								item.id = object.getString("id");
								item.dt_pic = object.getString("dt_pic");
								item.type = object.getString("type");
    							item.dt_name = object.getString("dt_name");
    							item.company = object.getString("company");
    							item.job_pos = object.getString("job_pos");
    							item.status_name = object.getString("status_name");
    							item.status = object.getString("status");
    							item.addtime = object.getString("addtime");
    							item.has_cmt = object.getString("has_cmt");
    							item.can_cmt = object.getString("can_cmt");
								adapter.add(item);
							}
							// The empty view is attached only when the parsed list has no rows.
							if(adapter.getCount() ==0){
								yisheng_empty.setVisibility(View.VISIBLE);
								listview.setEmptyView(yisheng_empty);
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}
				
			}
			
			@Override
			public void OnFail(int status) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter, the progress dialog and aQuery must all exist before myAddnum runs, because
		// its callback and getView use them.
		aQuery = new AQuery(view);
		yisheng_empty=view.findViewById(R.id.empty_root_view);
		adapter=new MyAdapter(getActivity());
		listview.setAdapter(adapter);
		mDialog=new MyProgressDialog(getActivity());
		mDialog.show();
		myAddnum();
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches startActivityForResult in the row button; a result without data
		// does not trigger a reload.
		if(requestCode==1&&data!=null){
			mDialog.show();
			myAddnum();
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
		// Opens the filter screen on a press. Returning true consumes every event passed to this
		// listener.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			Intent intent=new Intent();
			intent.setClass(getActivity(), FilterYishengActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item=adapter.getItem(position);
		Intent intent=new Intent();
		intent.setClass(getActivity(), PingJiaDetailsActivity.class);
		intent.putExtra("id", item.id);
    	// Row taps open the details screen with this fixed type and the row's id.
    	intent.putExtra("type", "getAddnumInfo");
   	 	startActivity(intent);
	}
	
	private class Item {
		private String id;
		private String dt_pic;
		private String type;
		private String dt_name;
		private String company;
		private String job_pos;
		private String status_name;
		private String status;
		private String addtime;
		private String has_cmt;
		private String can_cmt;
	}
	
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused as they are; only a null convertView is inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_mydingdan, null);
			}
			
			// Rebinds the fragment's AQuery to this row, so the id lookups below target the row's
			// own views.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			
			// A non-empty picture URL is loaded with memory and file caching and a fade-in;
			// otherwise a default drawable is shown.
			if(!TextUtils.isEmpty(item.dt_pic)){
				aq.id(R.id.head).image(item.dt_pic,true,true,0,0,null,AQuery.FADE_IN);
			}else {
				aq.id(R.id.head).image(R.drawable.huanzhedefault);
			}
			
			aq.id(R.id.listview_item_titleTv).text(item.dt_name);
			aq.id(R.id.listview_item_jobTv).text(item.job_pos);
			aq.id(R.id.listview_item_descTv).text(item.status_name);
			aq.id(R.id.listview_item_yiyuanTv).text(item.company);
			aq.id(R.id.listview_item_timeTv).text(item.addtime);

			// Only "1" and "0" set a background. Any other value leaves whatever background the
			// recycled view already had.
			if(item.has_cmt.equalsIgnoreCase("1")){
				aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.yipingjia);
			} else if(item.has_cmt.equalsIgnoreCase("0")){
				aq.id(R.id.listview_item_pinjiaTv).background(R.drawable.nopingjia);
			}
			
			// The listener is replaced on every bind, so a recycled row always refers to the item
			// at its current position.
			aq.id(R.id.listview_item_pinjiaTv).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),PingjiaActivity.class);
					i.putExtra("mlog_id", item.id);
					i.putExtra("typename", "ADDNUM");
					startActivityForResult(i,1);
				}
			});
			
			return convertView;
		}
	}

}
