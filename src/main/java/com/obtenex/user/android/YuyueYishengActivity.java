/*
 * Shows the parent booking screen fixed to one doctor whose id, name and price come from the
 * starting intent's extras. onCreate lets the parent build the screen, then feeds the doctor
 * through the parent's own result handler, shows the price and makes the yy view unclickable;
 * startActivity tags album and preview intents so they return here.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * 预约指定的医生：与YuyueYishengMainActivity相同的预约界面，医生由"doctor_id"、"truename"、"price"给定，不能再换。
 */
public class YuyueYishengActivity extends YuyueYishengMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first so the views and aQuery exist before the doctor and the price are
		// applied.
		super.onCreate(savedInstanceState);
		// 与从医生列表选回医生（请求码2）相同
		onActivityResult(2, RESULT_OK, new Intent().putExtra("id", getIntent().getStringExtra("doctor_id"))
				.putExtra("truename", getIntent().getStringExtra("truename")));
		aQuery.id(R.id.price).text("咨询价：" + getIntent().getStringExtra("price") + "元");
		aQuery.id(R.id.yy).clickable(false);
	}

	/**
	 * 相册（"flag"）和图片预览（带"ID"）完成后要回到本界面，而不是YuyueYishengMainActivity。
	 */
	@Override
	public void startActivity(Intent intent) {
		if (intent.hasExtra("flag") || intent.hasExtra("ID")) {
			intent.putExtra("flag", "yuyue").putExtra("tag", "yuyue");
		}
		super.startActivity(intent);
	}
}
