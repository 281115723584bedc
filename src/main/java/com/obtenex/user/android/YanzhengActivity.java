/*
 * Lets the user type a note and send it to the doctor whose id arrives in the doctor_id intent
 * extra. Tapping the add button calls addDoctorMemo, which posts the note with the inherited
 * token. After a successful reply, the user is returned to MainActivity.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

public class YanzhengActivity extends BaseActivity{

	private EditText memo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yanzheng_layout);

		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).visible().text("医生验证");

		memo=aQuery.id(R.id.memo).getEditText();		
		aQuery.id(R.id.add).clicked(this);

	}
	
	private void addDoctorMemo(){
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addDoctorMemo");
		params.put("token", token);
		
		// The doctor id is sent as req_id, and the memo is sent exactly as typed, even when it is
		// empty.
		params.put("req_id", this.getIntent().getStringExtra("doctor_id"));
		
		params.put("memo", memo.getText().toString());
		
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Util.ShowToast(YanzhengActivity.this, "发送成功！");
						Intent intent=new Intent();
						intent.setClass(YanzhengActivity.this, MainActivity.class);
						// CLEAR_TOP brings an existing MainActivity in the task forward and closes
						// the screens above it; finish also removes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

					@Override
					public void OnFail(int status) {

					}
				});
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Every click is passed to the base class first; only the add button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add://提交
			addDoctorMemo();
			break;

		default:
			break;
		}
	}

}
