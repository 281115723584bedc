/*
 * Measurement input screen that swaps one of four fragments into a single container as the user
 * taps four radio buttons, starting with the xinqing fragment. The top-bar right button, labelled
 * 历史, opens a history activity chosen by which radio button is checked, and is hidden while the
 * temperature tab is selected. The radio buttons sit in a list whose order (xinqing, tiwen,
 * yundong, shuimian) gives the indexes used both by updateRightButton and by the history lookup.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.viewpagerindicator.TabPageIndicator;
import com.obtenex.user.android.adapter.MyTitleFragmentAdapter;
import com.obtenex.user.android.fragment.ShuimianFragment;
import com.obtenex.user.android.fragment.TiWenFragment;
import com.obtenex.user.android.fragment.XinqingFragment;
import com.obtenex.user.android.fragment.YundongFragment;
import com.obtenex.user.android.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CeliangShuruActivity extends BaseActivity implements
		View.OnClickListener {

	private MyViewPager pager;
	private TabPageIndicator indicator;
	private String titles[] = { "心情", "体温", "运动", "睡眠" };
	private MyTitleFragmentAdapter adapter;
	private RadioButton xqrdbtn, twrdbtn, ydrdbtn, smrdbtn;
	private List<RadioButton> radbtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.celiangshuru_layout);

		xqrdbtn = (RadioButton) findViewById(R.id.activity_celiang_xinqing);
		twrdbtn = (RadioButton) findViewById(R.id.activity_celiang_tiwen);
		ydrdbtn = (RadioButton) findViewById(R.id.activity_celiang_yundong);
		smrdbtn = (RadioButton) findViewById(R.id.activity_celiang_shuimian);

		// The insertion order fixes indexes 0 to 3, which the position checks below rely on.
		radbtns = new ArrayList<RadioButton>();
		radbtns.add(xqrdbtn);
		radbtns.add(twrdbtn);
		radbtns.add(ydrdbtn);
		radbtns.add(smrdbtn);

		aQuery.id(R.id.title).text("测量输入");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("历史").clicked(this);
		aQuery.id(R.id.activity_celiang_xinqing)
				.clicked(CeliangShuruActivity.this);
		aQuery.id(R.id.activity_celiang_tiwen)
				.clicked(CeliangShuruActivity.this);
		aQuery.id(R.id.activity_celiang_yundong)
				.clicked(CeliangShuruActivity.this);
		aQuery.id(R.id.activity_celiang_shuimian)
				.clicked(CeliangShuruActivity.this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_celiang_fragment, new XinqingFragment());
		ft.commit();
	}

	/**
	 * Hides the right button (历史) on the temperature tab and shows it on the others.
	 */
	private void updateRightButton(int position) {
		// For position 1 the button is hidden as soon as any listed radio button is found checked,
		// and the loop stops there; for every other position each pass just sets it visible.
		for (int i = 0; i < radbtns.size(); i++) {
			if (position == 1 && radbtns.get(i).isChecked()) {
				aQuery.id(R.id.right).gone();
				break;
			}else{
				aQuery.id(R.id.right).visible();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tab click replaces the container's fragment with a new instance; other ids,
		// including right, fall to the default case and commit an empty transaction.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (v.getId()) {
		case R.id.activity_celiang_xinqing:
			fragmentTransaction.replace(R.id.activity_celiang_fragment,
					new XinqingFragment());
			updateRightButton(0);
			break;
		case R.id.activity_celiang_tiwen:
			fragmentTransaction.replace(R.id.activity_celiang_fragment,
					new TiWenFragment());
			updateRightButton(1);
			break;
		case R.id.activity_celiang_yundong:
			fragmentTransaction.replace(R.id.activity_celiang_fragment,
					new YundongFragment());
			updateRightButton(2);
			break;
		case R.id.activity_celiang_shuimian:
			fragmentTransaction.replace(R.id.activity_celiang_fragment,
					new ShuimianFragment());
			updateRightButton(3);
			break;

		default:
			break;
		}
		fragmentTransaction.commit();
		// Index 0 opens XinqingHistoryActivity with a title and current_item 0, index 3 opens
		// ShuimianHistoryActivity with current_item 3, and index 2, the yundong button, opens
		// XuetangHistoryActivity; index 1 has no history target.
		if (v.getId() == R.id.right) {
			for (int i = 0; i < radbtns.size(); i++) {
				if (i == 2 && radbtns.get(i).isChecked()) {
					Intent intent = new Intent();
					intent.setClass(this, XuetangHistoryActivity.class);
					startActivity(intent);
				}
				if (i == 0 && radbtns.get(i).isChecked()) {
					Intent intent = new Intent();
					intent.putExtra("title", "心情");
					intent.putExtra("current_item", 0);
					intent.setClass(this, XinqingHistoryActivity.class);
					startActivity(intent);
				}
				if(i==3&&radbtns.get(i).isChecked()){
					Intent intent=new Intent();
					intent.setClass(this, ShuimianHistoryActivity.class);
					intent.putExtra("title", "睡眠");
					intent.putExtra("current_item", 3);
					startActivity(intent);
				}
			}
		}
	}
}
