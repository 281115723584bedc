/*
 * Shows two record lists as fragments in a FragmentTabHost, with two radio buttons choosing the
 * tab instead of the host's own indicators. Tab 0 holds ChongzhijiluFragment and tab 1
 * JiaoyijiluFragment, in the order they are added.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obtenex.user.android.fragment.ChongzhijiluFragment;
import com.obtenex.user.android.fragment.JiaoyijiluFragment;

public class DingdanJiluActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdanjilu_layout);
		aQuery.id(R.id.title).text("订单记录");
		aQuery.id(R.id.left).visible().clicked(this);

		chongzhi = (RadioButton) findViewById(R.id.ajl);
		jiaoyi = (RadioButton) findViewById(R.id.afwcs);

		chongzhi.setOnCheckedChangeListener(this);
		jiaoyi.setOnCheckedChangeListener(this);

		host = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, because the host needs the fragment manager and content
		// container to create tabs.
		host.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		host.addTab(host.newTabSpec("chongzhi").setIndicator("chongzhi"),
				ChongzhijiluFragment.class, null);
		host.addTab(host.newTabSpec("jiaoyi").setIndicator("jiaoyi"),
				JiaoyijiluFragment.class,null);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also calls this method, so only the newly checked button switches tabs. ajl
		// maps to tab 0 and afwcs to tab 1, matching the addTab order.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.ajl:
				host.setCurrentTab(0);
				break;
			case R.id.afwcs:
				host.setCurrentTab(1);
				break;
			}
		}
	}

	private RadioButton chongzhi, jiaoyi;
	private FragmentTabHost host;
}
