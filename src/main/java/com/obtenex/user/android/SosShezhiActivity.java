/*
 * Loads the user's SOS settings from the server once the window first gains focus, showing an
 * emergency phone number in a text field and a doctor's name on a button. The user can replace
 * either value by picking from another activity, and the title bar's right button posts the edited
 * values back to the server. The doctor's id is kept in a field; it is set by the load response or
 * by the doctor picker and sent with the save. On a successful save the activity returns the phone
 * number and doctor id to its caller and finishes.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.DataListener.OnDateRecieceListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class SosShezhiActivity extends BaseActivity {
	private EditText contact_phone;
	private Button qiuzhuyisheng;
	/**
	 * Doctor id sent as doctor_id on save; it stays "0" until the server response or the doctor
	 * picker supplies one.
	 */
	private String id="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_shezhi_layout);
		qiuzhuyisheng=aQuery.id(R.id.qiuzhuyisheng).clicked(this).getButton();
		aQuery.id(R.id.title).text("SOS设置");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		aQuery.id(R.id.contact).clicked(this);
		contact_phone=aQuery.id(R.id.contact_number).getEditText();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Loading waits for window focus instead of running in onCreate. Clearing is_first
			// keeps later focus changes, such as returning from a picker, from reloading and
			// overwriting a value the user just picked.
			if(is_first){
				is_first=false;
				getSosSet();
			}
		}
	}
	private void getSosSet() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "getSosSet");
		map.put("token", token);
		DataListener.getDataFromUrl(this, map, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						// A missing key or a non-object response is only logged, which can leave
						// the fields partly filled, in the order they are set.
						try {
							JSONObject data = (JSONObject) json;
							contact_phone.setText(data.getString("family_tel"));
							qiuzhuyisheng.setText(data.getString("d_name"));
							id=data.getString("doctor_id");
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int code) {
					}
				});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.qiuzhuyisheng) {
			Intent intent=new Intent();
			intent.setClass(this, QiuzhuYishengListActivity.class);
			// Request codes 2 (doctor) and 1 (contact) are matched in onActivityResult below.
			startActivityForResult(intent, 2);
		}else if (v.getId()==R.id.contact) {
			Intent intent=new Intent();
			intent.setClass(this, ContactListActivity.class);
			startActivityForResult(intent, 1);
		}else if (v.getId()==R.id.right) {
			updateSosSet();
		}
	}
	private void updateSosSet(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "updateSosSet");
		map.put("token", token);
		map.put("family_tel", contact_phone.getText().toString());
		map.put("doctor_id", id);
		map.put("d_name", qiuzhuyisheng.getText().toString());
		DataListener.getDataFromUrl(this, map, aQuery,
				new OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(SosShezhiActivity.this, "设置成功！");
						// The caller receives the same phone text and doctor id that were just
						// posted.
						Intent data=new Intent();
						data.putExtra("family_tel", contact_phone.getText().toString());
						data.putExtra("doctor_id", id);
						setResult(RESULT_OK, data);
						finish();
					}
					@Override
					public void OnFail(int code) {
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns no data changes nothing.
		if (data != null) {
			if (requestCode==1) {
				contact_phone.setText(data.getStringExtra("contact_phone"));
			}else if (requestCode==2) {
				qiuzhuyisheng.setText(data.getStringExtra("truename"));
				// Name and id are replaced together, so the save sends a matching pair.
				id=data.getStringExtra("id");
			}
		}
	}
}
