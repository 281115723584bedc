/*
 * Serves the given list of fragments as ViewPager pages by position. The list is kept by
 * reference, so getItem and getCount read it as it stands at each call.
 */
package com.tortaren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组 Fragment 作为 ViewPager 的页面。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
