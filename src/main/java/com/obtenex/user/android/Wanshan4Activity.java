/*
 * Gathers four more sections, each edited in a separate activity launched for a result, and
 * returns to MainActivity once all four have reported back. Each label switches to 已设置 when its
 * child returns data, and the submit button treats a non-empty label as done.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtenex.user.android.util.Util;

public class Wanshan4Activity extends BaseActivity {
	/**
	 * Each label doubles as its section's completion state; there are no separate flags.
	 */
	private TextView tydl,ysxg,xyqk,yjqk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan4_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("完善健康档案");
		aQuery.id(R.id.tijiao).clicked(this);
		tydl=aQuery.id(R.id.tiyuduanlian).getTextView();
		ysxg=aQuery.id(R.id.yinshixiguan).getTextView();
		xyqk=aQuery.id(R.id.xiyanqingkuang).getTextView();
		yjqk=aQuery.id(R.id.yinjiuqingkuang).getTextView();
		aQuery.id(R.id.tydl).clicked(this);
		aQuery.id(R.id.ysxg).clicked(this);
		aQuery.id(R.id.xyqk).clicked(this);
		aQuery.id(R.id.yjqk).clicked(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.tijiao)
		{
			// Sections are checked in this order and only the first empty one is reported.
			if(TextUtils.isEmpty(tydl.getText().toString()))
			{
				Util.ShowToast(this, "请设置体育锻炼！");
			}
			else if(TextUtils.isEmpty(ysxg.getText().toString()))
			{
				Util.ShowToast(this, "请设置饮食习惯！");
			}
			else if(TextUtils.isEmpty(xyqk.getText().toString()))
			{
				Util.ShowToast(this, "请设置吸烟情况！");
			}
			else if(TextUtils.isEmpty(yjqk.getText().toString()))
			{
				Util.ShowToast(this, "请设置饮酒情况！");
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(Wanshan4Activity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and closes
				// the activities above it; finish() also closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		else if(v.getId()==R.id.tydl)
		{
			// Request codes map 1 to tydl, 2 to ysxg, 3 to xyqk and 4 to yjqk. onActivityResult
			// relies on this mapping, so a new section needs a matching code in both places.
			startActivityForResult(new Intent(this, DuanlianActivity.class), 1);
		}
		else if(v.getId()==R.id.xyqk)
		{
			startActivityForResult(new Intent(this, XiyanActivity.class), 3);
		}
		else if(v.getId()==R.id.yjqk)
		{
			startActivityForResult(new Intent(this, YinjiuActivity.class), 4);
		}
		else if(v.getId()==R.id.ysxg)
		{
			startActivityForResult(new Intent(this, YinshiActivity.class), 2);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result marks the section as set, regardless of resultCode.
		if(data!=null)
		{
			if(requestCode==1)
			{
				tydl.setText("已设置");
			}
			else if(requestCode==2)
			{
				ysxg.setText("已设置");
			}
			else if(requestCode==3)
			{
				xyqk.setText("已设置");
			}
			else if(requestCode==4)
			{
				yjqk.setText("已设置");
			}
		}
	}
}
