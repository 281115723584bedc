/*
 * Shows a static screen whose only handled item, fujinyaodian, opens FujinYaodianActivity; the
 * back button uses this activity's click handler, which passes it on to super.onClick.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

public class FujinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("发现");
		aQuery.id(R.id.fujinyaodian).clicked(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.fujinyaodian){
			startActivity(new Intent(this,FujinYaodianActivity.class));
		}
	}
	
	
	
}
