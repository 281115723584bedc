/*
 * Adds page titles to MyFragmentAdapter's pages by indexing a fixed array.
 */
package com.obtenex.user.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tortaren.adapter.MyFragmentAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 页面（TabPageIndicator 用 getPageTitle 生成选项卡），titles[i] 是第 i 页的标题。
 */
public class MyTitleFragmentAdapter extends MyFragmentAdapter {

	private final String[] titles;

	public MyTitleFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm, fragments);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs an entry for every page; a position past its end throws
		// ArrayIndexOutOfBoundsException.
		return titles[position];
	}
}
