/*
 * Builds a two-tab screen: the two fragments go into a ViewPager through MyTitleFragmentAdapter,
 * and each fragment takes its tab title from titles at the same index. A TabPageIndicator is bound
 * to the pager so the tabs switch pages.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.androidquery.AQuery;
import com.viewpagerindicator.TabPageIndicator;
import com.obtenex.user.android.adapter.MyTitleFragmentAdapter;
import com.obtenex.user.android.fragment.WodeBingshiFragment;
import com.obtenex.user.android.fragment.WodeFangshiFragment;
import com.obtenex.user.android.widget.MyViewPager;

import java.util.ArrayList;

public class WodejiankangActivity extends BaseActivity {

	private TabPageIndicator indicator;
	private MyViewPager pager;
	private String[] titles = { "病史", "生活方式" };
	private MyTitleFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodejiankang_layout);
		aQuery.id(R.id.title).text("健康档案");
		aQuery.id(R.id.left).visible().clicked(this);

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new WodeBingshiFragment());
		list.add(new WodeFangshiFragment());

		adapter = new MyTitleFragmentAdapter(getSupportFragmentManager(), list,
				titles);
		pager = (MyViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the tab count (2), so both fragments stay alive while
		// switching tabs instead of being destroyed and recreated.
		pager.setOffscreenPageLimit(titles.length);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		pager.setAdapter(adapter);
		// The pager already has its adapter at this point, which the indicator needs because it
		// builds its tabs from the adapter's page titles.
		indicator.setViewPager(pager);
	}

}
