/*
 * Hosts one of three search fragments in fragemt_search_main, switched by three radio buttons.
 * onCreate shows KeshiFragment first. Each newly checked button then replaces the current fragment
 * with a fresh instance through replace, which also passes is_select_all=true as arguments. The
 * back key closes the screen directly.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.tortaren.fragment.JibingSearchFragment;
import com.obtenex.user.android.fragment.KeshiFragment;
import com.obtenex.user.android.fragment.ProvinceFragment;

public class FilterYishengActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton yiyuan,diqu,jibing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yisheng_search_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("搜索医生");
		yiyuan = (RadioButton) findViewById(R.id.ajl);
		diqu = (RadioButton) findViewById(R.id.afwcs);
		jibing = (RadioButton) findViewById(R.id.afwcssa);
		yiyuan.setOnCheckedChangeListener(this);
		diqu.setOnCheckedChangeListener(this);
		jibing.setOnCheckedChangeListener(this);
		replace(new KeshiFragment());
	}

	/**
	 * setArguments has to run before the transaction commits and the fragment attaches. A new
	 * Bundle is made on each call, so instances never share arguments.
	 */
	private void replace(Fragment fragment) {
		//使用Fragment + Fragmentmanager + FragmentTransaction;
		FragmentTransaction xFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();	
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_select_all", true);
		fragment.setArguments(bundle);
		xFragmentTransaction.replace(R.id.fragemt_search_main,
				fragment);
		xFragmentTransaction.commit();
	}

	/**
	 *  物理按键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both the unchecked and the checked button report here; filtering on isChecked keeps it
		// to one replace per switch.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.ajl:
				replace(new KeshiFragment());
				break;
			case R.id.afwcs:
				replace(new ProvinceFragment());
				break;
			case R.id.afwcssa:
				replace(new JibingSearchFragment());
				break;
			}
		}
	}
}
