/*
 * Shows a paged list of comments for the id passed in the fragment arguments, fetched through
 * DataListener with the stored token. getCommentsList builds each request from the shared page
 * counter. onRefresh, onLoadMore and the retry tap set page, is_refresh and TAG before calling it.
 * Its success handler reads TAG to end the matching indicator, clears the adapter when is_refresh
 * is set, appends the parsed rows and decides whether more pages may load. On failure the list
 * shows the net_disabled view, and tapping that view reloads from page one.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyCustomListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingjiaListFragment extends ListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MyCustomListView.OnRefreshListener, MyCustomListView.OnLoadMoreListener {
    private MyCustomListView list;
    private MyAdapter adapter;
    private AQuery aQuery;
    private View net_disabled;
    private SharedPreferences setting;
    /**
     * Set before a first-page reload so the next successful response clears the old rows before
     * adding new ones; it is reset there or on a failed refresh.
     */
    private boolean is_refresh;
    /**
     * 1-based page sent to the server; onLoadMore raises it before the request, a failed load-more
     * lowers it by one, and refresh or retry resets it to 1.
     */
    private int page = 1;
    private TextView empty;
    /**
     * Which action started the current request: -1 for the first load from onViewCreated, else
     * REFRESH or LOAD_MORE. It is not reset after a response, so it keeps its last value until the
     * next refresh or load-more.
     */
    private int TAG = -1;
    private final static int REFRESH = 0;
    private final static int LOAD_MORE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycustom_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aQuery = new AQuery(view);
        setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        list = (MyCustomListView) getListView();
        list = (MyCustomListView) view.findViewById(android.R.id.list);
        net_disabled = aQuery.id(R.id.net_disabled).getView();
        empty = aQuery.id(R.id.empty).getTextView();
        empty.setOnClickListener(this);
        list.setFooterDividerEnabled(true);
        adapter = new MyAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setCanRefresh(true);
        list.setOnRefreshListener(this);
        // The first load runs with TAG still -1, so neither indicator is ended and no show_loading
        // entry is sent.
        getCommentsList();
    }

    private void getCommentsList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "myDoctorInfoCmts");
        params.put("did", getArguments().getString("id"));
        params.put("token", setting.getString("token", ""));
        params.put("page", String.valueOf(page));
        // The key is added, with an empty value, only when a pull-to-refresh or load-more started
        // the request.
        if (TAG == REFRESH || TAG == LOAD_MORE) params.put("show_loading", "");
        DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

            @Override
            public void OnSuccess(Object json) {
                try {
                    if (TAG == REFRESH) {
                        list.onRefreshComplete();
                    } else if (TAG == LOAD_MORE) {
                        list.onLoadMoreComplete();
                    }

                    if (json != null) {
                        net_disabled.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        if (json instanceof JSONObject) {
                            // setNotifyOnChange(false) keeps clear() and the following add() calls
                            // from each notifying the list; the single notifyDataSetChanged after
                            // the loop redraws once and turns auto-notify back on.
                            if (is_refresh) {
                                adapter.setNotifyOnChange(false);
                                adapter.clear();
                                is_refresh = false;
                            }
                            JSONObject jo = (JSONObject) json;
                            int page_count = jo.getInt("page_count");
                            int pagesize = jo.getInt("pagesize");
                            JSONArray arr = new JSONArray();
                            // An empty string under "list" leaves arr empty, so the empty text is
                            // set; a missing "list", "page_count" or "pagesize" key throws and
                            // lands in the catch.
                            if (!TextUtils.isEmpty(jo.getString("list"))) {
                                arr = jo.getJSONArray("list");
                            }
                            int length = arr.length();
                            if (length == 0) {
                                // The empty view is only shown while the adapter itself has no
                                // rows, so an empty later page leaves the earlier rows visible.
                                list.setEmptyView(empty);
                                String empty_data = getResources().getString(R.string.empty_data);
                                empty.setText(Util.getString(empty_data,
                                        getResources().getColor(R.color.rb_text_p_color),
                                        empty_data.indexOf("\n"), empty_data.length()));
                            }
                            // No more pages once the loaded items reach the total count
                            if (page * pagesize >= (page_count - 1) * pagesize + length) {
                                // The test reduces to (page - page_count + 1) * pagesize >=
                                // length. With pagesize 10 and page_count 3, page 3 returning 4
                                // rows gives 30 >= 24, so loading stops; page 2 returning 10 rows
                                // gives 20 >= 30, false, so load-more stays on. An empty single
                                // page (page_count 1, length 0) gives 10 >= 0 and stops.
                                list.setAutoLoadMore(false);
                                list.setCanLoadMore(false);
                            } else {
                                list.setCanLoadMore(true);
                                list.setAutoLoadMore(true);
                                list.setOnLoadListener(PingjiaListFragment.this);
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                Item item = new Item();
                                item.addtime = obj.getString("addtime");
                                item.cmt = obj.getString("cmt");
                                item.m_name = obj.getString("m_name");
                                item.m_pic = obj.getString("m_pic");
                                // start_num stays a string here and is parsed to a float only when
                                // the row is drawn.
                                item.start_num = obj.getString("start_num");
                                adapter.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // A parse error leaves any rows already added in place and stops adding the
                    // rest; the list is told of them (this also turns auto-notify back on).
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(int status) {
                // The indicator ends, and a failed load-more leaves the page where it was.
                if (TAG == REFRESH) {
                    list.onRefreshComplete();
                    is_refresh = false;
                } else if (TAG == LOAD_MORE) {
                    list.onLoadMoreComplete();
                    page--;
                }
                list.setEmptyView(net_disabled);
                net_disabled.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Retrying starts over from page one with is_refresh set, so a success
                        // replaces the rows; TAG keeps whatever the last action set.
                        is_refresh = true;
                        page = 1;
                        getCommentsList();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Page one with is_refresh set makes the next success replace all rows instead of
        // appending to them.
        page = 1;
        is_refresh = true;
        TAG = REFRESH;
        getCommentsList();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty-data text reloads just as a pull-to-refresh would.
            case R.id.empty:
                onRefresh();
                break;
        }
    }

    /**
     * Holds the Item rows parsed from the JSON; the resource 0 given to super is never inflated,
     * because getView inflates its own row layout.
     */
    private class MyAdapter extends ArrayAdapter<Item> {

        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.pinglun_list_item_layout2, null);
            Item item = getItem(position);
            // recycle points the shared AQuery at this row, so the id lookups below find this
            // row's own views.
            AQuery aq = aQuery.recycle(convertView);
            if (TextUtils.isEmpty(item.m_pic)) {
                aq.id(R.id.pic).image(R.drawable.default_pic_bg);
            } else {
                // The two true flags turn on AQuery's memory and file caching for the image.
                aq.id(R.id.pic).image(item.m_pic, true, true);
            }
            aq.id(R.id.mobile).text(item.m_name);
            aq.id(R.id.content).text(item.cmt);
            aq.id(R.id.addtime).text(item.addtime);
            // Float.valueOf throws NumberFormatException if start_num is not a number.
            aq.id(R.id.rb).rating(Float.valueOf(item.start_num));
            return convertView;
        }
    }

    private class Item {
        private String m_pic;
        private String start_num;
        private String cmt;
        private String addtime;
        private String m_name;
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request so getCommentsList asks for it; OnFail steps it
        // back if the request fails.
        page++;
        TAG = LOAD_MORE;
        getCommentsList();
    }
}
