/*
 * Lets the user pick an appointment time from a schedule passed in as the "json" intent extra.
 * parseJson turns each array entry into a date key with its list of Times, keeps them in array
 * order, and builds one TimeFragment and one tab title per date. The tab whose date equals the
 * "date" extra is selected first. The add and minus arrows then step the selected tab within the
 * tab range.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.viewpagerindicator.TabPageIndicator;
import com.obtenex.user.android.adapter.MyTitleFragmentAdapter;
import com.obtenex.user.android.entity.Times;
import com.obtenex.user.android.fragment.TimeFragment;
import com.obtenex.user.android.widget.IndexViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTimeActivity extends BaseActivity implements TabPageIndicator.OnTabReselectedListener {
	private static final String[] WEEKS = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六", };
	/**
	 * DATES is only read for its length, seven, which sets the pager's offscreen page limit.
	 */
	private String[] DATES = new String[WEEKS.length];
	/**
	 * Insertion order is kept, so tab index follows the order of the JSON array. A repeated date
	 * overwrites the earlier list but keeps its first position.
	 */
	private HashMap<String, ArrayList<Times>> data = new LinkedHashMap<String, ArrayList<Times>>();
	private TabPageIndicator indicator;
	private IndexViewPager pager;
	private MyTitleFragmentAdapter adapter;
	private int current_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("选择预约时间");
		aQuery.id(R.id.add).clicked(this);
		aQuery.id(R.id.minus).clicked(this);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setOnTabReselectedListener(this);
		pager = (IndexViewPager) findViewById(R.id.pager);
		pager.setScanScroll(false);
		parseJson();
	}

	private void parseJson() {
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("json"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String date = obj.getString("date");
				ArrayList<Times> ts = new ArrayList<Times>();
				JSONArray times = obj.getJSONArray("times");
				for (int j = 0; j < times.length(); j++) {
					JSONObject o = times.getJSONObject(j);
					Times t = new Times();
					t.setId(o.getString("id"));
					t.setPrice(o.getString("price"));
					t.setIs_empty(o.getString("is_empty"));
					t.setStart_t(o.getString("start_t"));
					t.setEnd_t(o.getString("end_t"));
					ts.add(t);
				}
				data.put(date, ts);
			}

			ArrayList<Fragment> framents = new ArrayList<Fragment>();
			int index = 0;
			String[] titles = new String[data.size()];
			for (Map.Entry<String, ArrayList<Times>> item : data.entrySet()) {
				// Only the part of the key before the first space is used as the date. A key "A B"
				// gives date "A" and the two-line title "A\nB".
				String date = item.getKey().split(" ")[0];
				titles[index] = item.getKey().replace(" ", "\n");
				// If no date matches, current_item stays 0 and the first tab opens. A missing
				// "date" extra throws here, and the catch skips the pager setup.
				if (getIntent().getStringExtra("date").equals(date))
					current_item = index;
				framents.add(new TimeFragment(date, item.getValue()));
				index++;
			}

			adapter = new MyTitleFragmentAdapter(getSupportFragmentManager(), framents, titles);
			pager.setAdapter(adapter);
			pager.setOffscreenPageLimit(DATES.length);
			indicator.setViewPager(pager);
			indicator.setCurrentItem(current_item);
		} catch (Exception e) {
			// Any parse error ends setup here, leaving the pager without an adapter.
			AQUtility.debug(e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The arrows go on from the shown tab, which a tapped tab may have changed.
		current_item = pager.getCurrentItem();
		if (v.getId() == R.id.add) {
			// The index is clamped: with 5 tabs, pressing add on index 4 keeps 4, and minus on 0
			// keeps 0.
			if ((current_item) >= adapter.getCount() - 1)
				current_item = adapter.getCount() - 1;
			else
				current_item++;
			indicator.setCurrentItem(current_item);
		} else if (v.getId() == R.id.minus) {
			if ((current_item) <= 0)
				current_item = 0;
			else
				current_item--;
			indicator.setCurrentItem(current_item);
		}
	}

	@Override
	public void onTabReselected(int position) {
		// onClick rereads the pager's current item, so this value is replaced on the next arrow
		// tap.
		current_item = position;
	}
}
