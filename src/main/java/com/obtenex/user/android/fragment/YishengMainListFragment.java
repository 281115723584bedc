/*
 * Shows a doctor list in one of two modes, chosen by the hosting activity's boolean "filter"
 * intent extra. With filter set, the request adds dept_name or area_ids from the same intent, row
 * taps open DoctorInfoActivity, and each row's button books or adds the doctor. Without it, the
 * list acts as a picker: a row tap or the row button returns the doctor to the caller through
 * setResult and finishes the activity. onViewCreated finds both empty views and builds the adapter
 * before myDoctors runs. The success handler of myDoctors refills the adapter from the reply's
 * "list" array.
 */
package com.obtenex.user.android.fragment;

import android.app.Activity;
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
import com.obtenex.user.android.CaptureActivity;
import com.obtenex.user.android.DoctorDetailsActivity;
import com.obtenex.user.android.DoctorInfoActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YuyueYishengActivity;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YishengMainListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private AQuery aQuery;
	private MyAdapter adapter;
	private ListView listview;
	private SharedPreferences setting;
	private TextView empty;
	private View yisheng_empty_view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.custom_list_layout, container, false);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Fetches page 1 with the stored token. The extra filter parameters, the empty view used and
	 * the row behaviour all follow the activity intent, so the mode is fixed by how the activity
	 * was started.
	 */
	private void myDoctors(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctors");
		params.put("page", "1");
		params.put("token", setting.getString("token", ""));
		//从搜索那过来
		if(getActivity().getIntent().getBooleanExtra("filter", false)){
			// A non-empty name wins, and then only dept_name is sent. With name empty or absent,
			// area_ids is sent instead, as the intent holds it.
			if(TextUtils.isEmpty(getActivity().getIntent().getStringExtra("name"))){
				params.put("area_ids", getActivity().getIntent().getStringExtra("area_ids"));
			}else {
				params.put("dept_name", getActivity().getIntent().getStringExtra("name"));
			}
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				if(json instanceof JSONObject){
					try{
						// Clearing first makes each reply replace the rows instead of adding to
						// them.
						adapter.clear();
						JSONArray arr = ((JSONObject)json).getJSONArray("list");
						for(int i=0;i<arr.length();i++){
							// A missing key throws inside the loop; the catch then logs it, and
							// the rows added so far stay.
							JSONObject obj = arr.getJSONObject(i);
							Item it = new Item();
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
						// With no rows, filtered searches show the text view holding the no-match
						// message, while picker mode shows the layout's empty_root_view.
						if(adapter.getCount()==0){
							if(getActivity().getIntent().getBooleanExtra("filter", false)){
								listview.setEmptyView(empty);
							}else {
								listview.setEmptyView(yisheng_empty_view);
							}
						}
						adapter.notifyDataSetChanged();
						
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
		// Both empty views are looked up before myDoctors runs, because its success handler picks
		// one of them.
		yisheng_empty_view = view.findViewById(R.id.empty_root_view);
		empty = (TextView) view.findViewById(R.id.listview_empty);
		empty.setText("暂时没有找到匹配的医生！");
		adapter = new MyAdapter(getActivity());
		listview.setAdapter(adapter);
		myDoctors();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only R.id.tianjia is handled, and it opens CaptureActivity.
		if(id==R.id.tianjia){
			startActivity(new Intent(getActivity(), CaptureActivity.class));
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("id", item.id);
		intent.putExtra("truename", item.truename);
		// In picking mode the result carries the doctor under the key "id", as the row button's does.
		if(getActivity().getIntent().getBooleanExtra("filter", false)){
			intent.setClass(getActivity(), DoctorInfoActivity.class);
			startActivity(intent);
		}
		else {
			// Picker mode hands id and truename back with RESULT_OK and closes the activity, so
			// the caller gets the doctor in onActivityResult.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		
	
	}
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// 根据position获得相应数据项的视图
			if(view==null){
				// The row is inflated without a parent, and the same row layout is used in both
				// modes.
				view = getActivity().getLayoutInflater().inflate(R.layout.yisheng_list_item, null);
			}
			AQuery aq = aQuery.recycle(view);
			final Item item = getItem(position);
			// The pic is loaded with memory and file caching and a fade-in, with no check for an
			// empty value first.
			aq.id(R.id.head).image(item.pic,true,true,0,0,null,AQuery.FADE_IN);
			aq.id(R.id.title).text(item.truename);//姓名
			// Company gets a trailing space, and department is concatenated with "" so that a null
			// is shown as the text "null".
			aq.id(R.id.desc).text(item.company + " ");//单位
			aq.id(R.id.kemu).text(""+item.department);//科目
			aq.id(R.id.job).text(item.job_pos);

			aq.id(R.id.price).text("咨询价：" + item.price + "元");
			// In filter mode, is_added equal to 1 opens booking with doctor_id, truename and
			// price. Any other value opens DoctorDetailsActivity with doctor_id.
			if(getActivity().getIntent().getBooleanExtra("filter", false)){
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
			}else {
				// The text is left as the layout defines it. The button returns id,
				// truename and price to the caller and finishes the activity.
				aq.id(R.id.yuyue).clicked(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", item.id);
						intent.putExtra("truename", item.truename);
						intent.putExtra("price", item.price);
						


						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						
					}
				});
			}


			return view;

		}
		
	}
	/**
	 * One parsed row. All fields are strings taken as sent, except is_added.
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
