/*
 * Shows a results screen from a fixed layout with a back button and a right-hand button that opens
 * CaptureActivity; no data is loaded here.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

public class DoctorListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yisheng_main_fragment);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("搜索到的医生");
		aQuery.id(R.id.right).visible().background(R.drawable.jia_back).clicked(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the right button is handled here; every click also reaches super.onClick first.
		if(v.getId()==R.id.right){
			startActivity(new Intent(this, CaptureActivity.class));
		}
	}
}
