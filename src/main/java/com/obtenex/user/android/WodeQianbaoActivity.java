/*
 * Wallet screen. onCreate shows a progress dialog and fetches the user's account string with
 * getMyAccount; the result is displayed and kept in account. The bind button opens
 * ChongzhiActivity with that account, but only after a successful load. The other button always
 * opens DingdanJiluActivity.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class WodeQianbaoActivity extends BaseActivity {
	private String account;
	/**
	 * Shown in onCreate before the request starts; both callbacks dismiss it, so it closes whether
	 * the request succeeds or fails.
	 */
	private MyProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qianbao_layout);
		
		mDialog = new MyProgressDialog(this);
		
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的钱包");
		aQuery.id(R.id.bangding).clicked(this);
		aQuery.id(R.id.tixian).clicked(this);
		
		mDialog.show();
		
		getMyAccount();
	}
	
	/**
	 * 取得账户
	 */
	private void getMyAccount(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyAccount");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				if(mDialog!=null&&mDialog.isShowing())
					mDialog.dismiss();
				try {
					if(json instanceof JSONObject){
						JSONObject obj = (JSONObject)json;
						aQuery.id(R.id.account).text(obj.getString("account"));
						// Saved so the bind button can pass it on; it remains null if the request
						// fails or the response lacks the key.
						account = obj.getString("account");
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
				if(mDialog!=null&&mDialog.isShowing())
					mDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bangding:
			// Before a successful load account is null, so the click is ignored rather than
			// opening the screen without an account.
			if(!TextUtils.isEmpty(account)){
				Intent intent = new Intent();
				intent.putExtra("account", account);
				intent.setClass(this, ChongzhiActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tixian:
			Intent intent = new Intent();
			intent.setClass(this, DingdanJiluActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
