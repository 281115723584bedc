/*
 * Lists the inspection data records for the item id passed in the launching Intent, in a
 * pull-to-refresh list with swipe-to-delete rows. onCreate shows a progress dialog and starts
 * loading at once. getCureinfos is also re-run by pull-to-refresh and after a successful delete,
 * and on success it replaces the rows or shows the empty view instead. The TAG field records what
 * triggered a load: REFRESH makes the request carry show_loading and lets the callbacks stop the
 * refresh spinner, while -1 does neither. Tapping a row opens the detail screen, and both add
 * buttons open JianChaShuJuTianJiaActivity.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.tortaren.activity.JianChaDetailActivity;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.obtenex.user.android.widget.MyRefreshAndSwipteListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WodejianchaActivity extends BaseActivity implements
		MyRefreshAndSwipteListView.OnRefreshListener,AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener{

	private MyRefreshAndSwipteListView list;
	private View my_empty_root;
	private MyAdapter adapter;
	private int shouye_width_height;
	private SwipeMenuCreator creator;
	private boolean is_refresh;
	
	private SimpleDateFormat format;
	private SimpleDateFormat format2;
	/**
	 * Page number sent with each request; it is reset to 1 before a refresh and after a delete.
	 */
	private int page = 1;
	/**
	 * Read once in onCreate from the item_id extra and reused by every reload; it stays null if
	 * the extra is absent.
	 */
	private String item_id;
	/**
	 * Trigger of the current load: -1 for the initial load and after a delete, REFRESH after a
	 * pull-to-refresh. It is not reset when the load ends.
	 */
	private int TAG = -1;
	private static final int REFRESH=0;
	private static final int LOAD_MORE=1;
	/**
	 * Shown in onCreate and dismissed by whichever callback of the first load runs; later loads
	 * find it already hidden.
	 */
	private MyProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.jianchashuju_layout);
		if (getIntent() != null) {
			item_id = getIntent().getStringExtra("item_id");
		}
		mDialog = new MyProgressDialog(WodejianchaActivity.this);
		mDialog.show();
        aQuery.id(R.id.title).text("检测数据");

        aQuery.id(R.id.left).visible().clicked(this);
        aQuery.id(R.id.right).visible().background(R.drawable.jia_back).clicked(this);

        list = (MyRefreshAndSwipteListView) findViewById(android.R.id.list);
        my_empty_root = findViewById(R.id.empty_root_view);
        my_empty_root.findViewById(R.id.tianjia).setOnClickListener(this);
        // The shared empty view's caption is set here to this screen's wording.
        aQuery.id(R.id.emptytext).text("添加检测数据");
        adapter = new MyAdapter(this);
        list.setAdapter(adapter);
        list.setCanRefresh(true);
        list.setOnRefreshListener(this);
        list.setOnItemClickListener(this);
        shouye_width_height = this.getResources().getDimensionPixelSize(R.dimen.shouye_width_height);
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem item = new SwipeMenuItem(
                        WodejianchaActivity.this);
                // set item background
                item.setBackground(new ColorDrawable(WodejianchaActivity.this.getResources().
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
		// The first load runs straight from onCreate with TAG at -1, so it sends no show_loading
		// and relies on mDialog instead.
		getCureinfos(item_id);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This only clears is_first, because loading already started in onCreate.
        if(hasFocus&&is_first){
            is_first = false;
        }
    }

	/**
	 * 事项类 检测数据
	 */
    private void getCureinfos(String item_id){
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("a", "getCureinfos");
		params.put("item_id", item_id);
		params.put("page", "" + page);
        // The token is read from the setting preferences, falling back to an empty string if none
        // is stored.
        params.put("token", setting.getString("token", ""));
		// Both REFRESH and LOAD_MORE ask for show_loading; the initial load and a reload after a
		// delete (TAG -1) do not.
		if (TAG == REFRESH || TAG == LOAD_MORE)
			params.put("show_loading", "");
        DataListener.getDataFromUrl(this, params,aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
				// The progress dialog from onCreate is closed by the first response, whether it
				// succeeds or fails.
				if (mDialog!=null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("分子检查项目", "" + json);
                try {
                    if(json instanceof JSONObject){
						// Only a pull-to-refresh started the spinner, so only then is it stopped.
						if (TAG == REFRESH) {
							list.onRefreshComplete();
						}
						adapter.clear();

                        JSONObject obj = (JSONObject) json;
                        JSONArray arr = obj.getJSONArray("list");
						// Visibility is switched by hand. An empty array hides the list and shows
						// the add prompt, and any other result does the reverse, so a later
						// non-empty load brings the list back.
						if (arr.length() == 0) {
							list.setVisibility(View.GONE);
							my_empty_root.setVisibility(View.VISIBLE);
						}else {
							list.setVisibility(View.VISIBLE);
							my_empty_root.setVisibility(View.GONE);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								Item item = new Item();
								// g_time is shown in the row and used as the delete key; g_t is
								// handed to the detail screen.
								item.g_time = jo.getString("g_time");
								item.g_t = jo.getString("g_t");
								adapter.add(item);
							}
						}
                    }
                } catch (Exception e) {
                    // A missing key or a non-array list is only logged, and rows added before the
                    // failure remain.
                    AQUtility.debug(e);
                }
            }

            @Override
            public void OnFail(int status) {
				// On failure the rows stay as they are; only the dialog and the refresh spinner
				// are closed.
				if (mDialog != null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (TAG == REFRESH) {
					list.onRefreshComplete();
				}
            }
        });
    }

    private class Item{
        private String g_time;//检测时间
        private String g_t;
		private String id;

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned Intent only clears is_refresh here; it does not reload the list.
        if (data != null) {
            is_refresh = false;

        }
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
			// The empty view's add button and the title bar's right button both open the add
			// screen; other ids get nothing here beyond BaseActivity.onClick.
			case R.id.tianjia:
			case R.id.right:
				intent.setClass(this, JianChaShuJuTianJiaActivity.class);
				startActivity(intent);
				break;
			default:
				break;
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
						R.layout.jianchashuju_list_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			// Every row shows the same fixed title, and only the time text differs.
			aq.id(R.id.title).text("检查数据");
			aq.id(R.id.desc).text(item.g_time);

			return convertView;
		}
	}

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenuLayout menu, int index) {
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
                // Confirming deletes the row at the swiped position; cancelling only slides the
                // menu shut.
                deleteCureinfo(position);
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

    private void deleteCureinfo(int position){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "deleteCureinfo");
        params.put("token", setting.getString("token",""));
        // The record is identified to the server by its g_time value.
        params.put("g_time", adapter.getItem(position).g_time);
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

            @Override
            public void OnSuccess(Object json) {
                Util.ShowToast(WodejianchaActivity.this, "删除成功！");
				Log.e("删除", "" + json);
                is_refresh = false;
				// The page is reset to 1 and TAG to -1, so the reload sends no show_loading and
				// leaves the refresh spinner alone.
				page = 1;
				TAG = -1;
				getCureinfos(item_id);
			}


            @Override
            public void OnFail(int status) {
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The -1 skips the refresh list's header row. g_t is passed to the detail screen under the
        // key "item_id".
        Item info = adapter.getItem(position-1);

        Intent intent = new Intent();
		intent.putExtra("item_id", info.g_t);
        intent.setClass(this, JianChaDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        is_refresh = true;
		// TAG must be set before the load so that the request carries show_loading and the
		// callbacks end the refresh.
		TAG = REFRESH;

		page = 1;
		getCureinfos(item_id);
    }

}
