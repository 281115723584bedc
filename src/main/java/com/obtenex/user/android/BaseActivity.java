package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.androidquery.AQuery;

/**
 * 所有界面的父类：提供aQuery、"setting"配置、token和标题栏返回键。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected AQuery aQuery;
	protected android.content.SharedPreferences setting;
	protected String token;
	// Cleared by subclasses on the first window focus, which starts their first load.
	protected boolean is_first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		token = setting.getString("token", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login on another screen replaces the stored token.
		token = setting.getString("token", "");
	}

	/**
	 * 标题栏返回键；其他点击由子类处理。
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
	}
}
