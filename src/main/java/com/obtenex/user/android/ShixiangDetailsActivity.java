/*
 * Shows one item passed in as a JSON string under the "json" extra and lets the user mark it as
 * taken. setData fills title and content, keeps rel_id as linux_time, and enables the button only
 * when rel_did is "0". A tap posts a=addDrugLog with the token and linux_time; on success the
 * button is disabled and relabelled.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ShixiangDetailsActivity extends BaseActivity {
	private String linux_time;
	private Button fuyong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shixiangdetails_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		fuyong=aQuery.id(R.id.fuyong).getButton();
		fuyong.setOnClickListener(this);
		setData();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.fuyong) {
			addDrugLog();
		}
	}
	/**
	 * 服用
	 */
	private void addDrugLog() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "addDrugLog");
		params.put("token", token);
		params.put("linux_time", linux_time);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(ShixiangDetailsActivity.this, "操作成功！");
				fuyong.setEnabled(false);
				fuyong.setText("已服用");
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only clears is_first; nothing on this screen is loaded on focus.
		if (hasFocus&&is_first) {
			is_first=false;
		}
	}
	
	private void setData(){
		try {
			JSONObject obj=new JSONObject(getIntent().getStringExtra("json"));
			aQuery.id(R.id.content).text(obj.getString("content"));
			aQuery.id(R.id.title).text(obj.getString("title"));
			
			String rel_did=obj.getString("rel_did");
			linux_time=obj.getString("rel_id");
			// Any rel_did other than "0" counts as already taken; if the extra fails to parse,
			// linux_time stays null and the button keeps its layout state.
			if (rel_did.equals("0")) {
				fuyong.setEnabled(true);
			}else {
				fuyong.setEnabled(false);
				fuyong.setText("已服用");
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
}
