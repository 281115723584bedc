/*
 * Loads the hospital list once from the server and shows it in a list that can be indexed by first
 * letter. A progress dialog covers the first request. The result either fills the adapter, sends
 * the user to the login screen or shows the server's message. The adapter's SectionIndexer maps
 * the fast-scroll letters to list positions by looking at each hospital's first_char. Tapping a
 * row opens the doctor list for that hospital.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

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
import com.obtenex.user.android.util.StringMatcher;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.IndexableListView;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院列表，按首字母索引
 */
public class KeshiFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private IndexableListView list;

	/**
	 * Filled only by a successful response, in the order the server sends.
	 */
	private ArrayList<Item> hospitals;

	private MyAdapter adapter;

	/**
	 * Handle of the latest request. Its state shows whether that request is still running and so
	 * can be cancelled.
	 */
	private HttpHandler<String> httpHandler;

	private MyProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.indexable_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (IndexableListView) view.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(true);
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		hospitals = new ArrayList<KeshiFragment.Item>();
		adapter = new MyAdapter();
		list.setAdapter(adapter);

		getDataFromNet();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only a request that is still running, so a callback does not arrive after the
		// fragment is gone.
		if ((httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler
				.getState() != HttpHandler.State.CANCELLED)) {
			httpHandler.cancel();
		}
	}

	/**
	 * 从服务器端获取数据
	 */
	private void getDataFromNet() {
		// An unfinished earlier request is cancelled first, so two callbacks never both append to
		// hospitals.
		if ((httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler
				.getState() != HttpHandler.State.CANCELLED)) {
			httpHandler.cancel();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// An empty body is ignored, and the dialog is already dismissed above.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsObject = new JSONObject(responseInfo.result);
						if (jsObject != null) {
							String status = jsObject.optString("status");
							String info = jsObject.optString("info");

							// Status "1" means data is present. "-99" opens the login screen. Any
							// other status shows the server's info text as a toast.
							if (status.equalsIgnoreCase("1")) {
								JSONArray jsaArray = jsObject.getJSONArray("data");// 将从服务器端获取到的json里面data后面的值以json数组形式返回
								for (int i = 0; i < jsaArray.length(); i++) {
									JSONObject obj = jsaArray.getJSONObject(i);
									Item item = new Item();
									item.hname = obj.getString("hname");
									item.id = obj.getString("id");
									item.first_char = obj.getString("first_char");
									// Items are appended, not replacing earlier ones, so each
									// successful call adds to the list.
									hospitals.add(item);
								}
								adapter.notifyDataSetChanged();
							} else if (status.equalsIgnoreCase("-99")) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivity(intent);
							} else {
								
								Util.ShowToast(getActivity(), info);
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
		// With no network no request is sent, so the dialog has to be dismissed here or it would
		// stay up.
		if (NetUtils.hasNetwork(getActivity()) && null != params && null != callBack) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://api.clinic.example/api.php?a=getHospitalList", params, callBack);
		} else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		Item item=(Item)adapter.getItem(position);
		intent.putExtra("name", item.hname);
		intent.putExtra("id", item.id);
		// The hospital id is sent under both "id" and "pid".
		intent.putExtra("pid", item.id);
		intent.putExtra("filter", true);
		intent.setClass(getActivity(), DoctorListActivity.class);
		startActivity(intent);
	}

	private class Item {
		private String first_char, hname, id;
	}

	private class MyAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * The 27 section labels: "#" for entries starting with a digit, then A to Z. Section
		 * numbers used below are indexes into this string.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getCount() {
			return hospitals.size();
		}

		@Override
		public Object getItem(int position) {
			return hospitals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.child_layout, null);
			}
			Item item = (Item)getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			aq.id(R.id.name).text(item.hname);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Walks from the requested section back toward "#" and returns the first hospital
			// index that matches, so a letter with no hospitals jumps to the nearest earlier
			// letter that has some. For example, if no name starts with C, section 3 returns the
			// first B entry. If nothing matches at all, the result is 0. Each first_char must be
			// non-empty, since charAt(0) is read.
			String str = "0";
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < hospitals.size(); j++) {
					// Section 0 ("#") matches any hospital whose first_char starts with a digit
					// from 0 to 9.
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							str = hospitals.get(j).first_char.charAt(0) + "";
							if (StringMatcher.match(String.valueOf(str), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						str = hospitals.get(j).first_char.charAt(0) + "";
						if (StringMatcher.match(String.valueOf(str), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns section 0 for every position.
			return 0;
		}
	}

}
