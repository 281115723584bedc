/*
 * Browses the chosen pictures and lets the user delete them. Deletions change private copies of
 * Bimp's lists, so "exit" throws them away. done() writes the copies back, lowers Bimp.max and
 * returns to the caller. backTo maps a caller tag to an activity and is also used by
 * XiangceActivity.
 */
package com.obtenex.user.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtenex.user.android.util.Bimp;

import java.util.ArrayList;

/**
 * 查看已选的图片（从第"ID"张开始），可删除。"完成"把删除记入Bimp并回到"tag"指的界面，"返回"放弃删除。
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager pager;
	/**
	 * Copied when the activity is built, before onCreate, so a deletion changes Bimp only when
	 * done() runs.
	 */
	private ArrayList<Bitmap> bmp = new ArrayList<Bitmap>(Bimp.bmp);
	private ArrayList<String> drr = new ArrayList<String>(Bimp.drr);

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(bmp.get(position));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// Forces the pager to rebuild every page after a deletion; otherwise it could keep showing
		// the removed bitmap.
		@Override
		public int getItemPosition(Object object) {
			// 删除后所有页重建
			return POSITION_NONE;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		aQuery.id(R.id.photo_bt_exit).clicked(this);
		aQuery.id(R.id.photo_bt_del).clicked(this);
		aQuery.id(R.id.photo_bt_enter).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			// bmp and drr share indexes, so removing at the current page drops the same picture
			// from both.
			int i = pager.getCurrentItem();
			bmp.remove(i);
			drr.remove(i);
			// Deleting the last picture saves at once, since no page is left to show.
			if (bmp.isEmpty()) {
				done();
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.photo_bt_enter:
			done();
			break;
		default:
			break;
		}
	}

	private void done() {
		// bmp和drr下标一致；max是已解码的张数
		Bimp.max -= Bimp.bmp.size() - bmp.size();
		Bimp.bmp.clear();
		Bimp.bmp.addAll(bmp);
		Bimp.drr.clear();
		Bimp.drr.addAll(drr);
		backTo(this, getIntent().getStringExtra("tag"));
	}

	/**
	 * 回到选图的界面（caller是它传来的"tag"或"flag"），以CLEAR_TOP|SINGLE_TOP重新启动它，让它在onNewIntent里刷新图片。
	 */
	static void backTo(Activity activity, String caller) {
		Class<?> c;
		// A string switch on null would throw, so a missing tag is mapped to the default branch.
		switch (caller == null ? "main" : caller) {
		case "Consult":
			c = ConsultActivity.class;
			break;
		case "Hospital":
		case "HospitalAddCode":
			c = HospitalAddCode.class;
			break;
		case "JianChaShuJuShangChuan":
			c = JianChaShuJuShangChuanActivity.class;
			break;
		case "PhoneCounseling":
			c = PhoneCounselingActivity.class;
			break;
		case "shangchuan":
			c = ShangchuanActivity.class;
			break;
		case "yuyue":
			c = YuyueYishengActivity.class;
			break;
		default:
			c = YuyueYishengMainActivity.class;
			break;
		}
		// CLEAR_TOP with SINGLE_TOP closes the activities above the target and reuses the running
		// target, which gets onNewIntent.
		activity.startActivity(new Intent(activity, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP));
		activity.finish();
	}
}
