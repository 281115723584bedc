/*
 * Lets the user fill in their profile (name, sex, birthday and illness) and submit it. Clicks on
 * the row views go through onClick. The next button checks that all four fields are non-empty and
 * then calls updateUserinfo. On success, getuserinfo reloads the profile into the global
 * Constant.userInfo before moving on to Wanshan2Activity. The token and aQuery used by both
 * requests come from BaseActivity.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.obtenex.user.android.entity.UserInfo;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class WanshanActivity extends BaseActivity {
	private TextView sex;
	private TextView birthday;
	private TextView jibing;
	private EditText username;
	/**
	 * Used in two places: onClick forces the keyboard up for the name field, and onPause hides it.
	 */
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan_layout);
		aQuery.id(R.id.title).text("完善个人资料");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.xm).clicked(this);
		aQuery.id(R.id.xb).clicked(this);
		aQuery.id(R.id.sr).clicked(this);
		sex = aQuery.id(R.id.sex).getTextView();
		birthday = aQuery.id(R.id.birthday).getTextView();
		jibing = aQuery.id(R.id.jibing).getTextView();
		aQuery.id(R.id.next).clicked(this);
		
		username = (EditText) findViewById(R.id.username);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard tied to the name field's window so it does not stay on screen after
		// this activity leaves the foreground.
		if(imm.isActive()){  
            imm.hideSoftInputFromWindow(username.getWindowToken(), 0);  
        }
	}
	
	/**
	 * 修改信息
	 */
	private void updateUserinfo(){
		// Values are read straight from the four views; onClick has already checked that none is
		// empty before calling this.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "updateUserinfo");
		params.put("token", token);
		params.put("truename",username.getText().toString());
		params.put("sex",sex.getText().toString());
		params.put("birthday",birthday.getText().toString());
		params.put("sick",jibing.getText().toString());
		// The update's response body is ignored; success only triggers a fresh getuserinfo call. A
		// failure does nothing, so the user stays on this screen with no message.
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				getuserinfo();
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	/**
	 * 取得用户信息
	 */
	private void getuserinfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				
				try {
					// Only a JSONObject response goes further; anything else is dropped silently.
					// optString returns an empty string for a missing key rather than throwing.
					if(json instanceof JSONObject){
						JSONObject obj = (JSONObject)json;
						UserInfo userinfo = new UserInfo();
						userinfo.setBirthday(obj.optString("birthday"));
						userinfo.setPic(obj.optString("pic"));
						userinfo.setTruename(obj.optString("truename"));
						userinfo.setSick(obj.optString("sick"));
						userinfo.setId(obj.optString("id"));
						userinfo.setNew_msg_num(obj.optString("new_msg_num"));
						userinfo.setSex(obj.optString("sex"));
						
						// Replaces the shared profile object, so any code that reads
						// Constant.userInfo later sees the newly saved values.
						Constant.userInfo = userinfo;
						
						Util.ShowToast(WanshanActivity.this, "资料修改成功");
						
						Intent intent = new Intent();
						intent.setClass(WanshanActivity.this, Wanshan2Activity.class);
						startActivity(intent);
						// Closing this screen means going back from Wanshan2Activity will not
						// return to the profile form.
						finish();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnFail(int status) {
				
			}
		});
	}
	
	private Dialog birthday_dialog;
	private Calendar cale;
	private void creatBirthdaySelect(){
		// The dialog is built only on the first birthday click and then reused, so later clicks
		// reopen the same picker with its previous selection.
		if(birthday_dialog==null){
			birthday_dialog = new Dialog(this,R.style.MyDialog);
			birthday_dialog.setContentView(R.layout.my_birthday_picker_layout);
			final BirthdayPicker picker  = (BirthdayPicker)birthday_dialog.findViewById(R.id.datepicker);
			picker.setCalendar(cale);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the confirm button writes the picked date into the birthday view;
					// closing the dialog any other way leaves the field unchanged.
					birthday.setText(picker.getDate());
					birthday_dialog.dismiss();
				}
			});
			
			Window window = birthday_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Full screen width plus bottom gravity makes the picker appear as a sheet along the
			// bottom edge.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
			
		}
		birthday_dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.xm){
			username.requestFocus();
			// The name field is focused first so that the forced keyboard input goes to it.
			imm.showSoftInput(username, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}else if(v.getId()==R.id.next){
			// Checks run in the order name, sex, birthday, illness. The first empty field shows
			// its toast and returns, so only a fully filled form reaches updateUserinfo.
			if(TextUtils.isEmpty(username.getText().toString())){
				Util.ShowToast(this, "姓名不能为空！");
				return;
			}
			
			if(TextUtils.isEmpty(sex.getText().toString())){
				Util.ShowToast(this, "设置您的性别！");
				return;
			}
			
			if(TextUtils.isEmpty(birthday.getText().toString())){
				Util.ShowToast(this, "设置您的出生日期！");
				return;
			}
			
			if(TextUtils.isEmpty(jibing.getText().toString())){
				Util.ShowToast(this, "请填写您所犯的疾病！");
				return;
			}
			
			updateUserinfo();
			
		}else if(v.getId()==R.id.xb){
			// Each click flips the value between the two options; any text other than "男",
			// including empty, becomes "男".
			sex.setText(sex.getText().equals("男")?"女":"男");
		}else if(v.getId()==R.id.sr){
			creatBirthdaySelect();
		}
		
	}
}
