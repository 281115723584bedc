/*
 * A fragment that only inflates the fixed layout fragment_nan_jiancha. It loads no data and
 * handles no input, and onActivityCreated does nothing beyond calling the base class.
 */
package com.obtenex.user.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtenex.user.android.R;

/**
 * 男性检查
 */
public class NanXingJianChaFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_nan_jiancha, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
