/*
 * Edits four notification switches (system, pre-order, message and add-number), each kept as the
 * string "1" or "0". On the first window focus it fetches "getMyPopset", copies the four values
 * into its fields and sets the toggles to match. It then attaches listeners that write each
 * toggle's later state back to its field. Save shows the progress dialog and posts
 * "updateMyPopset" with all four fields. Success closes the screen with a toast, and failure only
 * dismisses the dialog.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgTiXingActivity extends BaseActivity {
	private ToggleButton addtb, ordertb, msgtb, systb;
	private Button txsave;
	
	/**
	 * 推送状态
	 * */
	private String pop_sys = "1";
	private String pop_preorder = "1";
	private String pop_msg = "1";
	private String pop_addnum = "1";
	private MyProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tixing);
		// This dialog is shown by the save click and dismissed in both callbacks of
		// updateUserTipswitch.
		mDialog=new MyProgressDialog(this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("提醒设置");
		// Clicks on these views reach onClick, which passes every view to super.onClick and
		// handles only the save id itself.
		aQuery.id(R.id.yongyaotixing).clicked(this);
		aQuery.id(R.id.jianchatixing).clicked(this);
		aQuery.id(R.id.activity_msgtx_save).clicked(this);
		addtb = (ToggleButton) findViewById(R.id.activity_msgtx_addtb);
		ordertb = (ToggleButton) findViewById(R.id.activity_msgtx_ordertb);
		msgtb = (ToggleButton) findViewById(R.id.activity_msgtx_msgtb);
		systb = (ToggleButton) findViewById(R.id.activity_msgtx_systb);
	}

	/**
	 * Each listener maps on to "1" and off to "0". It is attached once, from one of the two
	 * callbacks of the single fetch.
	 */
	private void initEvent() {
		systb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				pop_sys = on ? "1" : "0";
				Log.e("--系统1--", pop_sys);
			}
		});
		ordertb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				pop_preorder = on ? "1" : "0";
				Log.e("--预约1--", pop_preorder);
			}
		});
		msgtb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				pop_msg = on ? "1" : "0";
				Log.e("--咨询1--", pop_msg);
			}
		});
		addtb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				pop_addnum = on ? "1" : "0";
				Log.e("--加号1--", pop_addnum);
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The is_first guard makes the fetch run once per activity instance, the first time the
		// window gains focus.
		if (hasFocus && is_first) {
			is_first = false;
			getUserTipswitch();
		}
	}

	private void getUserTipswitch() {
		// 获取提醒开关状态
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMyPopset");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								Log.e("提醒内容", json + "");
								 // getString throws when a key is missing. The catch then skips
								 // the rest of the block, including the toggle updates and
								 // initEvent, and leaves the flags that have not been read at
								 // their previous values.
								 pop_sys=obj.getString("pop_sys");
								 pop_preorder=obj.getString("pop_preorder");
								 pop_msg=obj.getString("pop_msg");
								 pop_addnum=obj.getString("pop_addnum");
								// Only the exact string "1" turns a toggle on; any other value
								// turns it off.
								if (pop_sys.equals("1")) {
									systb.toggleOn();
								}else {
									systb.toggleOff();
								}
								if (pop_preorder.equals("1")) {
									ordertb.toggleOn();
								}else {
									ordertb.toggleOff();
								}
								if (pop_msg.equals("1")) {
									msgtb.toggleOn();
								}else {
									msgtb.toggleOff();
								}
								if (pop_addnum.equals("1")) {
									addtb.toggleOn();
								}else {
									addtb.toggleOff();
								}
								// Listeners are attached only after the switches reflect the
								// server values, so the toggleOn and toggleOff calls above cannot
								// change the flags. If the load fails, the listeners are attached
								// there, and saving sends the defaults with the user's changes.
								initEvent();
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
						initEvent();
					}
				});
	}

	private void updateUserTipswitch() {
		// 修改提醒开关
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "updateMyPopset");
		params.put("pop_sys", pop_sys);
		params.put("pop_preorder", pop_preorder);
		params.put("pop_msg", pop_msg);
		params.put("pop_addnum", pop_addnum);
		params.put("show_loading", "");
		Log.e("--系统--", pop_sys);
		Log.e("--预约--", pop_preorder);
		Log.e("--咨询--", pop_msg);
		Log.e("--加号--", pop_addnum);
		DataListener.getDataFromUrl(this, params, aQuery,new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// The dialog is dismissed before finish, and the toast is posted with this
						// activity as its context.
						mDialog.dismiss();
						finish();
						Util.ShowToast(MsgTiXingActivity.this, "设置成功！");
					}

					@Override
					public void OnFail(int status) {
						mDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_msgtx_save:
			mDialog.show();
			updateUserTipswitch();
			break;
		default:
			break;
		}
	}
}
