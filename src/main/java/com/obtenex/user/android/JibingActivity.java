/*
 * Loads the user's saved condition choices into a fixed list of checkbox rows, lets the user edit
 * them, and posts the selection back. Each row is a LinearLayout whose first child is a CheckBox,
 * and the checkbox text is also the label exchanged with the server. The last row also holds an
 * EditText for free text. The load runs once, on first window focus, through a cancellable POST.
 * Ticking a returned label fires the same change listeners a user tap would, so the first row's
 * exclusive behaviour also applies to loaded data. Saving checks the rows, numbers the checked
 * ones and finishes with RESULT_OK on success.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的基病史
 */
public class JibingActivity extends BaseActivity {

	/**
	 * Row containers in the same order as ids; initCheckBox fills them, so onCreate must create
	 * the array before calling it.
	 */
	private LinearLayout []items;
	/**
	 * Layout ids of the rows. Index 0 is the exclusive row that clears and locks the rest, and the
	 * last index is the row with a free-text field.
	 */
	private final  int[] ids={R.id.wu,R.id.gaoxueya,R.id.tangniaobing,R.id.guanxinbing,R.id.feijibing,R.id.exingzhongliu,R.id.jingshenjibing,R.id.qita};
	/**
	 * Modal spinner shown while the first load is in flight; each load outcome, including the
	 * no-network branch, dismisses it.
	 */
	private MyProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jibing_layout);
		mDialog=new MyProgressDialog(this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("选择残疾情况");
		aQuery.id(R.id.right).visible().text("保存").clicked(this);
		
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
		// is_first makes the load run only on the first focus gain. Later focus changes, such as
		// coming back from the login screen, do not reload.
		if(hasFocus&&is_first)
		{
			is_first=false;
			mDialog.show();
			getUsersickdHistory();
		}
	}

	/**
	 * Matches the server label against each checkbox text exactly and returns null when no row
	 * matches, so the caller skips unknown labels.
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
			// Rows before the last have only a checkbox, and in their listener only tag 0 acts.
			if(i<ids.length-1)
			{
				items[i]=(LinearLayout) findViewById(ids[i]);
				final CheckBox cb=(CheckBox) items[i].getChildAt(0);
				// The tag holds the row index so the shared listener code can tell the first row
				// apart from the others.
				cb.setTag(i);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						int index=(Integer) cb.getTag();
						switch (index) {
						case 0:
							if(isChecked)
							{
								 // Checking the first row unchecks and disables every other row.
								 // The last row's field is then set GONE explicitly, because
								 // unchecking that row only flips the field's visibility.
								 for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									c.setChecked(false);
									c.setEnabled(false);
                                    if(i==items.length-1)
                                    {
                                    	EditText et=(EditText) items[i].getChildAt(1);
                                        et.setVisibility(View.GONE);
                                    }
								}
							}else {
								// Unchecking the first row only re-enables the others; their
								// earlier ticks are not restored.
								for(int i=1;i<items.length;i++)
								 {
									CheckBox c=(CheckBox) items[i].getChildAt(0);
									c.setEnabled(true);
								}
							}
							break;

						default:
							break;
						}
					}
				});
				
			}
			else {
				items[i]=(LinearLayout) findViewById(ids[i]);
				final CheckBox cb=(CheckBox) items[i].getChildAt(0);
				final EditText content=(EditText) items[i].getChildAt(1);
				cb.setTag(i);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index=(Integer) cb.getTag();
						// The field's visibility is flipped on each change event instead of being
						// read from isChecked, so it tracks the checkbox only while both start in
						// matching states (unchecked and hidden).
						content.setVisibility(content.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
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
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request that is still pending or running, so its callback does not update
		// views of a finished activity.
		if(httpHandler!=null&&httpHandler.getState()!=HttpHandler.State.FAILURE&&httpHandler.getState()!=HttpHandler.State.SUCCESS&&httpHandler.getState()!=HttpHandler.State.CANCELLED)
		{
			httpHandler.cancel();
		}
	}
	
	private HttpHandler<String> httpHandler;
	private void getUsersickdHistory()
	{
		// Cancels an earlier unfinished load so that only one callback writes into the rows.
		if(httpHandler!=null&&httpHandler.getState()!=HttpHandler.State.FAILURE&&httpHandler.getState()!=HttpHandler.State.SUCCESS&&httpHandler.getState()!=HttpHandler.State.CANCELLED)
		{
			httpHandler.cancel();
		}
		final RequestParams params=new RequestParams();
		params.addBodyParameter("token", setting.getString("token",""));
		final RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("JibingActivity.result", responseInfo.result+"");
				mDialog.dismiss();
				// An empty body skips parsing, which leaves every row as it was.
				boolean empty=TextUtils.isEmpty(responseInfo.result);
				try {
					if(!empty)
					{JSONObject jsObject = new JSONObject(responseInfo.result);
						String status=jsObject.optString("status");
						final String msginfo=jsObject.optString("info");
						// Status "1" carries the data array. "-99" opens the login screen with
						// request code 5, and any other status shows the server's info text.
						if(status.equalsIgnoreCase("1"))
						{
							
							// getJSONArray throws when data is missing; the JSONException is
							// caught below and no row changes.
							JSONArray arr=jsObject.getJSONArray("data");
							for(int i=0;i<arr.length();i++)
							{
								JSONObject obj=arr.optJSONObject(i);
								String label=obj.optString("label");
								// optInt gives 0 for a missing key, so an entry without is_check
								// leaves its row unticked.
								int is_check=obj.optInt("is_check");
								int has_end_v=obj.optInt("has_end_v");
								LinearLayout  lt=getViewByValue(label);
								if(lt!=null)
								{
									// has_end_v of 0 means a plain entry. Any other value means
									// free text comes in end_v. getString throws if end_v is
									// absent, which ends the loop through the catch.
									if(has_end_v==0)
									{
										if(is_check==1)
										{
											CheckBox ch=(CheckBox) lt.getChildAt(0);
											// setChecked fires the row listener, so a returned
											// tick on the first row also clears and locks the
											// others.
											ch.setChecked(true);
										}
									}
									else {
										if(is_check==1)
										{
											CheckBox ch=(CheckBox) lt.getChildAt(0);
											ch.setChecked(true);
											EditText content=(EditText) lt.getChildAt(1);
											content.setText(obj.getString("end_v"));
										}
									}
								}
								
							}
						}else if (status.equalsIgnoreCase("-99")) {
							Intent intent = new Intent();
							intent.setClass(JibingActivity.this, LoginActivity.class);
							startActivityForResult(intent, 5);
							
						}else {
							Util.ShowToast(JibingActivity.this,msginfo);
						}
						}
						
				}catch (JSONException e) {
					e.printStackTrace();
				}
				

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is closed only if it is still showing before the failure toast
				// appears.
				if(mDialog!=null)
				{
				  if(mDialog.isShowing())
				  {
					 mDialog.dismiss(); 
				  }
				}
				Log.e("为什么登录失败", error+"");
				Util.ShowToast(JibingActivity.this,"获取数据失败");

			}

		};
		// Without a network the request is not sent; the user gets a toast and the spinner is
		// closed.
		if(NetUtils.hasNetwork(this)&&params != null&& callBack != null)
		{
		 httpHandler= XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				"https://app.medclinic.example/api.php?a=getusersickdHistory",
				params, callBack);
		}
		else {
			Util.ShowToast(this,"没有网络！");
			mDialog.dismiss();
		}
	}
	
	
	/**
	 * Returns true as soon as any row is ticked, including the first row.
	 */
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
			 params.put("a", "updateusersickdHistory");
			 // index counts only checked rows, so the keys stay consecutive. With rows 2 and 5
			 // checked, the params get item_v0 and item_v1.
			 int index=0;
			 for(int i=0;i<items.length;i++)
			 {
				CheckBox cb=  (CheckBox) items[i].getChildAt(0);
				if(i<items.length-1)
				{
					if(cb.isChecked())
					{
						String key="item_v"+index;
						String v=cb.getText().toString();
						params.put(key, v);
						index++;
					}
				}else {
					// A checked last row also needs its text, which goes under item_end_v with the
					// same index as its item_v. Empty text aborts the whole save with a toast.
					if(cb.isChecked())
					{
						String key="item_v"+index;
						String v=cb.getText().toString();
						params.put(key, v);
						EditText content=(EditText) items[i].getChildAt(1);
						String ctext=content.getText().toString();
						if(!TextUtils.isEmpty(ctext))
						{
							key="item_end_v"+index;
						   params.put(key, ctext);
						}else {
							Util.ShowToast(JibingActivity.this, "请输入其他项内容！");
							return;
						}
					}	
				}
			}
			 
			 // On success the screen shows a toast, returns RESULT_OK with an empty intent and
			 // closes. OnFail does nothing, so the screen stays open.
			 DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
				
				@Override
				public void OnSuccess(Object json) {
					Util.ShowToast(JibingActivity.this, "更新成功！");
					Intent data=new Intent();
					setResult(RESULT_OK, data);
					JibingActivity.this.finish();
				}
				
				@Override
				public void OnFail(int status) {
					
				}
			});
		 }else {
			Util.ShowToast(JibingActivity.this, "请至少选择一项！");
		}
		
	}
}
