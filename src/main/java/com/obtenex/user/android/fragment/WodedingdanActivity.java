/*
 * An activity whose onCreate runs only the BaseActivity setup and sets no layout of its own.
 */
package com.obtenex.user.android.fragment;

import android.os.Bundle;

import com.obtenex.user.android.BaseActivity;

/**
 * 我的订单
 *
 */
public class WodedingdanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
