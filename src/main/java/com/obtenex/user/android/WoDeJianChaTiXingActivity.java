/*
 * Shows the user's inspection reminders in a pull-to-refresh list that also supports
 * swipe-to-delete. getTipmeasures rebuilds the adapter from the server. It runs on the first
 * window focus, on pull-to-refresh, after a confirmed delete, and on qualifying returns from the
 * add screen (request 2) or the detail screen (request 1). The add button and the empty view's
 * tianjia button both open JianChaShuJuTianJiaActivity. Tapping a row sends its fields to
 * TiXingDetailsActivity. The is_refresh flag is set only by onRefresh and is consumed by the next
 * getTipmeasures call.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortaren.activity.TiXingDetailsActivity;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoDeJianChaTiXingActivity extends BaseActivity implements MyRefreshAndSwipteListView.OnRefreshListener,AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener{
	private MyRefreshAndSwipteListView list;
	private MyAdapter adapter;
	/**
	 * Set only by onRefresh; getTipmeasures reads it, adds the show_loading parameter, and clears
	 * it again, so only pull-to-refresh requests carry that key.
	 */
	private boolean is_refresh;
	private View my_empty_root;
	private TextView emptytext;
	private ImageView chakan;
	private TextView neirongtext;
	private SwipeMenuCreator creator;
	/**
	 * Pixel width of the delete button in each row's swipe menu, read once from resources in
	 * onCreate.
	 */
	private int shouye_width_height;
	/**
	 * format produces the MM.dd display text, and format2 parses the server's yyyy-MM-dd strings,
	 * so the year is dropped from the row title.
	 */
	private SimpleDateFormat format;
	private SimpleDateFormat format2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianchashuju_layout);
		
		aQuery.id(R.id.title).text("检查");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back).clicked(this);
		
		list = (MyRefreshAndSwipteListView) this.findViewById(android.R.id.list);
		
		// Empty-state panel, attached as the list's empty view only when a load returns no items;
		// its tianjia button opens the add screen.
		my_empty_root = this.findViewById(R.id.empty_root_view);
		my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
		chakan = (ImageView) my_empty_root.findViewById(R.id.chakan);
		chakan.setImageResource(R.drawable.myjiancha);
		emptytext = (TextView) my_empty_root.findViewById(R.id.emptytext);
		neirongtext = (TextView) my_empty_root.findViewById(R.id.neirongtext);
		neirongtext.setText("你还没有添加检查项目!");
		emptytext.setText("添加检查项目提醒");
		
		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		list.setCanRefresh(true);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		
		shouye_width_height = this.getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
		
		// Every row gets a swipe menu with a single delete item; a tap on it goes to
		// onMenuItemClick.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(WoDeJianChaTiXingActivity.this);
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.btn_color)));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setWidth(shouye_width_height);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		format = new SimpleDateFormat("MM.dd");
		format2 = new SimpleDateFormat("yyyy-MM-dd");
		list.setMenuCreator(creator);
		list.setOnMenuItemClickListener(this);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first load is deferred until the window first gains focus. The is_first flag from
		// the base class is cleared here, so later focus changes do not reload the list.
		if(hasFocus&&is_first){
			is_first = false;
			getTipmeasures();
		}
	}
	
	/**
	 * 取得检查提醒列表
	 */
	private void getTipmeasures(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getTipmeasures");
		params.put("token", token);
		if(is_refresh){
			is_refresh = false;
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						// Clears the old rows and stops the refresh header before parsing.
						// getString and parse throw on a missing key or a bad date; the catch
						// below logs the error, and any rows added before it stay in the list.
						adapter.clear();
						list.onRefreshComplete();
						JSONObject obj = (JSONObject)json;
						JSONArray arr = obj.getJSONArray("list");
						for(int i=0;i<arr.length();i++){
							JSONObject jo = arr.getJSONObject(i);
							Item item = new Item();
							item.id = jo.getString("id");
							item.measure_freq = jo.getString("measure_freq");
							item.measure_name = jo.getString("measure_name");
							item.measure_time1 = jo.getString("measure_time1");
							item.measure_time2 = jo.getString("measure_time2");
							item.measure_time3 = jo.getString("measure_time3");
							item.measure_time4 = jo.getString("measure_time4");
							item.my_switch = jo.getString("my_switch");
							// Each date is stored twice: the short MM.dd form for the row title,
							// and the raw server string (the underscored field) passed on to the
							// detail screen.
							item.end_time = format.format(format2.parse(jo.getString("end_time")));
							item.end_time_ = jo.getString("end_time");
							item.start_time = format.format(format2.parse(jo.getString("start_time")));
							item.start_time_ = jo.getString("start_time");
							adapter.add(item);
						}
						// Attaches the empty panel only when this load produced no rows; once
						// attached it stays on the list for later loads.
						if(adapter.getCount()==0){
							list.setEmptyView(my_empty_root);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
				list.onRefreshComplete();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when the returned screen sent back an Intent, and on every return from the add
		// screen (request 2), whose chain sends none. A result with no data from the edit screen
		// leaves the list as it is.
		if(data!=null || requestCode==2){
			is_refresh = false;
			getTipmeasures();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
		case R.id.tianjia:
			// The tixing extra marks the add screen as opened for a reminder; request code 2 makes
			// onActivityResult reload on every return from it.
			Intent intent = new Intent(this,JianChaShuJuTianJiaActivity.class);
			intent.putExtra("tixing", true);
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes 0 as the resource because getView inflates its own row layout.
	 */
	private class MyAdapter extends ArrayAdapter<Item>{
		
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.celiangtixing_list_item, null);
			}
			Item item = getItem(position);
			
			// Binds aQuery to the reused row so the id lookups below search inside this row.
			AQuery aq = aQuery.recycle(convertView);
			//title
			aq.id(R.id.title).text(item.measure_name+"测量"+"("+item.start_time+"-"+item.end_time+")");
			//desc
			String measure_time = item.measure_time1+"、";
			if(!TextUtils.isEmpty(item.measure_time2)){
				measure_time+=item.measure_time2+"、";
			}
			if(!TextUtils.isEmpty(item.measure_time3)){
				measure_time+=item.measure_time3+"、";
			}
			if(!TextUtils.isEmpty(item.measure_time4)){
				measure_time+=item.measure_time4+"、";
			}
			measure_time = measure_time.substring(0, measure_time.length()-1);
			aq.id(R.id.desc).text(item.measure_freq+"("+measure_time+")");
			return convertView;
		}
	}
	/**
	 * One reminder row. start_time and end_time hold the MM.dd display text; start_time_ and
	 * end_time_ hold the raw server strings.
	 */
	private class Item{
		private String id;
		private String measure_freq;
		private String measure_name;
		private String measure_time1;
		private String measure_time2;
		private String measure_time3;
		private String measure_time4;
		private String my_switch;
		private String start_time_;
		private String start_time;
		private String end_time;
		private String end_time_;
	}

	@Override
	public void onRefresh() {
		is_refresh = true;
		getTipmeasures();
	}

	/**
	 * 选择项的判断
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Converts the clicked list position to an adapter index by subtracting 1, so position 1
		// opens the first item.
		Item item = adapter.getItem(position-1);
		Intent intent = new Intent();
		intent.putExtra("update", true);
		intent.putExtra("measure_freq", item.measure_freq);
		intent.putExtra("measure_name", item.measure_name);
		// Builds the same times list as getView but separated by spaces, again trimming the single
		// trailing separator.
		String measure_time = item.measure_time1+" ";
		if(!TextUtils.isEmpty(item.measure_time2)){
			measure_time+=item.measure_time2+" ";
		}
		if(!TextUtils.isEmpty(item.measure_time3)){
			measure_time+=item.measure_time3+" ";
		}
		if(!TextUtils.isEmpty(item.measure_time4)){
			measure_time+=item.measure_time4+" ";
		}
		measure_time = measure_time.substring(0, measure_time.length()-1);
		intent.putExtra("id", item.id);
		intent.putExtra("measure_time", measure_time);
		intent.putExtra("my_switch", item.my_switch);
		intent.putExtra("start_time", item.start_time_);
		intent.putExtra("end_time", item.end_time_);
		intent.setClass(this, TiXingDetailsActivity.class);
		// Request code 1: onActivityResult reloads after this screen only if it returns an Intent.
		startActivityForResult(intent, 1);
	}
	/**
	 * 滑动事件
	 */
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenuLayout menu,
			int index) {
		// Nothing is deleted here; deletion waits for the user to confirm in the dialog.
		createAlert(position,menu);
		return true;
	}
	
	private void createAlert(final int position,final SwipeMenuLayout menu){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WoDeJianChaTiXingActivity.this, R.style.loading_dialog));
		builder.setTitle("确认删除？");
		builder.setMessage("您确定要删除这条记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTipmeasure(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel slides the row's menu closed. Confirm does not close it, but the reload
				// after a successful delete rebuilds the rows.
				menu.smoothCloseMenu();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 删除
	 */
	private void deleteTipmeasure(int position){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "deleteTipmeasure");
		params.put("token", token);
		// The swipe callback's position is used as the adapter index without adjustment.
		params.put("id", adapter.getItem(position).id);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				// On success the list reloads without the show_loading key; a failure gives no
				// message and keeps the row.
				Util.ShowToast(WoDeJianChaTiXingActivity.this, "删除成功！");
				is_refresh = false;
				getTipmeasures();
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
}
