/*
 * Fragment that shows a progress dialog and POSTs token, the stored sex argument and pid 0, then
 * fills a grid with the returned PatientBean list. Tapping a cell POSTs the same endpoint with
 * that item's id as pid, then opens AdjuseCheckChildActivity with extras chosen by whether the
 * reply's data field is empty. Both requests share one httpHandler field, so starting one cancels
 * any still-running request, and onDestroy cancels the last. The dialog is shown before each
 * request and dismissed on every callback path and when there is no network.
 */
package com.tortaren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortaren.activity.AdjuseCheckChildActivity;
import com.tortaren.adapter.AdjuseCheckAdapter;
import com.tortaren.bean.AdjuseCheckBean;
import com.tortaren.bean.PatientBean;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.fragment.BaseFragment;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjuseCheckFragment extends BaseFragment {
	/*
	 * ① 传一个type类型 ② 展示数据 点击跳转，进入详情，传一个id
	 */
	private GridView gridView;
	/**
	 * Built only when a status-1 reply carries a non-null list.
	 */
	private AdjuseCheckAdapter<PatientBean> adapter;
	/**
	 * List from the last status-1 reply; clicks index it by grid position, so it must be the same
	 * list handed to the adapter.
	 */
	private List<PatientBean> data;
	/**
	 * Read from the arguments in onCreateView, sent as the sex parameter in both requests, and
	 * passed on to the child activity.
	 */
	private String gorbsex;
	private String childString;
	/**
	 * Handle of the most recent request from either method; it is cancelled only while its state
	 * is none of FAILURE, SUCCESS or CANCELLED.
	 */
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;

	/**
	 * Stores the value under the key girloRboysex, which onCreateView reads back with
	 * getArguments(), so instances should come from this factory.
	 */
	public static Fragment getFragment(String girloRboy) {
		Fragment frag = new AdjuseCheckFragment();
		Bundle arg = new Bundle();
		arg.putString("girloRboysex", girloRboy);
		frag.setArguments(arg);
		return frag;
	}

	/**
	 * Order matters: gridView and gorbsex must be set before getDataFromNet sends its request and
	 * before the click listener is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_adjusecheck, container, false);
		gridView = (GridView) view.findViewById(R.id.fragment_adjuscheck_main);
		gorbsex = getArguments().getString("girloRboysex");
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		getDataFromNet();
		eventClick();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	private void getDataFromNet() {
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		// The first load always sends pid 0; getCheckChild reuses the same endpoint with a tapped
		// item's id as pid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("sex", gorbsex);
		params.addBodyParameter("pid", "0");
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// An empty body is treated as a failure and toasted; a body that is not valid JSON
				// is only printed, leaving the grid as it was.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject obj1 = new JSONObject(responseInfo.result);
						String data1 = obj1.optString("data");
						// Gson parses the whole body only when data is non-empty: status 1 shows
						// the list, -99 opens LoginActivity, and any other status toasts the
						// server's info text.
						if (!TextUtils.isEmpty(data1)) {
							AdjuseCheckBean addBean = GsonManager.getTbean(
									AdjuseCheckBean.class, responseInfo.result);
							Log.e("addBean.toString()", addBean.toString() + "");
							if (addBean.getStatus().equalsIgnoreCase("1")) {
								data = addBean.getData();
								if (data != null) {
									adapter = new AdjuseCheckAdapter<PatientBean>(
											data, getActivity());
								}
								gridView.setAdapter(adapter);
							} else if (addBean.getStatus().equalsIgnoreCase(
									"-99")) {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										LoginActivity.class);
								getActivity().startActivity(intent);
							} else {
								Util.ShowToast(getActivity(),
										addBean.getInfo());
							}
						} else {
							childString = "";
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
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", msg);
				Util.ShowToast(getActivity(), "获取数据失败");
			}
		};
		// params and callBack are always non-null here, so network availability alone decides;
		// without a network nothing is sent and the dialog closes at once.
		if (NetUtils.hasNetwork(getActivity()) && params != null
				&& callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/api.php?m=Doctormsg&a=getInspectionItemList",
					params, callBack);
		} else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}
	}

	private void eventClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps rely on data filled by the first load; the dialog shown here is closed by
				// getCheckChild's callback or its no-network branch.
				String iduse = data.get(position).getId();
				mDialog.show();
				getCheckChild(iduse, data.get(position).getName());
			}
		});
	}

	/**
	 * The reply's list is not shown here; only whether its data field is empty matters, and that
	 * decides which extras the child activity receives.
	 */
	private void getCheckChild(final String pid, final String name) {
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("sex", gorbsex);
		params.addBodyParameter("pid", pid);
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("responseInfo.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject obj1 = new JSONObject(responseInfo.result);
						Intent intent = new Intent(getActivity(),
								AdjuseCheckChildActivity.class);
						intent.putExtra("sex", gorbsex);
						// Example: for pid 7 with empty data the activity gets the tapped name,
						// iduse -1 and id_use 7; with non-empty data it gets an empty name and
						// iduse 7, with no id_use extra.
						if (TextUtils.isEmpty(obj1.optString("data"))) {
							intent.putExtra("name", name);
							intent.putExtra("iduse", "-1");
							intent.putExtra("id_use", pid);
						} else {
							intent.putExtra("name", "");
							intent.putExtra("iduse", pid);
						}
						getActivity().startActivity(intent);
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
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", msg);
				Util.ShowToast(getActivity(), "获取数据失败");
			}
		};
		// Same network check as the first load; a quick second tap cancels the earlier tap's
		// request through the shared httpHandler before sending its own.
		if (NetUtils.hasNetwork(getActivity()) && params != null
				&& callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"https://app.clinic.example/api.php?m=Doctormsg&a=getInspectionItemList",
					params, callBack);
		} else {
			Util.ShowToast(getActivity(), "没有网络！");
			mDialog.dismiss();
		}
	}
}
