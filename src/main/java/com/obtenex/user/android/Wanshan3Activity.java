/*
 * Tracks four history sections, each edited in its own activity launched for a result, and lets
 * the user continue to Wanshan4Activity only after all four have returned. A click starts the
 * section's activity with a request code from 1 to 4. onActivityResult then marks that section
 * done by setting its flag and changing its label to 已设置.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtenex.user.android.util.Util;

public class Wanshan3Activity extends BaseActivity {
	private TextView jiwangshi,jiazushi,yichuan,canji;
	/**
	 * Completion flags, all false at start; only onActivityResult sets them, and nothing in this
	 * class clears them.
	 */
	private boolean cjb,jwsb,ycsb,jzsb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan3_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("完善健康档案");
		aQuery.id(R.id.tijiao).clicked(this);
		aQuery.id(R.id.jws).clicked(this);
		aQuery.id(R.id.jzs).clicked(this);
		aQuery.id(R.id.ycbs).clicked(this);
		aQuery.id(R.id.cjqk).clicked(this);
		jiwangshi=(TextView) findViewById(R.id.jiwangshi);
		jiazushi=(TextView) findViewById(R.id.jiazushi);
		yichuan=(TextView) findViewById(R.id.yichuanbingshi);
		canji=(TextView) findViewById(R.id.canjiqingkuang);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.tijiao)
		{
			// Reports the first unset section in this order. The flags are what is checked here,
			// not the label text.
			if(!jwsb)
			{
				Util.ShowToast(this, "请设置既往史！");
			}
			else if(!jzsb)
			{
				Util.ShowToast(this, "请设置家族史！");
			}
			else if(!ycsb)
			{
				Util.ShowToast(this, "请设置遗传病史！");
			}
			else if(!cjb)
			{
				Util.ShowToast(this, "请设置残疾史！");
			}
			else
			{
				startActivity(new Intent(this, Wanshan4Activity.class));
			}
		}
		else if(v.getId()==R.id.jws)//既往史
		{
			startActivityForResult(new Intent(this, JiwangshiActivity.class), 1);
		}
		else if(v.getId()==R.id.jzs)//家族史
		{
			startActivityForResult(new Intent(this, JiazushiActivity.class), 2);
		}
		else if(v.getId()==R.id.ycbs)//遗传病史
		{
			startActivityForResult(new Intent(this, YichuanbingActivity.class), 3);
		}
		else if(v.getId()==R.id.cjqk)//残疾情况
		{
			startActivityForResult(new Intent(this, JibingActivity.class), 4);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent counts as done, whatever resultCode is, while a child that finishes
		// without result data leaves its section unset.
		if(data!=null)
		{
			if(requestCode==1)
			{
				jwsb=true;
				jiwangshi.setText("已设置");
			}
			else if(requestCode==2)
			{
				jzsb=true;
				jiazushi.setText("已设置");
			}
			else if(requestCode==3)
			{
				ycsb=true;
				yichuan.setText("已设置");
			}
			else if(requestCode==4)
			{
				cjb=true;
				canji.setText("已设置");
			}
		}
	}
}
