/*
 * Lists the areas the server returns for id "0" and lets the user pick one. On activity creation
 * it shows a progress dialog and posts getarealist with the inherited token. The callback parses
 * the rows into provinceItems, which MyAdapter reads, or opens LoginActivity on status "-99". A
 * tap opens CityFragment for the chosen area when the is_select_all argument is true, and
 * otherwise starts DoctorListActivity with that area as a filter. httpHandler holds the running
 * request so that a new request or onDestroy can cancel it.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.DoctorListActivity;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private MyAdapter adapter;
    private TextView textview;
    /**
     * Backs MyAdapter; it is created in onCreateView and only appended to, so each successful
     * response adds its rows after any already there.
     */
    private List<Item> provinceItems;
    /**
     * Handle of the latest request, kept so it can be cancelled while it has not yet finished.
     */
    private HttpHandler<String> httpHandler;
    private MyProgressDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the root in the XML are not
        // applied.
        View view = inflater.inflate(R.layout.place_list, null);
        mDialog = new MyProgressDialog(getActivity());
        textview = (TextView) view.findViewById(R.id.textview);
        // aQuery is inherited; it is bound here to this fragment's view and later recycled for
        // each row.
        aQuery = new AQuery(view);
        list = (ListView) view.findViewById(R.id.list);
        provinceItems = new ArrayList<Item>();
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDialog.show();
        // The dialog is shown before the request and dismissed in both callbacks and when there is
        // no network.
        getDataFromNet("0");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getArguments must be non-null; a missing is_select_all key reads as false and takes the
        // activity branch.
        if (getArguments().getBoolean("is_select_all")) {
            Item item = (Item) adapter.getItem(position);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The four animations are for enter and exit, plus the reverse pair used when the back
            // stack pops.
            ft.setCustomAnimations(R.anim.translate_anim_x, R.anim.translate_anim_x_out,
                    R.anim.translate_anim_x_out_back, R.anim.translate_anim_x_back);
            CityFragment fragment = new CityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", item.id);
            bundle.putString("parent_id", item.parent_id);
            bundle.putString("pb", item.areaname);
            fragment.setArguments(bundle);
            ft.replace(R.id.fragemt_search_main, fragment);
            // Adding the transaction to the back stack under this class name lets Back return to
            // the area list.
            ft.addToBackStack(getClass().getSimpleName());
            ft.commit();
        } else {
            Intent intent = new Intent();
            Item item = (Item) adapter.getItem(position);
            intent.putExtra("areaname", item.areaname);
            intent.putExtra("area_ids", item.id);
            // Both "area_ids" and "pid" carry the same area id.
            intent.putExtra("pid", item.id);
            // DoctorListActivity receives the name, the id under two keys and a filter flag.
            intent.putExtra("filter", true);
            intent.setClass(getActivity(), DoctorListActivity.class);
            startActivity(intent);
        }
    }

    private class Item {
        private String id;
        private String areaname;
        private String parent_id;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // provinceItems is null only before onCreateView has run.
            return provinceItems == null ? 0 : provinceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.child_layout, null);
            Item item = (Item) getItem(position);
            // The shared AQuery is pointed at this row before its name is set.
            aQuery.recycle(convertView).id(R.id.name).text(item.areaname);
            return convertView;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request still pending or running is cancelled, so its callbacks, which use
        // getActivity() and the views, are not delivered once the fragment is gone.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
    }

    private void getDataFromNet(String id) {
        // A new request cancels an unfinished previous one, so only the latest response fills the
        // list.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("a", "getarealist");
        params.addBodyParameter("suball", "0");
        params.addBodyParameter("id", id);
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("省份数据responseInfo.result", "" + responseInfo.result);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // An empty body only dismisses the dialog; the list and textview are left as they
                // were.
                boolean empty = TextUtils.isEmpty(responseInfo.result);
                try {
                    if (!empty) {
                        JSONObject jsObject = new JSONObject(responseInfo.result);
                        if (jsObject != null) {
                            String status = jsObject.optString("status");
                            String info = jsObject.optString("info");
                            // Status "1" means the data can be read; "-99" opens LoginActivity,
                            // and any other status shows the server's info text as a toast.
                            if (status.equalsIgnoreCase("1")) {
                                JSONArray jsaArray = jsObject.getJSONArray("data");
                                // textview is shown only when the server returns no areas.
                                if (jsaArray.length() == 0) {
                                    textview.setVisibility(View.VISIBLE);
                                } else {
                                    textview.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < jsaArray.length(); i++) {
                                    JSONObject pname = jsaArray.getJSONObject(i);
                                    Item item = new Item();
                                    // getString throws if a row lacks id, areaname or parent_id.
                                    // Rows before it are already in provinceItems, but
                                    // notifyDataSetChanged is skipped, so the list may not redraw
                                    // them until its next change.
                                    item.id = pname.getString("id");
                                    item.areaname = pname.getString("areaname");
                                    item.parent_id = pname.getString("parent_id");
                                    provinceItems.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase(("-99"))) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Util.ShowToast(getActivity(), info);
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // arg1 is the failure message; every failure shows the same fixed toast.
                Log.e("为什么访问失败arg1", arg1);
                Util.ShowToast(getActivity(), "获取数据失败");
            }
        };

        // Without a network no request is sent, httpHandler keeps its previous value and the
        // dialog is closed.
        if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null) {
            httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/api.php", params, callBack);
        } else {
            Util.ShowToast(getActivity(), "没有网络！");
            mDialog.dismiss();
        }

    }
}
