/*
 * Lists pharmacies near the device. onViewCreated registers for Baidu location updates and arms a
 * 15-second timeout; whichever comes first, a location callback or the timeout, runs
 * onReceiveLocation, which cancels the other, stops location and then either shows an error or
 * requests the nearby list by latitude and longitude. The list's empty view carries each status
 * message until rows arrive.
 */
package com.obtenex.user.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obtenex.user.android.R;
import com.obtenex.user.android.YiliaoApplication;
import com.obtenex.user.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近药店（列表）：先用百度定位取得位置，再按经纬度向服务器取附近的药店。定位失败或15秒内没有位置时说明无法显示。
 */
public class YaodiansFragment extends BaseFragment implements BDLocationListener {

	private ArrayAdapter<JSONObject> adapter;
	private Handler handler = new Handler();
	/**
	 * Calls onReceiveLocation with null, which takes the same path as an unusable fix.
	 */
	private Runnable noLocation = new Runnable() {

		@Override
		public void run() {
			onReceiveLocation(null);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.custom_list_no_divider, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resource 0 is never inflated, because getView inflates its own row layout.
		adapter = new ArrayAdapter<JSONObject>(getActivity(), 0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.yaodian_list_item, parent, false);
				}
				// Points the fragment's AQuery at this row instead of creating one per row.
				AQuery aq = aQuery.recycle(convertView);
				JSONObject obj = getItem(position);
				aq.id(R.id.name).text(obj.optString("name"));
				aq.id(R.id.desc).text(obj.optString("address"));
				// A missing or non-numeric star shows as a rating of 0.
				aq.id(R.id.rating).rating((float) obj.optDouble("star", 0));
				return convertView;
			}
		};
		ListView list = (ListView) view.findViewById(android.R.id.list);
		// The empty view shows only while the adapter is empty, so its text works as the status
		// line.
		list.setEmptyView(aQuery.id(R.id.empty).text("正在定位…").getView());
		list.setAdapter(adapter);
		YiliaoApplication.getInstance().registerLocationListener(this);
		YiliaoApplication.getInstance().startLocation();
		handler.postDelayed(noLocation, 15000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timeout and the location listener so neither calls back after the view is
		// gone.
		handler.removeCallbacks(noLocation);
		YiliaoApplication.getInstance().unregisterLocationListener(this);
		YiliaoApplication.getInstance().stopLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 一次位置就够了
		handler.removeCallbacks(noLocation);
		// Unregistering here means only the first fix is used; later fixes cannot request the list
		// again.
		YiliaoApplication.getInstance().unregisterLocationListener(this);
		YiliaoApplication.getInstance().stopLocation();
		// Only GPS and network fixes count; any other location type is treated as no location.
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
			aQuery.id(R.id.empty).text("无法获取您的位置，不能显示附近的药店");
			return;
		}
		aQuery.id(R.id.empty).text("正在查找附近的药店…");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDrugstoreList");
		params.put("token", token);
		params.put("lat", location.getLatitude() + "");
		params.put("lng", location.getLongitude() + "");
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				// json is either the data field or the whole reply; list is read only from a
				// JSONObject, so any other shape adds nothing.
				JSONArray arr = json instanceof JSONObject ? ((JSONObject) json).optJSONArray("list") : null;
				for (int i = 0; arr != null && i < arr.length(); i++) {
					adapter.add(arr.optJSONObject(i));
				}
				// Harmless when rows were added, since the empty view is then hidden.
				aQuery.id(R.id.empty).text("附近没有药店");
			}

			@Override
			public void OnFail(int status) {
				aQuery.id(R.id.empty).text("获取附近的药店失败");
			}
		});
	}
}
