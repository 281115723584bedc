/*
 * Shows a grid of top-level inspection items for the sex given in the fragment arguments. Each tap
 * asks the server for that item's children and opens the child screen. One progress dialog is
 * shown before each request and dismissed in that request's callbacks. The child request's handle
 * is kept in a field, so a new tap or destroying the fragment cancels a request still running. The
 * reply's status decides the child screen's extras, a login redirect or a toast.
 */
package com.obtenex.user.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.activity.AdjuseCheckChildActivity;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.fragment.BaseFragment;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//女性检查界面
public class NvXingJianChaFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private GridView adjuscheck;
	private MyAdapter adapter;

	private MyProgressDialog mDialog;
	private SharedPreferences setting;
	/**
	 * Holds only the latest child-item request, so the cancel checks here and in onDestroy reach
	 * no earlier ones.
	 */
	private HttpHandler<String> httpHandler;

	private int TAG = -1;

	/**
	 * Read from the arguments and forwarded to the child screen unchanged.
	 */
	private Boolean isTiXing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_nv_jiancha, container, false);
		// Arguments must come from getFragment; without them getArguments() is null and this line
		// throws.
		isTiXing = getArguments().getBoolean("isTiXing");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This AQuery is bound to the fragment's root view, and the adapter recycles it for each
		// grid row.
		aQuery = new AQuery(view);
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		adjuscheck = (GridView) view
				.findViewById(R.id.fragment_adjuscheck_main);
		adapter = new MyAdapter(getActivity());
		adjuscheck.setAdapter(adapter);
		adjuscheck.setOnItemClickListener(this);

		mDialog = new MyProgressDialog(getActivity());
		// The dialog stays up until the list request's success or failure callback dismisses it.
		mDialog.show();
		getInspectionItemList();
	}

	/**
	 * Bundles the sex and the reminder flag that onCreateView, both requests and the child intent
	 * later read from the arguments.
	 */
	public static NvXingJianChaFragment getFragment(String sex, boolean isTiXing) {
		NvXingJianChaFragment fragment = new NvXingJianChaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sex", sex);
		bundle.putBoolean("isTiXing", isTiXing);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A child request still in flight is cancelled, so its callback never runs without an activity.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	// 0表示最外层；
	private void getInspectionItemList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getInspectionItemList");
		params.put("m", "Membermsg");
		params.put("sex", getArguments().getString("sex"));
		params.put("pid", "0");
		params.put("token", setting.getString("token", ""));

		DataListener.getDataFromUrl2(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						if (json instanceof JSONArray) {
							try {
								Log.e("JSONArray", json + "");
								// The list is cleared before refilling, so a repeated load shows
								// no duplicates; a parse error partway through keeps the rows
								// added so far.
								adapter.clear();
								JSONArray arr = (JSONArray) json;
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Item item = new Item();
									item.id = obj.optString("id");
									item.pid = obj.optString("pid");
									item.sex = obj.optString("sex");
									item.name = obj.optString("name");
									adapter.add(item);
								}

							} catch (Exception e) {
								AQUtility.debug(e);
							}
						}

					}

					@Override
					public void OnFail(int status) {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
					}
				});
	}


	/**
	 * pid is the tapped item's id and name its label; the same endpoint as the top-level list is
	 * posted with this pid to learn whether the item has children.
	 */
	private void getCheckChild(final String pid, final String name) {
		// 取消尚未结束的请求
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {

			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", setting.getString("token", ""));
		params.addBodyParameter("sex", getArguments().getString("sex"));
		params.addBodyParameter("pid", pid);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("检查是否有子项", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						if (jsObject != null) {
							String info = jsObject.optString("info");
							String status = jsObject.optString("status");// 根据返回情况确定去往哪个界面
							
							// 同时传出性别和是否从提醒界面过来
							Intent intent = new Intent(getActivity(),
									AdjuseCheckChildActivity.class);
							intent.putExtra("sex", getArguments()
									.getString("sex"));
							intent.putExtra("isTiXing", isTiXing );
							// Status "0" with empty data means a leaf item: the item's own id goes
							// in id_use and iduse is "-1". Status "0" with non-empty data starts
							// nothing.
							if (status.equalsIgnoreCase("0")) {
								// 该项目没有子项
								if (TextUtils.isEmpty(jsObject
										.optString("data"))) {
									intent.putExtra("name", name);
									intent.putExtra("iduse", "-1");
									intent.putExtra("id_use", pid);
									intent.putExtra("type", name);
									startActivity(intent);
								}

							} else if (status.equalsIgnoreCase("1")) {
								if (!TextUtils.isEmpty(jsObject
										.optString("data"))) {
									intent.putExtra("type", name);
									intent.putExtra("name", "");
									// The -1 here is put as an int, while the leaf branch above
									// puts id_use as a String.
									intent.putExtra("id_use", -1);
									intent.putExtra("iduse", pid);
									startActivity(intent);
								}
							} else if (status.equalsIgnoreCase("-99")) {
								Intent intent2 = new Intent();
								intent2.setClass(getActivity(),
										LoginActivity.class);
								startActivity(intent2);
							} else {
								Util.ShowToast(getActivity(), info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				} else {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Util.ShowToast(getActivity(), "获取数据失败");
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", msg);
				Util.ShowToast(getActivity(), "获取数据失败");
			}
		};

		// Without a network the dialog shown by onItemClick is dismissed here, and httpHandler
		// keeps its previous value.
		if (NetUtils.hasNetwork(getActivity()) && params != null
				&& callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.example/api.php?m=Membermsg&a=getInspectionItemList",
					params, callBack);
		} else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}
	}

	/**
	 * One grid entry; pid is "0" for the top-level items loaded here.
	 */
	class Item {
		private String id;
		private String name;
		private String sex;
		private String pid;
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			// Resource id 0 is never inflated, because getView supplies its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.nan_layout_item, null);
			}
			// Recycling the shared AQuery onto the row view avoids a new query object per row.
			AQuery aq = aQuery.recycle(convertView);
			Item item = getItem(position);
			aq.id(R.id.text1).text(item.name);
			return convertView;
		}
	}

	/**
	 * The dialog is shown before the request; every path through getCheckChild's callbacks or its
	 * no-network branch dismisses it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item = adapter.getItem(position);
		String iduse = item.id;
		mDialog.show();
		getCheckChild(iduse, item.name);
	}
}
