/*
 * Shows the user's measurement reminders in a pull-to-refresh list whose rows can be swiped to
 * reveal a delete button. getTipmeasures is the one loader. It runs on the first window focus, on
 * pull-to-refresh, after a confirmed delete succeeds, and when a started screen returns data. On
 * success it replaces the adapter's contents with the server's list. The is_refresh flag is set
 * only by pull-to-refresh and is consumed by the next request to add the show_loading parameter.
 * Tapping a row opens TianjiaCeliangActivity in update mode with that row's fields, while both add
 * buttons open CeliangActivity.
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

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WodeceliangActivity extends BaseActivity implements
		MyRefreshAndSwipteListView.OnRefreshListener,AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener{

	/**
	 * Click positions reported by this list are one higher than adapter positions, which is why
	 * onItemClick subtracts one before looking up a row.
	 */
	private MyRefreshAndSwipteListView list;
	/**
	 * Set as the list's empty view once a load returns no rows; its tianjia button is routed
	 * through onClick like the title bar's right button.
	 */
	private View my_empty_root;
	private MyAdapter adapter;
	/**
	 * Pixel width of the swipe delete button, read from a dimension resource in onCreate before
	 * the menu creator first uses it.
	 */
	private int shouye_width_height;
	private SwipeMenuCreator creator;
	/**
	 * Set by onRefresh and cleared by the next getTipmeasures call, so only the request that a
	 * pull-to-refresh triggers carries show_loading.
	 */
	private boolean is_refresh;
	
	/**
	 * format prints the day shown in row titles, and format2 parses the server's date strings that
	 * feed it.
	 */
	private SimpleDateFormat format;
	private SimpleDateFormat format2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.wodeceliang_layout);

        aQuery.id(R.id.title).text("测量");

        aQuery.id(R.id.left).visible().clicked(this);
        aQuery.id(R.id.right).visible().background(R.drawable.jia_back).clicked(this);

        list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
        my_empty_root = findViewById(R.id.empty_root_view);
        my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
        adapter = new MyAdapter(this);
        list.setAdapter(adapter);
        list.setCanRefresh(true);
        list.setOnRefreshListener(this);
        list.setOnItemClickListener(this);
        shouye_width_height = this.getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
        // Every swipe menu gets exactly one delete item, so onMenuItemClick does not need to look
        // at the menu index.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem item = new SwipeMenuItem(
                        WodeceliangActivity.this);
                // set item background
                item.setBackground(new ColorDrawable(WodeceliangActivity.this.getResources().
                        getColor(R.color.btn_color)));
                item.setIcon(R.drawable.ic_delete);
                // set item width
                item.setWidth(shouye_width_height);
                // add to menu
                menu.addMenuItem(item);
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
        // is_first is inherited from BaseActivity and limits the automatic load to the first focus
        // gain; later focus changes do not reload.
        if(hasFocus&&is_first){
            is_first = false;
            getTipmeasures();
        }
    }

    private void getTipmeasures(){
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("a", "getTipmeasures");
        params.put("token", token);
        // Consume the pull-to-refresh flag here so later automatic reloads do not send
        // show_loading.
        if (is_refresh) {
            is_refresh = false;
            params.put("show_loading", "");
        }
        DataListener.getDataFromUrl(this, params,aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                try {
                    if(json instanceof JSONObject){
                        // Old rows are dropped and the refresh spinner is stopped before parsing
                        // starts. A failure partway through still ends the refresh, but it leaves
                        // only the rows added before the failure.
                        adapter.clear();
                        list.onRefreshComplete();

                        JSONObject obj = (JSONObject) json;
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

                            // Parsing with format2 and re-printing with format turns a yyyy-MM-dd
                            // string into MM.dd for the title, while end_time_ keeps the raw
                            // string for the edit screen. A missing key or an unparseable date
                            // throws and ends the loop.
                            item.end_time = format.format(format2.parse(jo.getString("end_time")));
                            item.end_time_ = jo.getString("end_time");
                            item.start_time = format.format(format2.parse(jo.getString("start_time")));
                            item.start_time_ = jo.getString("start_time");
                            adapter.add(item);
                        }

                        // The list shows this view instead of rows while the adapter is empty.
                        if(adapter.getCount() == 0){
                            list.setEmptyView(my_empty_root);
                        }

                        adapter.notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                    AQUtility.debug(e);
                }
            }
            @Override
            public void OnFail(int status) {
                // On failure only the refresh spinner is stopped, and the current rows are kept.
                list.onRefreshComplete();
            }
        });
    }

    /**
     * One reminder row with up to four measure times. Each date is held twice: as MM.dd for
     * display, and as the server string (the trailing-underscore field) for editing.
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
        private String start_time;
        private String start_time_;
        private String end_time;
        private String end_time_;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent triggers a reload without show_loading, whatever the request or
        // result code.
        if (data != null) {
            is_refresh = false;
            getTipmeasures();
        }
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);
		// Both the empty view's add button and the title bar's right button open CeliangActivity;
		// everything else is left to BaseActivity.onClick.
		if(v.getId()==R.id.tianjia){
            Intent intent=new Intent();
            intent.setClass(this, CeliangActivity.class);
            startActivity(intent);
		}else if(v.getId()==R.id.right){
			Intent intent=new Intent();
			intent.setClass(this, CeliangActivity.class);
			startActivity(intent);
		}
	}

	
	private class MyAdapter extends ArrayAdapter<Item> {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.celiangtixing_list_item, null);
			}
			Item item = getItem(position);
			// recycle points the activity's AQuery at this row view, so the id lookups below find
			// this row's children.
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.title).text(item.measure_name+"测量"+"("+item.start_time+"-"+item.end_time+")");
			// measure_time1 is always taken and the others only when non-empty, each followed by
			// 、, and the last character is then cut. For example, times 08:00 and 20:00 with 3 and
			// 4 empty give "08:00、20:00、" and then "08:00、20:00".
			String measure_time = (item.measure_time1)+"、";

            if(!TextUtils.isEmpty(item.measure_time2)){
                measure_time+=(item.measure_time2)+"、";
            }

            if(!TextUtils.isEmpty(item.measure_time3)){
                measure_time+=(item.measure_time3)+"、";
            }

            if(!TextUtils.isEmpty(item.measure_time4)){
                measure_time+=(item.measure_time4)+"、";
            }

            measure_time = measure_time.substring(0, measure_time.length()-1);
			aq.id(R.id.desc).text(item.measure_freq+"("+measure_time+")");
			return convertView;
		}
	}

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenuLayout menu, int index) {
        // The dialog decides the outcome: confirming deletes the row, cancelling slides the swiped
        // menu shut.
        createAlert(position, menu);
        return true;
    }


    private void createAlert(final int position, final SwipeMenuLayout menu){

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.loading_dialog));
        builder.setTitle("确认删除？");
        builder.setMessage("您确定要删除这条记录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position captured when the menu was clicked is used only when the user
                // confirms, so the adapter must still hold the same row at that index.
                deleteTipmeasure(position);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menu.smoothCloseMenu();
            }
        });
        builder.create().show();

    }

    private void deleteTipmeasure(int position){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "deleteTipmeasure");
        params.put("token", token);
        // The row's server id names the record to delete, and position indexes the adapter
        // directly.
        params.put("id", adapter.getItem(position).id);
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

            @Override
            public void OnSuccess(Object json) {
                // After the server confirms, the whole list is reloaded from the server instead of
                // removing the row locally.
                Util.ShowToast(WodeceliangActivity.this, "删除成功！");
                is_refresh = false;
                getTipmeasures();
            }


            @Override
            public void OnFail(int status) {
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions are one higher than the adapter's, so one is subtracted before the
        // lookup.
        Item info = adapter.getItem(position-1);

        Intent intent = new Intent();
        // Marks this launch as an update, with the row's fields passed alongside.
        intent.putExtra("update",true);

        intent.putExtra("measure_freq", info.measure_freq);
        intent.putExtra("measure_name", info.measure_name);
        // Times are joined as in getView but with spaces, e.g. "08:00 20:00". The raw start_time_
        // and end_time_ are sent, not the MM.dd display forms.
        String measure_time = (info.measure_time1)+" ";

        if(!TextUtils.isEmpty(info.measure_time2)){
            measure_time+=(info.measure_time2)+" ";
        }

        if(!TextUtils.isEmpty(info.measure_time3)){
            measure_time+=(info.measure_time3)+" ";
        }

        if(!TextUtils.isEmpty(info.measure_time4)){
            measure_time+=(info.measure_time4)+" ";
        }

        measure_time = measure_time.substring(0, measure_time.length()-1);
        intent.putExtra("id", info.id);
        intent.putExtra("measure_time", measure_time);
        intent.putExtra("my_switch", info.my_switch);
        intent.putExtra("start_time", info.start_time_);
        intent.putExtra("end_time", info.end_time_);

        intent.setClass(this, TianjiaCeliangActivity.class);
        // Request code 1 is not checked later; onActivityResult reloads whenever data comes back.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRefresh() {
        // The flag is set before loading so this request carries show_loading.
        is_refresh = true;
        getTipmeasures();
    }

}
