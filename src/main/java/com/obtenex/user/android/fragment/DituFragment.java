/*
 * Shows the static map layout; this fragment has no data, request or listener of its own.
 */
package com.obtenex.user.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtenex.user.android.R;

public class DituFragment extends BaseFragment {

	public DituFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ditu_fragment, container, false);
		return view;
	}
}
