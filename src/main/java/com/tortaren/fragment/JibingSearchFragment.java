/*
 * Searches doctors by the text typed in the box and lists them, with buttons to consult, book or
 * add each one. The search button sends a request with the text as goodat and page 1; the reply's
 * list replaces the adapter's rows. Each row opens a consult screen, and then either a booking
 * screen if the doctor is already added or a details screen to add them. Tapping the row itself
 * opens the doctor's info screen.
 */
package com.tortaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.netutils.Utils;
import com.obtenex.user.android.ConsultActivity;
import com.obtenex.user.android.DoctorDetailsActivity;
import com.obtenex.user.android.DoctorInfoActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YuyueYishengActivity;
import com.obtenex.user.android.fragment.BaseFragment;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JibingSearchFragment extends BaseFragment implements
        android.widget.AdapterView.OnItemClickListener {
    private EditText searcheditText;
    private Button btnsearch;
    private ListView listview;
    private MyAdapter adapter;
    /**
     * show_loading is sent only when TAG is 0; TAG starts at -1 and nothing in this class changes
     * it.
     */
    private int TAG = -1;
    private View yisheng_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yisheng_search,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        yisheng_empty = view.findViewById(R.id.fragment_jibing_empty);
        searcheditText = (EditText) view.findViewById(R.id.fragment_jibing_edittext);
        btnsearch = (Button) view.findViewById(R.id.fragment_jibing_search);
        listview = (ListView) view.findViewById(R.id.fragment_jibing_listview);
        adapter = new MyAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        searcheditText.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request; an empty box still searches, with an empty goodat.
                myDoctors(searcheditText.getText().toString());
            }
        });
    }

    private void myDoctors(String searchmsg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "myDoctors");
        params.put("goodat", searchmsg);
        // Only the first page of results is asked for.
        params.put("page", "1");
        params.put("token", setting.getString("token", ""));
        if (TAG == 0) {
            params.put("show_loading", "");
        }
        DataListener.getDataFromUrl(getActivity(), params, aQuery,
                new DataListener.OnDateRecieceListener() {

                    @Override
                    public void OnSuccess(Object json) {
                        try {
                            if (json instanceof JSONObject) {
                                // Rows are cleared before parsing, so each search replaces the old
                                // list rather than adding to it.
                                adapter.clear();
                                // getJSONArray, getString and getInt throw on a missing key, which
                                // is caught below; rows added before the failing entry stay in the
                                // list.
                                JSONArray arr = ((JSONObject) json).getJSONArray("list");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);

                                    Item item = new Item();
                                    item.company = obj.getString("company");
                                    item.department = obj.getString("department");
                                    item.id = obj.getString("id");
                                    item.job_pos = obj.getString("job_pos");
                                    item.pic = obj.getString("pic");
                                    item.price = obj.getString("price");
                                    item.truename = obj.getString("truename");
                                    item.is_added = obj.getInt("is_added");
                                    adapter.add(item);
                                }
                                // The empty view is set only when no row was added; once set, the
                                // ListView shows it for as long as the list is empty.
                                if (adapter.getCount() == 0) {
                                    listview.setEmptyView(yisheng_empty);
                                }
                            }
                        } catch (Exception e) {
                            AQUtility.debug(e);
                        }
                    }

                    @Override
                    public void OnFail(int status) {

                    }
                });
    }

    /**
     * One doctor from the reply's list; is_added is 1 when the doctor is already added, which
     * picks the second button's action.
     */
    private class Item {
        private String company;
        private String department;
        private String id;
        private String job_pos;
        private String pic;
        private String price;
        private String truename;
        private int is_added;
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    private class MyAdapter extends ArrayAdapter<Item> {

        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.yisheng_list_item, null);
            }
            // Points the shared AQuery at this row, so the id() calls below find views inside it.
            final AQuery aq = aQuery.recycle(convertView);
            final Item item = getItem(position);

            if (!TextUtils.isEmpty(item.pic)) {
                // Memory and file caching are on, with no target width and no fallback image,
                // fading in when loaded; a row with no picture gets the default drawable instead.
                aq.id(R.id.head).image(item.pic, true, true, 0, 0, null, AQuery.FADE_IN);
            } else {
                aq.id(R.id.head).image(R.drawable.huanzhedefault);
            }

            aq.id(R.id.title).text(item.truename);
            aq.id(R.id.desc).text(item.company + " ");
            aq.id(R.id.kemu).text("" + item.department);
            aq.id(R.id.job).text(item.job_pos);
            aq.id(R.id.price).text("咨询价：" + item.price + "元");
            // Listeners are set again on each bind, so a recycled row always acts on its current
            // item.
            aq.id(R.id.zixun).text("咨询").clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ConsultActivity.class);
                    i.putExtra("id", item.id);
                    i.putExtra("head", item.pic);
                    i.putExtra("title", item.truename);
                    i.putExtra("desc", item.company + " " + item.department);
                    startActivity(i);

                }
            });

            // Added doctors get a booking button carrying id, name and price; others get an add
            // button that opens the details screen with only the id.
            if (item.is_added == 1) {
                aq.id(R.id.yuyue).text("预约").clicked(new View.OnClickListener() {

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
            } else {
                aq.id(R.id.yuyue).text("添加").clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("doctor_id", item.id);
                        intent.setClass(getActivity(), DoctorDetailsActivity.class);
                        startActivity(intent);

                    }
                });
            }

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's own click opens the info screen, separate from the two buttons inside the row.
        Item item = adapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), DoctorInfoActivity.class);
        intent.putExtra("id", item.id);
        intent.putExtra("truename", item.truename);
        startActivity(intent);

    }

}
