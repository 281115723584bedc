/*
 * Lists doctors returned by a "myDoctors" request, filtered by the "yuyuanname" extra sent as
 * "hname". onCreate reads the extra and initView sets up the list, adapter and empty view, then
 * shows a progress dialog and calls myDoctors. The callback dismisses the dialog, rebuilds the
 * adapter from the "list" array, and getView binds each Item to a row with a consult button and a
 * second button whose action depends on is_added. A row click either returns the chosen doctor to
 * the caller or opens that doctor's info screen.
 */
package com.tortaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.umeng.socialize.utils.Log;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.ConsultActivity;
import com.obtenex.user.android.DoctorDetailsActivity;
import com.obtenex.user.android.DoctorInfoActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YuyueYishengActivity;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private TextView tvTitl;
	private ImageButton imgbtn;
	private MyAdapter adapter;
	private View yisheng_empty;
	private MyProgressDialog mdDialog;
	/**
	 * myDoctors adds an empty "show_loading" parameter only when this equals 0.
	 */
	private int TAG = -1;
	/**
	 * Used twice: sent as the "hname" filter, and compared with "yuyue" in onItemClick to decide
	 * whether a row click returns a result.
	 */
	private String yuyuanname;
	private String typename;
	private String hname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_doctors);
		// Created before initView, which shows it just before sending the request.
		mdDialog = new MyProgressDialog(this);
		if(getIntent()!=null){
			
			yuyuanname= getIntent().getStringExtra("yuyuanname");
		}

		initView();

	}

	private void initView() {
		imgbtn = (ImageButton) findViewById(R.id.left);
		yisheng_empty=findViewById(R.id.empty);
		imgbtn.setVisibility(View.VISIBLE);
		imgbtn.setOnClickListener(this);
		tvTitl = (TextView) findViewById(R.id.title);
		tvTitl.setText("搜索到的医生");
		listview = (ListView) findViewById(R.id.listview);
		// setEmptyView lets the ListView show this view whenever the adapter has no items; the
		// callback also sets its visibility directly.
		listview.setEmptyView(yisheng_empty);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		mdDialog.show();
		myDoctors();
	}

	private void myDoctors() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myDoctors");
		params.put("page", "1");
		params.put("hname", yuyuanname);
		params.put("page", "1");
		// The token comes from the setting preferences, with "" as the default when none is
		// stored.
		params.put("token", setting.getString("token", ""));
		if (TAG == 0) {
			params.put("show_loading", "");
		}
		// The parameters are logged in HashMap order, which can differ from the order they were
		// put.
		Iterator<Map.Entry<String, String>> iter=params.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry=iter.next();
			Object key=entry.getKey();
			Object val=entry.getValue();
			// keep the session token out of the log
			if ("token".equals(key)) {
				val = "***";
			}
			Log.e("值", key+","+val);
		}
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						mdDialog.dismiss();
						if (json instanceof JSONObject) {
							try {
								// Clearing first makes the list show only this response;
								// ArrayAdapter.clear notifies by default, so an empty result
								// already empties the rows before the early return.
								adapter.clear();
								JSONArray arr = ((JSONObject) json)
										.getJSONArray("list");
								if (arr == null || arr.length() == 0) {
									yisheng_empty.setVisibility(View.VISIBLE);
									return;
								}
								yisheng_empty.setVisibility(View.GONE);
								// getString and getInt throw on a missing key, which ends the
								// loop. For example, if the third entry lacks "pic", the first two
								// rows stay in the adapter because add already notified the list.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									final Item item = new Item();
									item.company = obj.getString("company");
									item.department = obj.getString("department");
									item.id = obj.getString("id");
									item.job_pos = obj.getString("job_pos");
									item.pic = obj.getString("pic");
									item.price = obj.getString("price");
									item.truename = obj.getString("truename");
									item.is_added=obj.getInt("is_added");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								AQUtility.debug(e);
							}

						}
					}

					@Override
					public void OnFail(int status) {
						mdDialog.dismiss();
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			// Resource id 0 is never used to inflate, because getView is overridden and inflates
			// its own row layout.
			super(context, 0);

		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.yisheng_list_item, null);
			}
			// recycle points the shared AQuery at this row, so each id() lookup below searches
			// only this row's views.
			AQuery aq = aQuery.recycle(view);
			final Item item = getItem(position);
			// An empty pic shows the default drawable; otherwise the image is loaded with memory
			// and file caching and fades in.
			if (!TextUtils.isEmpty(item.pic)) {
				aq.id(R.id.head).image(item.pic, true, true,0, 0,
						null, AQuery.FADE_IN);
			} else {
				aq.id(R.id.head).image(R.drawable.huanzhedefault);
			}
			aq.id(R.id.title).text(item.truename);
			aq.id(R.id.desc).text(item.company);
			aq.id(R.id.kemu).text(item.department);
			aq.id(R.id.job).text(item.job_pos);
			// For example, a price of "50" is shown as "咨询价：50元".
			aq.id(R.id.price).text("咨询价：" + item.price + "元");

			// Listeners are set again on every bind, so a recycled row never keeps the previous
			// item's target.
			aq.id(R.id.zixun).text("咨询").clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(DoctorsListActivity.this,
							ConsultActivity.class);
					i.putExtra("id", item.id);
					i.putExtra("head", item.pic);
					i.putExtra("title", item.truename);
					i.putExtra("desc", item.company + " " + item.department);
					startActivity(i);
				}
			});
			// is_added 1 opens YuyueYishengActivity with the id, name and price; any other value
			// opens DoctorDetailsActivity with only doctor_id.
			if (item.is_added == 1) {
				aq.id(R.id.yuyue).text("预约").clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
						intent.putExtra("doctor_id", item.id);
						intent.putExtra("truename", item.truename);
						intent.putExtra("price", item.price);
						intent.setClass(DoctorsListActivity.this, YuyueYishengActivity.class);
						startActivity(intent);

					}
				});
			} else {
				aq.id(R.id.yuyue).text("添加").clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
						intent.putExtra("doctor_id", item.id);
						intent.setClass(DoctorsListActivity.this, DoctorDetailsActivity.class);
						startActivity(intent);

					}
				});
			}

			return view;
		}
	}

	/**
	 * One parsed entry of the "list" array; the outer class reads the private fields directly.
	 */
	private class Item {
		private String id;
		private String price;
		private String truename;
		private String job_pos;
		private String company;
		private String department;
		private String pic;
		private int is_added;

	}

	/**
	 * When opened with yuyuanname "yuyue", it returns the picked doctor's name and id and closes.
	 * Otherwise it opens DoctorInfoActivity for that doctor.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View list, int index, long id) {
		// The position maps straight to the adapter because no header views are added to this
		// list.
		Item item = adapter.getItem(index);
		if(yuyuanname.equals("yuyue")){
			Intent intent=new Intent();
			intent.putExtra("truename", item.truename);
			intent.putExtra("doctor_id", item.id);
			// The result is set before finish so that the caller receives RESULT_OK with both
			// extras.
			setResult(RESULT_OK,intent );
			finish();
		}else{
			Intent intent=new Intent();
			intent.setClass(DoctorsListActivity.this, DoctorInfoActivity.class);
			intent.putExtra("id", item.id);
			intent.putExtra("truename", item.truename);
			startActivity(intent);
			
		}
	}

}
