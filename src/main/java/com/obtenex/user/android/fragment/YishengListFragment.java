/*
 * Shows the user's doctors fetched from the server as a list, with each row offering a consult
 * button and a second button whose action depends on is_added. onCreateView inflates the layout
 * and wires row taps, and onViewCreated builds the AQuery, header buttons and adapter before
 * calling myDoctors. myDoctors refills the adapter from the "list" array of the JSON reply. The
 * list is fetched again when a result with request code 1 and non-null data arrives, or when the
 * empty view is tapped. Row taps open DoctorInfoActivity with the doctor's id and truename.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.lidroid.xutils.http.HttpHandler;
import com.obtenex.user.android.CaptureActivity;
import com.obtenex.user.android.ConsultActivity;
import com.obtenex.user.android.DoctorDetailsActivity;
import com.obtenex.user.android.DoctorInfoActivity;
import com.obtenex.user.android.FilterYishengActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YuyueYishengActivity;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YishengListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private HttpHandler<String> httpHandler;
	private AQuery aQuery;
	private MyAdapter adapter;
	private ListView listview;
	private MyProgressDialog mDialog; 
	private TextView search,listview_empty;
	private SharedPreferences setting;
	/**
	 * Starts at -1 and is not assigned anywhere else in this class; myDoctors adds the
	 * show_loading parameter only when it equals 0.
	 */
	private int TAG = -1;
	/**
	 * Set on every onCreateView and never cleared, so getInstance returns the fragment whose view
	 * was created last, or null before any has been.
	 */
	private static YishengListFragment instance;
	private View yisheng_empty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// The token is read from these preferences on each myDoctors call; a missing key sends an
		// empty string.
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_yisheng, container, false);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		return view;
	}
	public static YishengListFragment getInstance(){
		return instance;
	}
	/**
	 * Always asks for page 1 only. It uses aQuery, adapter and yisheng_empty, so it must not run
	 * before onViewCreated has set them.
	 */
	private void myDoctors(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctors");
		params.put("page", "1");
		params.put("token", setting.getString("token", ""));
		if(TAG==0){
			params.put("show_loading", "");
		}
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if(json instanceof JSONObject){
					try{
						// Clearing first makes a refresh replace the rows instead of appending to
						// them.
						adapter.clear();
						JSONArray arr = ((JSONObject)json).getJSONArray("list");
						for(int i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							Item it = new Item();
							// getString and getInt throw when a key is missing; the catch below
							// then stops the loop, and the rows added before that entry stay in
							// the list.
							it.company = obj.getString("company");
							it.department = obj.getString("department");
							it.id = obj.getString("id");
							it.job_pos = obj.getString("job_pos");
							it.pic = obj.getString("pic");
							it.price = obj.getString("price");
							it.truename = obj.getString("truename");
							it.is_added = obj.getInt("is_added");
							adapter.add(it);
						}
						// The empty view is shown and registered only when the reply has no rows;
						// tapping it hides it and fetches again.
						if(adapter.getCount()==0){
							yisheng_empty.setVisibility(View.VISIBLE);
							listview.setEmptyView(yisheng_empty);
						}
					}
					catch(Exception e){
						AQUtility.debug(e);
					}
				}
			}

			@Override
			public void OnFail(int status) {
			
			}
		});
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		// R.id.left has no case in onClick's switch, so any handling for it comes from
		// super.onClick.
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("医生");
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back).clicked(this);
		// Must be found before myDoctors runs, because the success handler shows this view when
		// the list is empty.
		yisheng_empty = view.findViewById(R.id.listview_empty);
		yisheng_empty.setOnClickListener(this);
		aQuery.id(R.id.search).visible().clicked(this);
		adapter = new MyAdapter(getActivity());
		listview.setAdapter(adapter);
		myDoctors();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any result for request code 1 that carries data triggers a
		// reload.
		if(requestCode==1&&data!=null){ 
			myDoctors();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
			break;
		case R.id.listview_empty:
			// Hidden before refetching; if the reply is still empty, the success handler shows it
			// again.
			yisheng_empty.setVisibility(View.GONE);
			myDoctors();
			break;
		case R.id.search:
			Intent intent = new Intent();
			intent.setClass(getActivity(), FilterYishengActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header views, so position maps straight to an adapter item.
		Item item = adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), DoctorInfoActivity.class);
		intent.putExtra("id", item.id);
		intent.putExtra("truename", item.truename);
		startActivity(intent);
	}
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own row layout, so ArrayAdapter's
			// default view creation is never used.
			super(context, 0);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// 根据position获得相应数据项的视图
			if(view==null){
				view = getActivity().getLayoutInflater().inflate(R.layout.yisheng_list_item, null);
			}
			// Reuses the fragment's AQuery, pointed at this row, for the calls below.
			AQuery aq = aQuery.recycle(view);
			final Item item = getItem(position);
			// A null or empty pic shows the default drawable. Otherwise the URL is loaded with
			// memory and file caching, no target width, no fallback and a fade-in.
			if(!TextUtils.isEmpty(item.pic)){
				aq.id(R.id.head).image(item.pic,true,true,0,0,null,AQuery.FADE_IN);
			}else {
				aq.id(R.id.head).image(R.drawable.huanzhedefault);
			}
			aq.id(R.id.title).text(item.truename);//姓名
			aq.id(R.id.desc).text(item.company);//单位
			aq.id(R.id.kemu).text(item.department);//科目
			aq.id(R.id.job).text(item.job_pos);

			aq.id(R.id.price).text("咨询价：" + item.price + "元");
			// Listeners are set again on every bind, so a recycled row always acts on the item it
			// now shows.
			aq.id(R.id.zixun).text("咨询").clicked(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ConsultActivity.class);
					i.putExtra("id", item.id);
					i.putExtra("head", item.pic);
					i.putExtra("title", item.truename);
					i.putExtra("desc", item.company+" "+item.department);
					startActivity(i);
				}
			});
			// With is_added equal to 1 the button opens booking with doctor_id, truename and
			// price. Any other value opens DoctorDetailsActivity with doctor_id only.
			if(item.is_added==1){
				aq.id(R.id.yuyue).text("预约").clicked(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("doctor_id", item.id);
						intent.putExtra("truename", item.truename);
						intent.putExtra("price", item.price);
						intent.setClass(getActivity(), YuyueYishengActivity.class);
						startActivity(intent);	
					}
				});
			}else{
				aq.id(R.id.yuyue).text("添加").clicked(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("doctor_id", item.id);
						intent.setClass(getActivity(), DoctorDetailsActivity.class);
						startActivity(intent);
					}
				});
			}

			return view;

		}
		
	}
	/**
	 * One row parsed from the reply. All fields are strings taken as sent, except is_added.
	 */
	private class Item{
		private String   company;
		private String   department;
		private String   id;
		private String   job_pos;
		private String   pic;
		private String   price;
		private String   truename;
		private int is_added;
		
	}
}
