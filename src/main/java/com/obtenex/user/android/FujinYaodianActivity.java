/*
 * Shows nearby pharmacies as either a map tab or a list tab inside a MyFragmentTabHost, with two
 * radio buttons picking the tab.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.obtenex.user.android.fragment.DituFragment;
import com.obtenex.user.android.fragment.YaodiansFragment;
import com.obtenex.user.android.widget.MyFragmentTabHost;

public class FujinYaodianActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private MyFragmentTabHost host;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujinyaodian_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("附近药店");
		((RadioButton)findViewById(R.id.ditu)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.liebiao)).setOnCheckedChangeListener(this);
		host = (MyFragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before addTab. Tabs are added map first, then list, so index 0 is
		// DituFragment and index 1 is YaodiansFragment, matching the indices used in
		// onCheckedChanged.
		host.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);  
        host.addTab(host.newTabSpec("dt").setIndicator("dt"), DituFragment.class, null);  
        host.addTab(host.newTabSpec("lb").setIndicator("lb"), YaodiansFragment.class, null);  
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs; the one being unchecked is ignored.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.ditu:
				host.setCurrentTab(0);
				break;
			case R.id.liebiao:
				host.setCurrentTab(1);
				break;
			default:
				break;
			}
		}
	}
}
