/*
 * Confirmation screen shown after a booking is submitted; it builds an HTML tip that names the
 * doctor passed in the "truename" intent extra, and the confirm button simply closes the screen.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

public class WanchengYuyueActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanchengyuyue_layout);
		aQuery.id(R.id.title).text("预约完成");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).text("确定").visible().clicked(this);
		aQuery.id(R.id.tips).text(Html.fromHtml("您的预约订单已提交成功！<br/>请耐心等待<font color=\"#29AAEC\">"+getIntent().getStringExtra("truename")+"医生</font>的回复<br/>医生同意预约后您的支付金额将被扣除。"));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			finish();
			break;
		}
	}
}
