/*
 * Lists the sub-areas of the area whose id arrives in the fragment arguments and opens a filtered
 * doctor list for the chosen one. onCreateView builds the dialog, the AQuery helper and a
 * sticky-header list with pull refresh and load-more switched off. onActivityCreated then shows
 * the dialog and calls getDataFromNet, whose POST callback appends parsed Items to MyAdapter.
 * Clicking a row or the single header builds comma-joined area ids and space-joined names from the
 * arguments and the row, then starts DoctorListActivity. The arguments must hold "id",
 * "parent_id", "pb" and "cb".
 */
package com.obtenex.user.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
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
import com.obtenex.user.android.widget.CustomListView;
import com.obtenex.user.android.widget.MyProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener {


	private MyAdapter adapter;
	/**
	 * The handle for the request in flight; getDataFromNet and onDestroy cancel it only while it
	 * is neither failed, succeeded nor cancelled.
	 */
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;
	private CustomListView pullToRefreshStickyListView;

	public DistrictFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diqu_list, container, false);
		mDialog = new MyProgressDialog(getActivity());
		aQuery = new AQuery(view);
		pullToRefreshStickyListView = (CustomListView) view
				.findViewById(R.id.list);
		pullToRefreshStickyListView.setCanRefresh(false);
		pullToRefreshStickyListView.setCanLoadMore(false);
		pullToRefreshStickyListView.setOnItemClickListener(this);
		pullToRefreshStickyListView.setOnHeaderClickListener(this);
		adapter = new MyAdapter(getActivity());
		pullToRefreshStickyListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialog.show();
		// getArguments must be non-null here, or this line throws.
		getDataFromNet(getArguments().getString("id"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a request still pending when the fragment goes away, so its callback does not
		// touch the dismissed dialog or adapter.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	private void getDataFromNet(String id) {
		// Cancels an earlier pending request so that two responses cannot both append to the
		// adapter.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("a", "getarealist");
		// Sends suball as "0" together with the area id from the arguments.
		params.addBodyParameter("suball", "0");
		params.addBodyParameter("id", id);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("省份数据responseInfo.result", "" + responseInfo.result);
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {

					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						if (jsObject != null) {

							String status = jsObject.optString("status");
							String info = jsObject.optString("info");
							// Status "1" means success: each entry of "data" is appended to
							// whatever the adapter already holds, then the list is refreshed.
							if (status.equalsIgnoreCase("1")) {
								Item item;
								JSONArray jsaArray = jsObject.getJSONArray("data");
								for (int i = 0; i < jsaArray.length(); i++) {
									item = new Item();
									JSONObject obj = jsaArray.getJSONObject(i);

									// A missing key throws JSONException, which stops the loop and
									// is only printed; rows added before it remain.
									item.areaname = obj.getString("areaname");
									item.id = obj.getString("id");
									item.parent_id = obj.getString("parent_id");
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Status "-99" sends the user to LoginActivity; any other status
								// shows the server's "info" text as a toast.
								if (status.equalsIgnoreCase("-99")) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											LoginActivity.class);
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
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", message);
				Util.ShowToast(getActivity(), "获取数据失败");
			}
		};
		// params and callBack were just created, so in practice only a missing network leads here,
		// and the dialog is dismissed because no callback will run.
		if (!NetUtils.hasNetwork(getActivity()) || params == null
				|| callBack == null) {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		} else {
			httpHandler = (XUtilsManager.getHttpUtilsInstance()).send(
					HttpRequest.HttpMethod.POST, "https://app.clinic-portal.example/api.php", params,
					callBack);
		}
	}

	class Item {
		String areaname, id, parent_id;
	}

	private class MyAdapter extends ArrayAdapter<Item> implements
			StickyListHeadersAdapter {

		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.diqu_list_item, null);
			}
			// Rebinds the shared AQuery to this row so the text goes into the row's own view.
			final AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			aq.id(R.id.item).text(item.areaname);

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.diqu_head_list_item, null);
			}
			// The header view is inflated but no data is bound to it, so it shows only the
			// layout's own content.
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Every position returns the same header id, so the whole list sits under one sticky
			// header.
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions are offset by one against the adapter
		Intent data = new Intent();
		String temp = "";
		// With arguments parent_id "P", a row with parent_id "C" and id "D" gives area_ids
		// "P,C,D"; pid is "D" and area_names is "pb cb areaname".
		temp += getArguments().getString("parent_id") + ",";
		temp += adapter.getItem(position - 1).parent_id + ",";
		temp += adapter.getItem(position - 1).id;
		data.putExtra("area_ids", temp);
		data.putExtra("pid", adapter.getItem(position - 1).id);
		data.putExtra("area_names", getArguments().getString("pb") + " "
				+ getArguments().getString("cb") + " "
				+ adapter.getItem(position - 1).areaname);
		// The host activity gets the result intent, and the same intent, with "filter" added, also
		// starts DoctorListActivity.
		getActivity().setResult(Activity.RESULT_OK, data);
		data.putExtra("filter", true);
		data.setClass(getActivity(), DoctorListActivity.class);
		startActivity(data);
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		Intent data = new Intent();
		String temp = "";
		// With arguments parent_id "P" and id "C", area_ids becomes "P,C" and pid "C", so the
		// header chooses the whole parent area; unlike a row click it sets no activity result.
		temp += getArguments().getString("parent_id") + ",";
		temp += getArguments().getString("id");
		data.putExtra("area_ids", temp);
		data.putExtra("pid", getArguments().getString("id"));
		data.putExtra("area_names", getArguments().getString("pb") + " "
				+ getArguments().getString("cb"));
		data.putExtra("filter", true);
		data.setClass(getActivity(), DoctorListActivity.class);
		startActivity(data);
	}

}
