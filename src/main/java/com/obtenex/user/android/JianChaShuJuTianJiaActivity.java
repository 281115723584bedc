/*
 * Hosts the inspection-data form in R.id.main. It starts with NvXingJianChaFragment for "女", and
 * the two sex buttons swap in the same fragment for "男" or "女". The tixing extra is read once and
 * passed to each fragment.
 */
package com.obtenex.user.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * @ClassName JianChaShuJuTianJiaActivity
 * @Description 检测数据添加
 */
public class JianChaShuJuTianJiaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jianchashujutianjia);
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.left).clicked(this);
		aQuery.id(R.id.sex_nan).clicked(this);
		aQuery.id(R.id.sex_nv).clicked(this);
		aQuery.id(R.id.title).text("检测数据");
		aQuery.id(R.id.left).visible().clicked(this);
		if (getIntent() != null)
			isTiXing = getIntent().getBooleanExtra("tixing", false);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main, NvXingJianChaFragment.getFragment("女", isTiXing));
		ft.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click and committed even for the back button, when
		// nothing has been replaced.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.sex_nv:
			ft.replace(R.id.main,
					NvXingJianChaFragment.getFragment("女", isTiXing));
			break;
		case R.id.sex_nan:
			ft.replace(R.id.main,
					NvXingJianChaFragment.getFragment("男", isTiXing));
			break;

		}
		ft.commit();
		super.onClick(v);
	}

	/**
	 * Stays false when the launching intent has no tixing extra.
	 */
	private boolean isTiXing;
}
