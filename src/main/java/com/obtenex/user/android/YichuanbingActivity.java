/*
 * Edits a checklist in which each row is a LinearLayout holding a CheckBox at child 0 and an
 * EditText at child 1. onCreate collects the rows listed in ids and wires their check listeners.
 * The first window focus loads saved selections through getusersickgHistory and ticks the rows
 * whose checkbox text matches. The right button runs updateusersickHistory, which requires at
 * least one tick and requires text for every ticked row not labeled "无". It then posts the ticked
 * rows as numbered pairs and returns RESULT_OK.
 */
package com.obtenex.user.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YichuanbingActivity extends BaseActivity {
	
	private LinearLayout[] items;
	/**
	 * Order matters: the row at index 0 is the exclusive option that the check listener handles
	 * specially.
	 */
	private final int ids[] = new int[] { R.id.wu, R.id.fuqin };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yichuan_layout);
		
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("遗传病情况");
		aQuery.id(R.id.right).visible().text("保存").clicked(this);

		// Sized to match ids before initCheckBox fills it; getViewByValue and isCheck assume every
		// slot has been filled.
		items = new LinearLayout[ids.length];

		initCheckBox();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			updateusersickHistory();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&is_first){
			is_first=false;
			getusersickgHistory();
		}
	}

	/**
	 * Compares a server label with each row's checkbox text and returns the first matching row, or
	 * null when no checkbox shows that text.
	 */
	private LinearLayout getViewByValue(String s) {
		for (LinearLayout item : items) {
			CheckBox cb=(CheckBox) (item.getChildAt(0));
			if (cb.getText().equals(s)) {
				return item;
			}
		}
		return null;
	}

	private void initCheckBox() {
		for (int i = 0; i < ids.length; i++) {
			items[i] = (LinearLayout) findViewById(ids[i]);
			final CheckBox cb = (CheckBox) items[i].getChildAt(0);
			final EditText sub = (EditText) items[i].getChildAt(1);

			// The tag stores the row index so the listener knows whether it belongs to the
			// exclusive first row.
			cb.setTag(i);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int index = (Integer) cb.getTag();

					// the first option ("none") disables all the others while checked
					if (index == 0) {
						if (isChecked) {
							for (int i = 1; i < items.length; i++) {
								CheckBox c=(CheckBox) items[i].getChildAt(0);
								// setChecked(false) fires that row's own listener, which toggles
								// its EditText, so the explicit GONE below ensures the field ends
								// up hidden whatever the toggle did.
								c.setChecked(false);
								c.setEnabled(false);
								
								EditText it=(EditText) items[i].getChildAt(1);
								it.setVisibility(View.GONE);
							}

						} else {
							for (int i = 1; i < items.length; i++) {
								CheckBox c=(CheckBox) items[i].getChildAt(0);
								// Unchecking the first row only re-enables the others; they stay
								// unchecked with their fields hidden.
								c.setEnabled(true);
							}
						}
					} else {
						// Other rows flip their field instead of following isChecked, so
						// visibility matches the checked state only while every change flips both
						// together.
						sub.setVisibility((sub.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE));
					}

				}
			});
		}
	}
	
	private void getusersickgHistory(){
		HashMap<String, String> paras=new HashMap<String, String>();
		paras.put("a", "getusersickgHistory");
		// Reads the token from the inherited setting preferences rather than from the token field.
		paras.put("token", setting.getString("token", ""));
		
		DataListener.getDataFromUrl2(this, paras, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					// Replies that are not a JSON array are ignored.
					if(json instanceof JSONArray){
						JSONArray arr=(JSONArray) json;
						JSONObject obj;
						String label;
						int is_check,has_end_v;
						String ext_v;
						LinearLayout lt;
						for(int i=0;i<arr.length();i++){
							obj=arr.getJSONObject(i);
							label=obj.getString("label");
							is_check=obj.getInt("is_check");
							has_end_v=obj.getInt("has_end_v");	
							ext_v=obj.optString("ext_v");
							
							lt=getViewByValue(label);
							if(lt!=null){
								if(has_end_v==0){//普通
									if(is_check==1){
										((CheckBox)lt.getChildAt(0)).setChecked(true);
										
										// setChecked above has already fired the listener. For
										// rows other than the exclusive one, the field is forced
										// visible and filled with ext_v, which optString returns
										// as an empty string when the key is absent.
										if(!label.equals("无")){
											EditText child=(EditText) lt.getChildAt(1);
											child.setVisibility(View.VISIBLE);
											child.setText(ext_v);
										}
									}
								}else{//带值
									if(is_check==1){
										((CheckBox)lt.getChildAt(0)).setChecked(true);
										// In this branch the field's visibility comes only from
										// the listener's toggle, and end_v must be present or
										// getString throws into the catch.
										EditText ch=(EditText) lt.getChildAt(1);
										ch.setText(obj.getString("end_v"));
									}
								}
							}
						}
					}
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	
	/**
	 * Stops at the first checked row and returns true; returns false when nothing is checked.
	 */
	private boolean isCheck(){
		boolean flag=false;
		for(LinearLayout item:items){
			CheckBox cb=(CheckBox) item.getChildAt(0);
			if(cb.isChecked()){
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	private void updateusersickHistory(){
		if(!isCheck()){
			Util.ShowToast(YichuanbingActivity.this, "请至少选择一项！");
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("a", "updateusersickgHistory");
		// index counts only checked rows, so the keys stay contiguous. For example, with rows 0
		// and 1 and only row 1 checked with text "x", the request gets item_v0 set to that row's
		// label and item_end_v0 set to "x".
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			CheckBox cb=(CheckBox) items[i].getChildAt(0);
			if (cb.isChecked()) {
				params.put("item_v" + index, cb.getText().toString());
				String ctext = ((EditText) items[i].getChildAt(1)).getText().toString();
				// A checked row with empty text, other than the "无" row, stops the whole
				// submission before any request is sent.
				if (TextUtils.isEmpty(ctext)&&!cb.getText().equals("无")) {
					Util.ShowToast(YichuanbingActivity.this, "请输入其他项内容！");
					return;
				}
				params.put("item_end_v" + index, ctext);
				index++;
			}
		}

		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(YichuanbingActivity.this, "更新成功！");
				Intent data=new Intent();
				// Signals the caller with RESULT_OK and an empty Intent, then closes this screen.
				YichuanbingActivity.this.setResult(Activity.RESULT_OK, data);
				YichuanbingActivity.this.finish();
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});

	}

}
