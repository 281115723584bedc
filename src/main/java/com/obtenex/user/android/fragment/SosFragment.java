/*
 * Shows a screen titled 社区 whose four entries each open ActivityTaolun. It also holds two
 * requests. getSosSet stores family_tel and doctor_id from the server into fields, and popSOS
 * sends action popSOS with the stored doctor_id. popSOS therefore needs getSosSet to have
 * succeeded first, or the doctor_id it sends is null.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.AQUtility;
import com.tortaren.activity.ActivityTaolun;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class SosFragment extends BaseFragment implements View.OnClickListener {
	
	private String family_tel;
	private String doctor_id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sos_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.fragment_list_beiyun).clicked(this);
		aQuery.id(R.id.fragment_list_jingli).clicked(this);
		aQuery.id(R.id.fragment_list_ivf).clicked(this);
		aQuery.id(R.id.fragment_list_xingl).clicked(this);
		aQuery.id(R.id.title).text("社区");
		
	}

	@Override
	public void onClick(View v) {
		// Each of the four handled ids starts this same intent with no extras; any other id does
		// nothing, and super.onClick is not called.
		Intent intent = new Intent(getActivity(),ActivityTaolun.class);
		switch (v.getId()) {
		case R.id.fragment_list_beiyun:
			startActivity(intent);
			break;
		case R.id.fragment_list_jingli:
			startActivity(intent);
			break;
		case R.id.fragment_list_ivf:
			startActivity(intent);
			break;
		case R.id.fragment_list_xingl:
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void popSOS(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The token comes from the inherited token field, while getSosSet reads it from the
		// setting preferences.
		params.put("token", token);
		params.put("a", "popSOS");
		params.put("doctor_id", doctor_id);
		
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(getActivity(), "消息发送成功！");
				
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	
	private void getSosSet(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getSosSet");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				// If the reply is not a JSONObject or lacks both keys, the error is logged and the
				// fields keep their old values. If only doctor_id is missing, family_tel is still
				// updated.
				try{
				JSONObject obj = (JSONObject)json;
				family_tel = obj.getString("family_tel");
				doctor_id = obj.getString("doctor_id");
				}catch(Exception e){
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
			}
		});
	}

}
