/*
 * Shows one welcome image loaded from a URL and leaves the welcome flow when the page's click view
 * is tapped. The URL comes only through the one-argument constructor. The click handler marks the
 * first run as done in the inherited preferences, then chooses the login or main screen by whether
 * the inherited token is empty.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.MainActivity;
import com.obtenex.user.android.R;

public class DownloadFragment2 extends BaseFragment {

	private String url;
	
	/**
	 * A fragment rebuilt by the framework through this constructor has a null url, so no image is
	 * loaded.
	 */
	public DownloadFragment2(){
		
	}
	public DownloadFragment2(String url) {
		super();
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wel_img, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		// The two false flags turn off AQuery's memory and file caching for this image.
		aQuery.id(R.id.img).image(url,false,false);
		aQuery.id(R.id.click).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so "is_first" is already false when the next screen
				// starts.
				setting.edit().putBoolean("is_first", false).commit();
				if(TextUtils.isEmpty(token)){
					Intent intent=new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					// The login path does not finish the host activity, so it stays on the back
					// stack; the main-screen path finishes it.
					getActivity().startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClass(getActivity(), MainActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
	}

}
