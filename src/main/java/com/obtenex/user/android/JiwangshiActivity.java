/*
 * Shows the user's past-illness checklist, loads the saved state, lets the user set a diagnosis
 * date per illness and posts the result. Each row is a LinearLayout with a CheckBox as its first
 * child and a tappable date row holding a TextView at child 1. The last row places an EditText at
 * child 1 and its date row at child 2. Ticking a row flips its date row, the first row clears and
 * locks the rest, and tapping a date row opens a bottom date picker that writes into it. The load
 * fills rows through the same listeners, and saving requires a date for every checked row except
 * the first.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户既往史
 */
public class JiwangshiActivity extends BaseActivity {

	/**
	 * Nine row ids. Index 0 is the exclusive row, and the last index is the row with a free-text
	 * field.
	 */
	private final  int[] ids={R.id.wu,R.id.gaoxueya,R.id.tangniaobing,R.id.guanxinbing,R.id.feijibing,R.id.exingzhongliu,R.id.jingshenjibing,R.id.naozuzhong,R.id.qita};

	private LinearLayout []items;
	/**
	 * Pattern used to parse a date row's text back into the picker.
	 */
	private SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiwangshi_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("选择既往史");
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		format=new SimpleDateFormat("yyyy-MM-dd");
		items=new  LinearLayout[ids.length];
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
		// Loads once, on the first focus gain, and shows no progress dialog.
		if(hasFocus&&is_first)
		{
			is_first=false;
			getusersickHistory();
		}
	}

	/**
	 * Returns the row whose checkbox text equals the label, or null, so entries for unknown labels
	 * are skipped.
	 */
	private LinearLayout getViewByValue(String value)
	{
		for(LinearLayout item:items)
		{
			CheckBox cb=(CheckBox) item.getChildAt(0);
			if(cb.getText().equals(value))
			{
				return item;
			}
		}
		return null;
	}
	
	private void initCheckBox()
	{
		for(int i=0;i<ids.length;i++)
		{
			if(i<ids.length-1)
			{
				items[i]=(LinearLayout) findViewById(ids[i]);
				final CheckBox cb=(CheckBox) items[i].getChildAt(0);
			    final LinearLayout sub=(LinearLayout) items[i].getChildAt(1);
				cb.setTag(i);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						int index=(Integer) cb.getTag();
						switch (index) {
						case 0:
							if(isChecked)
							{
								 // Checking the first row unchecks and disables the others, which
								 // makes their listeners flip their date rows. Those date rows,
								 // and the last row's field, are then set GONE explicitly.
								 for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									c.setChecked(false);
									c.setEnabled(false);
                                    if(i==items.length-1)
                                    {
                                    	LinearLayout it=(LinearLayout) items[i].getChildAt(2);
                                    	EditText et=(EditText) items[i].getChildAt(1);
                                        it.setVisibility(View.GONE);
                                        et.setVisibility(View.GONE);
                                    }
                                    else{
                                    	LinearLayout it=(LinearLayout) items[i].getChildAt(1);
                                        it.setVisibility(View.GONE);
                                    }
								}
							}else {
								for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									c.setEnabled(true);
								}
							}
							break;

						default:
							// Other rows flip their date row on each change, so it shows after a
							// check only if it started hidden.
							sub.setVisibility(sub.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
							break;
						}
					}
				});
				// Tapping a date row opens the picker for that row's TextView, and this applies to
				// the first row too.
				sub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						creatBirthdaySelect(v);
					}
				});
			}
			else {
				items[i]=(LinearLayout) findViewById(ids[i]);
				final CheckBox cb=(CheckBox) items[i].getChildAt(0);
				final EditText content=(EditText) items[i].getChildAt(1);
				final LinearLayout sub=(LinearLayout) items[i].getChildAt(2);
				cb.setTag(i);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index=(Integer) cb.getTag();
						// The last row flips both its text field and its date row on every change.
						content.setVisibility(content.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
						sub.setVisibility(sub.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
						switch (index) {
						case 0:
							if(isChecked)
							{
								 for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									LinearLayout it=(LinearLayout) items[i].getChildAt(1);
									c.setChecked(false);
									it.setVisibility(View.GONE);
								}
							}else {
								for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									c.setChecked(true);
							    }
							}
							break;

						default:
							break;
						}
					}
				});
				sub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						creatBirthdaySelect(v);
					}
				});
			}
		}
	}
	private void getusersickHistory()
	{
		HashMap<String, String> paras=new HashMap<String, String>();
		paras.put("a", "getusersickHistory");
		paras.put("token",setting.getString("token", ""));
		DataListener.getDataFromUrl2(this, paras, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try
				{

					// Only an array payload is applied; any other payload leaves the rows
					// unchanged.
					if(json instanceof JSONArray)
					{
						JSONArray arr=(JSONArray) json;

						for(int i=0;i<arr.length();i++)
						{
							JSONObject obj=arr.getJSONObject(i);
							// getString and getInt throw on missing keys. The catch logs the error
							// and stops at that entry, keeping the rows already applied.
							String label=obj.getString("label");
							int is_check=obj.getInt("is_check");
							int has_end_v=obj.getInt("has_end_v");
							String ext_v=obj.optString("ext_v");
							LinearLayout  lt=getViewByValue(label);
							if(lt!=null)
							{
								if(has_end_v==0)
								{
									if(is_check==1)
									{
										CheckBox ch=(CheckBox) lt.getChildAt(0);
										ch.setChecked(true);
										// The row labelled 无 gets no date shown. For the others
										// the date row is forced VISIBLE, because the listener
										// only flipped it.
										if(!label.equals("无"))
										{
											LinearLayout child=(LinearLayout) lt.getChildAt(1);
											child.setVisibility(View.VISIBLE);
											TextView tv=(TextView) child.getChildAt(1);
											tv.setText(ext_v);
										}
									}
								}
								else {
									if(is_check==1)
									{
										CheckBox ch=(CheckBox) lt.getChildAt(0);
										ch.setChecked(true);
									    // Free-text entries use the date row at child 2 and put
									    // end_v into the EditText at child 1.
									    LinearLayout child=(LinearLayout) lt.getChildAt(2);
										child.setVisibility(View.VISIBLE);
										TextView tv=(TextView) child.getChildAt(1);
										tv.setText(ext_v);
										EditText content=(EditText) lt.getChildAt(1);
										content.setText(obj.getString("end_v"));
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
	 * Holds the most recent picker dialog; each tap on a date row replaces it with a new one.
	 */
	private Dialog quezhen_dialog;
	
	private void creatBirthdaySelect(View view)
	{
		quezhen_dialog = new Dialog(this, R.style.MyDialog);
		quezhen_dialog.setContentView(R.layout.my_birthday_picker_layout);
		final BirthdayPicker picker=(BirthdayPicker) quezhen_dialog.findViewById(R.id.datepicker);
		// The tapped view is a date row whose TextView at child 1 holds the date text.
		final TextView date=(TextView) ((LinearLayout)view).getChildAt(1);
		Calendar calendar=Calendar.getInstance(Locale.getDefault());
		// The picker starts on the row's current date. Empty or unparsable text leaves the
		// calendar at the current time.
		if(!TextUtils.isEmpty(date.getText().toString()))
		{
		  try {
			calendar.setTime(format.parse(date.getText().toString()));
		  } catch (ParseException e) {
			e.printStackTrace();
		 }
		}
		picker.setCalendar(calendar);
		picker.getQueding().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm writes the picker's date string into the row and closes the dialog.
				date.setText(picker.getDate());
				quezhen_dialog.dismiss();
			}
		});
		Window window = quezhen_dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog spans the full screen width and sits at the bottom with its own animation.
		params.width = dm.widthPixels;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);
		quezhen_dialog.show();
	}
	
	private boolean isCheck()
	{
		boolean isCheck=false;
		for(LinearLayout item:items)
		{
			CheckBox cb=(CheckBox) item.getChildAt(0);
			if(cb.isChecked())
			{
				isCheck=true;
				break;
			}
		}
		return isCheck;
	}
	
	private void updateusersickHistory()
	{
		if(isCheck())
		{
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("token", setting.getString("token",""));
			params.put("a", "updateusersickHistory");
			int index=0;
			for(int i=0;i<items.length;i++)
			{
				CheckBox cb=  (CheckBox) items[i].getChildAt(0);
				if(i<items.length-1)
				{
					// The date text is read before validation; for row 0 an empty date is allowed
					// and is still sent.
					if(cb.isChecked())
					{
						LinearLayout lt=(LinearLayout) (items[i].getChildAt(1));
						TextView view=(TextView) lt.getChildAt(1);
						String text=view.getText().toString();
						// Any other checked row with an empty date aborts the whole save with a
						// toast.
						if(TextUtils.isEmpty(text))
						{
							if(i!=0)
							{
								Util.ShowToast(this, "选择确诊时间！");
								return;
							}
					    }
						// item_ext_vN holds the date and item_vN the label, with N counting only
						// checked rows. If only row 0 is checked, the request gets item_ext_v0 as
						// an empty string and item_v0 as its label.
						String key="item_ext_v"+index;
						params.put(key,text);
						
						key="item_v"+index;
						String v=cb.getText().toString();
						params.put(key, v);
						index++;
					}
					
				}else {
					if(cb.isChecked())
					{
						// The last row must have both a date and text, and the date is checked
						// first. Its item_end_v shares the index of its item_v.
						LinearLayout lt=(LinearLayout) (items[i].getChildAt(2));
						TextView view=(TextView) lt.getChildAt(1);
						String text=view.getText().toString();
						if(TextUtils.isEmpty(text))
						{
							Util.ShowToast(this, "选择确诊时间！");
							return;
						}
						String key="item_ext_v"+index;
						params.put(key,text);
						key="item_v"+index;
						String v=cb.getText().toString();
						params.put(key, v);
						EditText content=(EditText) items[i].getChildAt(1);
						String ctext=content.getText().toString();
						if(!TextUtils.isEmpty(ctext))
						{
							key="item_end_v"+index;
							params.put(key, ctext);
						}else {
							Util.ShowToast(this, "请输入其他项内容！");
							return;
						}
					}
				}
			}

			// Success shows a toast, returns RESULT_OK and closes the screen. OnFail does nothing,
			// so the screen stays open.
			DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
				@Override
				public void OnSuccess(Object json) {
					Util.ShowToast(JiwangshiActivity.this, "更新成功！");
					Intent data=new Intent();
					setResult(RESULT_OK, data);
					 JiwangshiActivity.this.finish();
				}

				@Override
				public void OnFail(int status) {

				}
			});
		}else {
			Util.ShowToast(this, "请选择既往史疾病！");
		}
	}
}
