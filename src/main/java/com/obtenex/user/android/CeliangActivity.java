/*
 * Lets the user pick one of seven measurement types, shown as CheckedTextViews with only one
 * checked at a time, starting with xinqing. Picking a type normally opens TianjiaCeliangActivity
 * for it and closes this screen, while the right button instead returns the selected type's text
 * to the caller.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

public class CeliangActivity extends  BaseActivity{
	/**
	 * temp holds the currently checked view, so the previous choice can be unchecked when another
	 * one is picked.
	 */
	private CheckedTextView temp,xinqing,tizhong,shuimian,yundong,xuetang,xueya,xuezhi;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.celiang_layout);
	aQuery.id(R.id.left).visible().clicked(this);
	aQuery.id(R.id.title).text("测量");
	xinqing=(CheckedTextView)findViewById(R.id.xinqing);
	tizhong=(CheckedTextView)findViewById(R.id.tizhong);
	shuimian=(CheckedTextView)findViewById(R.id.shuimian);
	yundong=(CheckedTextView)findViewById(R.id.yundong);
	xuetang=(CheckedTextView)findViewById(R.id.xuetang);
	xueya=(CheckedTextView)findViewById(R.id.xueya);
	xuezhi=(CheckedTextView)findViewById(R.id.xuezhi);
	xinqing.setChecked(true);
	temp=xinqing;
	xinqing.setOnClickListener(this);
	tizhong.setOnClickListener(this);
	shuimian.setOnClickListener(this);
	yundong.setOnClickListener(this);
	xuetang.setOnClickListener(this);
	xueya.setOnClickListener(this);
	xuezhi.setOnClickListener(this);
}

/**
 * For tizhong through xuezhi, a click on the type that is already checked does nothing; xinqing
 * opens the entry screen whether or not it was already checked.
 */
@Override
public void onClick(View v) {
	super.onClick(v);
	if(v.getId()==R.id.xinqing){
		if(temp!=xinqing){
			temp.setChecked(false);
			xinqing.setChecked(true);
			temp=xinqing;
			addCeliang(temp.getText().toString());
		}else{
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.tizhong){
		if(temp!=tizhong){
			temp.setChecked(false);
			tizhong.setChecked(true);
			temp=tizhong;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.shuimian){
		if(temp!=shuimian){
			temp.setChecked(false);
			shuimian.setChecked(true);
			temp=shuimian;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.yundong){
		if(temp!=yundong){
			temp.setChecked(false);
			yundong.setChecked(true);
			temp=yundong;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.xuetang){
		if(temp!=xuetang){
			temp.setChecked(false);
			xuetang.setChecked(true);
			temp=xuetang;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.xueya){
		if(temp!=xueya){
			temp.setChecked(false);
			xueya.setChecked(true);
			temp=xueya;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.xuezhi){
		if(temp!=xuezhi){
			temp.setChecked(false);
			xuezhi.setChecked(true);
			temp=xuezhi;
			addCeliang(temp.getText().toString());
		}
	}else if(v.getId()==R.id.right){
		Intent intent = new Intent();
		// Returns the label of the selected type under "data" with RESULT_OK.
		intent.putExtra("data", temp.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}

/**
 * Passes the label as "projectname" and finishes this activity, so going back from the entry
 * screen skips this picker.
 */
private void addCeliang(String string) {
	Intent it = new Intent();
	it.putExtra("projectname", string);
	it.setClass(this, TianjiaCeliangActivity.class);
	startActivity(it);
	finish();
}
}
