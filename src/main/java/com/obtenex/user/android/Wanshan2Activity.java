/*
 * Collects six vital-sign values through picker dialogs anchored to the bottom of the screen,
 * sends them in one request, then moves on to Wanshan3Activity. Each row click opens its dialog.
 * The dialog's confirm button writes a label with a unit suffix into the row's TextView and stores
 * the bare picker value in a matching c_ field. The submit button checks the six TextViews in a
 * fixed order and stops with a toast at the first empty one, so updateusergeneral runs only once
 * every label is filled. Each dialog is built on first use and then reused, so its picker keeps
 * its last position between openings.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai.android.picker.HeightPicker;
import com.ai.android.picker.HuxiPinlvPicker;
import com.ai.android.picker.MailvhtPicker;
import com.ai.android.picker.TiwenPicker;
import com.ai.android.picker.WeightPicker;
import com.ai.android.picker.Xueya2Picker;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

public class Wanshan2Activity extends BaseActivity {
	/**
	 * Display labels for each value. Their emptiness is the only thing the submit button checks;
	 * the values actually sent come from the c_ fields.
	 */
	private TextView tiwen,huxipinlv,shengao,mailv,xueya,tizhong;
	private Dialog tiwen_dialog,huxipinlv_dialog,height_dialog;
	private Dialog xueya_dialog,weight_dialog;
	private Dialog mailv_dialog;
	/**
	 * Raw values last confirmed in each dialog. They also seed each picker when its dialog is
	 * first built, so until a dialog is confirmed, the string here is the picker's starting
	 * position.
	 */
	private String c_tw="37.0";//默认体温
	private String c_hxpl="40";
	private String c_sg="170";
	private String c_ml="70";
	/**
	 * Set only by the blood-pressure dialog's confirm handler, so it stays null until that dialog
	 * is confirmed. The submit check on the xueya label is what keeps a null out of the request,
	 * since this class fills that label only in the same handler.
	 */
	private String c_xy;
	/**
	 * Starting values passed to Xueya2Picker.setWeight. Nothing in this class updates them, so the
	 * blood-pressure dialog is always built starting from 120 and 70.
	 */
	private String c_max="120";
	private String c_min="70";
	private String c_tz="65.0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan2_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("完善健康档案");
		aQuery.id(R.id.tijiao).clicked(this);
		aQuery.id(R.id.tw).clicked(this);
		tiwen=aQuery.id(R.id.tiwen).getTextView();
		aQuery.id(R.id.hxpl).clicked(this);
		huxipinlv=aQuery.id(R.id.huxipinlv).getTextView();
		aQuery.id(R.id.sg).clicked(this);
		shengao=aQuery.id(R.id.shengao).getTextView();
		aQuery.id(R.id.ml).clicked(this);
		mailv=aQuery.id(R.id.mailv).getTextView();
		aQuery.id(R.id.xy).clicked(this);
		xueya=aQuery.id(R.id.xueya).getTextView();
		aQuery.id(R.id.tz).clicked(this);
		tizhong=aQuery.id(R.id.tizhong).getTextView();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.tw)
		{
			createTiwenDialog();
		}
		else if(v.getId()==R.id.hxpl)
		{
			createHuxipinlvDialog();
		}
		else if(v.getId()==R.id.sg)
		{
			createHeightDialog();
		}
		else if(v.getId()==R.id.ml)
		{
			createMailvDialog();
		}
		else if(v.getId()==R.id.xy)
		{
			createXueyaDialog();
		}
		else if(v.getId()==R.id.tz)
		{
			creatWeightSelect();
		}
		else if(v.getId()==R.id.tijiao)
		{
			// Checks run in this order and only the first empty label is reported;
			// updateusergeneral runs only when all six labels are non-empty.
			if(TextUtils.isEmpty(tiwen.getText().toString()) ){
				Util.ShowToast(this, "请选择体温！");
			}
			else if(TextUtils.isEmpty(huxipinlv.getText().toString()))
			{
				Util.ShowToast(this, "请选择呼吸频率！");
			}
			else if(TextUtils.isEmpty(shengao.getText().toString()))
			{
				Util.ShowToast(this, "请选择身高！");
			}
			else if(TextUtils.isEmpty(mailv.getText().toString()))
			{
				Util.ShowToast(this, "请选择脉率！");
			}
			else if(TextUtils.isEmpty(xueya.getText().toString()))
			{
				Util.ShowToast(this, "请选择血压！");
			}
			else if(TextUtils.isEmpty(tizhong.getText().toString()))
			{
				Util.ShowToast(this, "请选择体重！");
			}
			else
			{
				updateusergeneral();
			}
		}
	}
	/**
	 * Builds the temperature dialog on first use and reuses it afterwards. The picker is seeded
	 * from c_tw only at that first build, so later openings show whatever the picker last held
	 * rather than re-reading c_tw.
	 */
	private void createTiwenDialog()
	{
		if(tiwen_dialog==null)
		{
			tiwen_dialog=new Dialog(this,R.style.MyDialog);
			tiwen_dialog.setContentView(R.layout.my_tiwen_dialog_layout);
			final TiwenPicker picker=(TiwenPicker) tiwen_dialog.findViewById(R.id.datepicker);
			picker.setWeight(c_tw);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The label gets a ℃ suffix while c_tw keeps the bare picker string; for
					// example, a picked 36.5 shows as 36.5℃ and is sent as 36.5.
					tiwen.setText(picker.getValue()+"℃");
					c_tw=picker.getValue();
					tiwen_dialog.dismiss();
				}
			});
			// Stretches the dialog to the full display width and pins it to the bottom edge. These
			// window attributes are set once, at build time, before the first show.
			Window window=tiwen_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		tiwen_dialog.show();
	}
	/**
	 * Same build-once-and-reuse pattern as the temperature dialog, seeded from c_hxpl through
	 * setXinqing and labelled in 次/分钟.
	 */
	private void createHuxipinlvDialog()
	{
		if(huxipinlv_dialog==null)
		{
			huxipinlv_dialog=new Dialog(this,R.style.MyDialog);
			huxipinlv_dialog.setContentView(R.layout.my_huxipinlv_dialog_layout);
			final HuxiPinlvPicker picker=(HuxiPinlvPicker) huxipinlv_dialog.findViewById(R.id.datepicker);
			picker.setXinqing(c_hxpl);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					huxipinlv.setText(picker.getValue()+"次/分钟");
					c_hxpl=picker.getValue();
					huxipinlv_dialog.dismiss();
				}
			});
			Window window=huxipinlv_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		huxipinlv_dialog.show();
	}
	/**
	 * Seeds the height picker from c_sg; the label gets a CM suffix while c_sg stays the bare
	 * number.
	 */
	private void createHeightDialog()
	{
		if(height_dialog==null)
		{
			height_dialog=new Dialog(this,R.style.MyDialog);
			height_dialog.setContentView(R.layout.my_height_dialog_layout);
			final HeightPicker picker=(HeightPicker) height_dialog.findViewById(R.id.datepicker);
			picker.setXinqing(c_sg);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shengao.setText(picker.getValue()+"CM");
					c_sg=picker.getValue();
					height_dialog.dismiss();
				}
			});
			Window window=height_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		height_dialog.show();
	}
	/**
	 * Seeds from c_ml through setWeight; confirmed values are labelled with 次/分钟, like the
	 * breathing-rate row.
	 */
	private void createMailvDialog()
	{
		if(mailv_dialog==null)
		{
			mailv_dialog=new Dialog(this,R.style.MyDialog);
			mailv_dialog.setContentView(R.layout.my_mailv_dialog_layout);
			final MailvhtPicker picker=(MailvhtPicker) mailv_dialog.findViewById(R.id.datepicker);
			picker.setWeight(c_ml);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mailv.setText(picker.getValue()+"次/分钟");
					c_ml=picker.getValue();
					mailv_dialog.dismiss();
				}
			});
			Window window=mailv_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		mailv_dialog.show();
	}
	/**
	 * The blood-pressure picker takes two seeds, c_max and c_min, but returns one string from
	 * getValue, which becomes both the mmHg label and c_xy.
	 */
	private void createXueyaDialog()
	{
		if(xueya_dialog==null)
		{
			xueya_dialog=new Dialog(this,R.style.MyDialog);
			xueya_dialog.setContentView(R.layout.my_xueya2_picker_layout);
			final Xueya2Picker picker=(Xueya2Picker) xueya_dialog.findViewById(R.id.datepicker);
			picker.setWeight(c_max,c_min);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					xueya.setText(picker.getValue()+"mmHg");
					c_xy=picker.getValue();
					xueya_dialog.dismiss();
				}
			});
			Window window=xueya_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		xueya_dialog.show();
	}
	/**
	 * Weight dialog, seeded from c_tz (65.0 until confirmed) and labelled in KG.
	 */
	private void creatWeightSelect()
	{
		if(weight_dialog==null)
		{
			weight_dialog=new Dialog(this,R.style.MyDialog);
			weight_dialog.setContentView(R.layout.my_weight_picker_layout);
			final WeightPicker picker=(WeightPicker)weight_dialog.findViewById(R.id.datepicker);
			picker.setWeight(c_tz);
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tizhong.setText(picker.getValue()+"KG");
					c_tz=picker.getValue();
					weight_dialog.dismiss();
				}
			});
			Window window=weight_dialog.getWindow();
			WindowManager.LayoutParams params=window.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.width=dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		weight_dialog.show();
	}
	/**
	 * Sends the updateusergeneral action with the session token and the six c_ values under their
	 * server keys. Each value is the last confirmed picker string, and blood pressure is sent as
	 * the single combined string from Xueya2Picker.
	 */
	private void updateusergeneral()
	{
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "updateusergeneral");
		params.put("token", token);
		params.put("body_t", c_tw);
		params.put("breathe_freq", c_hxpl);
		params.put("height", c_sg);
		params.put("pulse_rate", c_ml);
		params.put("blood_pressure", c_xy);
		params.put("weight", c_tz);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				Util.ShowToast(Wanshan2Activity.this, "资料更新成功！");
				Intent intent = new Intent();
				intent.setClass(Wanshan2Activity.this, Wanshan3Activity.class);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void OnFail(int type) {
				
			}
		});
	}
}
