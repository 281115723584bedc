/*
 * Shows the add-or-edit screen for a measurement reminder. It sets the title, makes the back
 * button and four rows clickable with this activity as listener (inherited from BaseActivity), and
 * caches the five labels. When the Intent has update=true, the labels are filled from extras and
 * the toggle follows my_switch. Otherwise the toggle starts on for a new reminder.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;

/**
 * 提醒管理 —— 添加提醒
 */
public class TiXingDetailsActivity extends BaseActivity {

	private ToggleButton tb;
	/**
	 * "1" means the reminder is on. It is the default for new reminders and is replaced by the
	 * extra in update mode.
	 */
	private String my_switch = "1";
	private TextView measure_name;
	private TextView measure_freq;
	private TextView measure_time;
	private TextView start_time;
	private TextView end_time;
	/**
	 * The measure_time extra split on single spaces; for example, "08:00 20:00" gives two entries.
	 */
	private String[] measure_times;
	private SimpleDateFormat format;
	private SimpleDateFormat format2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixing_details);
		initView();
	}

	private void initView() {

		aQuery.id(R.id.title).text("添加测量提醒");
		aQuery.id(R.id.left).visible().clicked(this);
		tb = (ToggleButton) findViewById(R.id.tixing);
		aQuery.id(R.id.zq).clicked(this);
		aQuery.id(R.id.sjd).clicked(this);
		aQuery.id(R.id.ks).clicked(this);
		aQuery.id(R.id.js).clicked(this);
		measure_name = aQuery.id(R.id.measure_name).getTextView();
		measure_freq = aQuery.id(R.id.measure_freq).getTextView();
		measure_time = aQuery.id(R.id.measure_time).getTextView();
		start_time = aQuery.id(R.id.start_time).getTextView();
		end_time = aQuery.id(R.id.end_time).getTextView();
		if (getIntent() != null) {
			// Update mode dereferences the my_switch and measure_time extras, so the caller must
			// supply both.
			if (getIntent().getBooleanExtra("update", false)) {
				my_switch = getIntent().getStringExtra("my_switch");
				// Only the exact string "1" turns the toggle on; any other value turns it off.
				if (my_switch.equals("1")) {
					tb.toggleOn();
				} else {
					tb.toggleOff();
				}
				measure_name.setText(getIntent().getStringExtra("measure_name"));
				measure_freq.setText(getIntent().getStringExtra("measure_freq"));
				measure_time.setText(getIntent().getStringExtra("measure_time"));
				start_time.setText(getIntent().getStringExtra("start_time"));
				end_time.setText(getIntent().getStringExtra("end_time"));
				my_switch = getIntent().getStringExtra("my_switch");
				measure_times = getIntent().getStringExtra("measure_time").split(" ");
				measure_time.setText(getIntent().getStringExtra("measure_time"));
			} else {
				// The new-reminder path turns the toggle on, matching the default my_switch of
				// "1".
				tb.toggleOn();
			}
		}
	}

}
