/*
 * Lets the user enter a contact's name, relationship and phone number and pick a sex, then sends
 * them to the server either as a new contact or as an edit of an existing one. The intent's
 * boolean "update" extra chooses the mode. When it is true, checkUpdate pre-fills the fields from
 * the intent's extras and the finish button calls updateLinkman, which also sends the intent's
 * "id". Both requests go through DataListener.getDataFromUrl with the action name under key "a"
 * plus the token. On success the activity returns RESULT_OK to its caller and closes.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

/**
 * 绑定联系人
 */
public class LianxirenActivity extends BaseActivity {

	/**
	 * Form inputs that are read when the finish button is tapped; their text is sent unchanged as
	 * request parameters.
	 */
	private EditText name,relation,tel;
	/**
	 * Sex is shown in a TextView rather than typed in; only taps on the xb view change it.
	 */
	private TextView sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lianxiren_layout);
		aQuery.id(R.id.title).text("绑定联系人");
		aQuery.id(R.id.right).visible().text("完成").clicked(this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.xb).clicked(this);
		name=aQuery.id(R.id.name).getEditText();
		relation=aQuery.id(R.id.relation).getEditText();
		tel=aQuery.id(R.id.tel).getEditText();
		sex=aQuery.id(R.id.sex).getTextView();
		// Must run after the view lookups above, because it writes into those views.
		checkUpdate();
	}

	private void checkUpdate() {
		if(getIntent().getBooleanExtra("update", false))
		{
			aQuery.id(R.id.title).text("修改联系人");
			name.setText(getIntent().getStringExtra("name"));
			relation.setText(getIntent().getStringExtra("relation"));
			tel.setText(getIntent().getStringExtra("tel"));
			sex.setText(getIntent().getStringExtra("sex"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.xb)
		{
			// Any text other than "男", including the initial empty text, becomes "男". So the first
			// tap picks 男 and later taps alternate between the two values.
			sex.setText(sex.getText().toString().equals("男")?"女":"男");
		}else if(v.getId()==R.id.right)
		{
			// The checks run in order and stop at the first empty field, so each tap shows at most
			// one toast. The request is sent only when all four fields are non-empty.
			if(TextUtils.isEmpty(name.getText().toString()))
			{
				Util.ShowToast(this, "姓名不能为空！");
			}else if(TextUtils.isEmpty(sex.getText().toString()))
			{
				Util.ShowToast(this, "请选择性别！");
			}else if(TextUtils.isEmpty(relation.getText().toString()))
			{
				Util.ShowToast(this, "请填写您与联系人的关系！");
			}else if(TextUtils.isEmpty(tel.getText().toString()))
			{
				Util.ShowToast(this, "联系人电话不能为空！");
			}else
			{
				// Reads the same extra as checkUpdate, so the mode chosen at launch also decides
				// which request is sent.
				if(getIntent().getBooleanExtra("update", false))
				{
					updateLinkman();
				}else
				{
					addLinkman();
				}
			}
		}
	}

	/**
	 * 添加联系人
	 */
	private void addLinkman() {
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("a", "addLinkman");
		params.put("token", token);
		params.put("name", name.getText().toString());
		params.put("sex", sex.getText().toString());
		params.put("relation", relation.getText().toString());
		params.put("tel", tel.getText().toString());
		DataListener.getDataFromUrl(LianxirenActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(LianxirenActivity.this, "添加成功！");
				Intent data = new Intent();
				// The result carries no extras; the caller only learns that the save succeeded.
				setResult(RESULT_OK, data);
				finish();
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	private void updateLinkman() {
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("a", "updateLinkman");
		params.put("token", token);
		params.put("name", name.getText().toString());
		params.put("sex", sex.getText().toString());
		params.put("relation", relation.getText().toString());
		params.put("tel", tel.getText().toString());
		// Names the record the server should change; getStringExtra returns null if the launcher
		// gave no "id".
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(LianxirenActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(LianxirenActivity.this, "添加成功！");
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
}
