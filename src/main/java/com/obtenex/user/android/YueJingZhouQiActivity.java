/*
 * Builds a two-tab pager from two instances of YuejingzhouqiFragement, created with the arguments
 * "1" and "0" and paired in order with the two titles. The adapter, pager and TabPageIndicator are
 * wired in onCreate, and the left title button closes the screen.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.AQuery;
import com.tortaren.fragment.YuejingzhouqiFragement;
import com.lidroid.xutils.http.HttpHandler;
import com.viewpagerindicator.TabPageIndicator;
import com.obtenex.user.android.adapter.MyTitleFragmentAdapter;
import com.obtenex.user.android.widget.MyViewPager;

import java.util.ArrayList;

/**
 * 月经周期
 */
public class YueJingZhouQiActivity extends BaseActivity {
	private HttpHandler<String> httpHandler;
	private MyViewPager pager;
	private TabPageIndicator indicator;
	private MyTitleFragmentAdapter adapter;
	private String[] titles = { "规律","不规律" };
	private YuejingzhouqiFragement fragment1;
	private YuejingzhouqiFragement fragment2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjzq);
		aQuery.id(R.id.title).text("月经周期");
		aQuery.id(R.id.left).visible().clicked(this);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragment1 = YuejingzhouqiFragement.getFragment("1");
		// The list order must match titles: the "1" fragment sits under the first title and the
		// "0" fragment under the second.
		fragment2 = YuejingzhouqiFragement.getFragment("0");
		fragments.add(fragment1);
		fragments.add(fragment2);
		adapter = new MyTitleFragmentAdapter(getSupportFragmentManager(),
				fragments, titles);
		pager = (MyViewPager) findViewById(R.id.activity_yuejing_pager);
		// The offscreen limit equals the tab count, so both fragments are kept alive when
		// switching tabs.
		pager.setOffscreenPageLimit(titles.length);
		indicator = (TabPageIndicator) findViewById(R.id.activity_yuejing_indicator);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

}
