/*
 * Shows one picture and, when tapped, opens a MyViewPagerDialog over the whole list starting at
 * this picture's index.
 */
package com.tortaren.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtenex.user.android.R;
import com.obtenex.user.android.fragment.BaseFragment;

import java.util.ArrayList;

public class PicFragment extends BaseFragment {

	private String pic;
	private ArrayList<String> pics;
	private int index;
	public PicFragment() {
		
	}
	
	/**
	 * Supplies the picture shown here, the full list and its position in that list; the empty
	 * constructor leaves them unset.
	 */
	public PicFragment(String pic,ArrayList<String> pics,int index) {
		this.pic = pic;
		this.pics = pics;
		this.index = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.img_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The dialog receives the index and list through its arguments and is shown with the child
		// fragment manager under the tag dialog. The picture loads with memory and file caching
		// on.
		aQuery.id(R.id.img).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				MyViewPagerDialog dialog = new MyViewPagerDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putStringArrayList("pics", pics);
				dialog.setArguments(bundle);
				dialog.show(ft, "dialog");
			}
		}).image(pic,true,true);
	}
	
	

}
