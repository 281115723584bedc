/*
 * A full-screen DialogFragment that builds one ImageView per picture address, loads each with
 * AQuery and pages through them with MyPagerAdapter, starting at the requested index. Every image
 * shares this fragment as its click listener, and that listener's only action is to close the
 * dialog.
 */
package com.obtenex.user.android.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.obtenex.user.android.R;
import com.tortaren.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全屏左右翻看图片的对话框。参数："index"（先显示第几张）和 "pics"（图片地址，
 * String[] 或 ArrayList&lt;String&gt; 都可以）。点图片或返回键关闭。
 */
public class MyViewPagerDialog extends DialogFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the dialog is created, for the fullscreen theme to
		// take effect.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_dialog_layout, container, false);
		Bundle args = getArguments();
		String[] array = args.getStringArray("pics");
		// The String[] form is tried first; when it is absent the ArrayList form under the same
		// key is read.
		List<String> pics = array != null ? Arrays.asList(array) : args.getStringArrayList("pics");
		AQuery aq = new AQuery(view);
		List<View> images = new ArrayList<View>();
		for (String pic : pics) {
			ImageView image = new ImageView(getActivity());
			image.setOnClickListener(this);
			// The two true flags turn on AQuery's memory and file caching for the image.
			aq.id(image).image(pic, true, true);
			images.add(image);
		}
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new MyPagerAdapter(images));
		// An index missing from the arguments reads as 0, which is the first picture.
		pager.setCurrentItem(args.getInt("index"));
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
