/*
 * Fetches past records from the server and shows them as a list; each row has a time, a memo and
 * an optional grid of pictures. Loading starts on the first window focus. getCureinfos sends the
 * request, and its success callback rebuilds MyAdapter from the JSON "list" array. A failure with
 * status -1 swaps in a view that retries when tapped. MyAdapter binds each row and gives a row
 * with pictures a GridAdapter; tapping a picture opens MyViewPagerDialog at that picture, while
 * every grid cell shares the LayoutParams built in onCreate and loads through fb.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyCustomListView;
import com.obtenex.user.android.widget.MyViewPagerDialog;
import com.obtenex.user.android.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryZiliaoActivity extends BaseActivity {

    private MyCustomListView list;
    private TextView empty;

    private MyAdapter adapter;

    private View net_disalbed;

    private FinalBitmap fb;
    /**
     * Cell height in pixels, worked out once in onCreate from the screen width.
     */
    private int grid_height;
    /**
     * One layout object applied to every grid cell, so each cell fills its column and is
     * grid_height tall.
     */
    private AbsListView.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_item_list);

        aQuery.id(R.id.title).text("历史资料");
        aQuery.id(R.id.left).visible().clicked(this);

        list = (MyCustomListView) findViewById(android.R.id.list);
        empty = (TextView) findViewById(R.id.empty);
        net_disalbed = findViewById(R.id.net_disabled);

        // Pull-to-refresh and load-more are both turned off, so the whole list arrives in one
        // request.
        list.setCanRefresh(false);
        list.setCanLoadMore(false);
        list.setFooterDividerEnabled(true);
        adapter = new MyAdapter(this);
        list.setAdapter(adapter);
        fb = YiliaoApplication.getInstance().getBitmapConfig();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // cell height for a three-column picture grid
        grid_height = (dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 7) / 3;
        // With a 1080-pixel-wide screen and a 10-pixel margin dimension, grid_height is (1080 -
        // 70) / 3 = 336, using integer division.
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The request waits until the window first gains focus. Clearing is_first stops later
        // focus changes from fetching again.
        if (hasFocus && is_first) {
            is_first = false;

            getCureinfos();
        }
    }

    private void getCureinfos() {
        HashMap<String, String> params = new HashMap<String, String>();

        // The request sends the action name plus the inherited token.
        params.put("a", "getCureinfos");
        params.put("token", token);

        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

            @Override
            public void OnSuccess(Object json) {
                try {
                    if (json instanceof JSONObject) {
                        // Clearing first means a repeated call, such as a retry, replaces the rows
                        // rather than appending to them.
                        adapter.clear();

                        JSONObject obj = (JSONObject) json;
                        // getJSONArray and getString throw when a key is missing, which jumps to
                        // the catch below. Rows added before that point stay in the adapter.
                        JSONArray arr = obj.getJSONArray("list");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jo = arr.getJSONObject(i);

                            Item item = new Item();
                            item.addtime = jo.getString("addtime");
                            item.memo = jo.getString("memo");
                            JSONArray pics = jo.getJSONArray("pics");
                            for (int j = 0; j < pics.length(); j++) {
                                item.pics.add(pics.getString(j));
                            }

                            adapter.add(item);
                        }

                        // The empty view is attached only when the response holds no records.
                        if (adapter.getCount() == 0) {
                            list.setEmptyView(empty);
                        }

                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    AQUtility.debug(e);
                }
            }

            @Override
            public void OnFail(int status) {
                // Only status -1 is acted on: it shows net_disalbed and makes a tap on it rerun
                // this same request. Any other status leaves the list unchanged.
                if (status == -1) {
                    list.setEmptyView(net_disalbed);
                    net_disalbed.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getCureinfos();
                        }
                    });
                }
            }
        });
    }

    /**
     * One record from the response. pics keeps the picture addresses in response order and starts
     * as an empty list rather than null.
     */
    private class Item {
        private String addtime;
        private String memo;
        private ArrayList<String> pics = new ArrayList<String>();
    }

    private class MyAdapter extends ArrayAdapter<Item> {

        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given; otherwise it inflates ziliao_item_list.
            View view = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.ziliao_item_list, null);
            } else {
                view = convertView;
            }

            // Points the shared AQuery at this row, so the id lookups below search inside it.
            AQuery aq = aQuery.recycle(view);

            final Item item = getItem(position);

            aq.id(R.id.addtime).text(item.addtime);
            aq.id(R.id.desc).text(item.memo);

            NoScrollGridView pics = (NoScrollGridView) aq.id(R.id.pics).getView();
            // Rows without pictures hide the grid entirely. Rows with pictures get a new
            // GridAdapter on every bind.
            if (item.pics.size() > 0) {
                pics.setVisibility(View.VISIBLE);
                pics.setAdapter(new GridAdapter(item.pics));
                pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        MyViewPagerDialog dialog = new MyViewPagerDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", position);

                        // Copies the record's picture list into an array, because the bundle
                        // stores a String array under "pics".
                        String[] pics = new String[item.pics.size()];
                        for (int i = 0; i < pics.length; i++) {
                            pics[i] = item.pics.get(i);
                        }

                        bundle.putStringArray("pics", pics);
                        dialog.setArguments(bundle);

                        dialog.show(ft, "dialog");
                    }
                });
            } else {
                pics.setVisibility(View.GONE);
            }

            return view;
        }
    }

    private class GridAdapter extends BaseAdapter {

        /**
         * Uses the Item's own list directly, without copying it.
         */
        private ArrayList<String> pics;

        public GridAdapter(ArrayList<String> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.grid_item_list, null);
            } else {
                view = convertView;
            }

            // Applies the shared size so every cell is grid_height tall, whatever the inflated
            // layout says.
            view.setLayoutParams(params);

            ImageView pic = (ImageView) view.findViewById(R.id.pic);
            // fb loads the picture for this address into the cell's ImageView.
            fb.display(pic, (String) getItem(position));

            return view;
        }
    }
}
