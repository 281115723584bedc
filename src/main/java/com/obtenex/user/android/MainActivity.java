/*
 * Runs the app's five-tab home screen: a MyFragmentTabHost holds five fragments, and a row of
 * RadioButtons picks which one is shown, with temp remembering the checked button. The first time
 * the window gains focus, it reads the saved token, loads the user's profile into the shared
 * Constant.userInfo and sets the unread-message badge. It then asks the server for the newest
 * client version and offers a download when that version is newer. The activity stores itself in a
 * static field in onCreate so other code can reach it through getInstance, and back must be
 * pressed twice within two seconds to exit the application.
 */
package com.obtenex.user.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obtenex.user.android.entity.UserInfo;
import com.obtenex.user.android.fragment.ShouyeFragment;
import com.obtenex.user.android.fragment.SosFragment;
import com.obtenex.user.android.fragment.WodeFragment;
import com.obtenex.user.android.fragment.XiaoxiFragment;
import com.obtenex.user.android.fragment.YishengListFragment;
import com.obtenex.user.android.task.DownLoadTask;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyFragmentTabHost;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and returned by getInstance; it is null until the first onCreate runs.
	 */
	private static MainActivity instance;
	private AQuery aQuery;
	private MyFragmentTabHost host;
	private RadioButton shouye, yisheng, sos, xiaoxi, wode, temp;
	/**
	 * Guards onWindowFocusChanged so the profile and version requests run on the first focus gain
	 * only, not on every return to the activity.
	 */
	private boolean is_first = true;
	/**
	 * Unread-message badge: getUserinfo shows it with the count, or hides it when the count is
	 * empty or "0".
	 */
	public TextView index;
	private SharedPreferences setting;
	private String token;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		YiliaoApplication.getInstance().addInstance(instance);
		aQuery = new AQuery(this);
		host = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		host.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// The order of these tabs fixes the indices used in onClick: 0 sy, 1 ys, 2 xx, 3 sos, 4
		// wd.
		host.addTab(host.newTabSpec("sy").setIndicator("sy"), ShouyeFragment.class, null);
		host.addTab(host.newTabSpec("ys").setIndicator("ys"), YishengListFragment.class, null);
		host.addTab(host.newTabSpec("xx").setIndicator("xx"), XiaoxiFragment.class, null);
		host.addTab(host.newTabSpec("sos").setIndicator("sos"), SosFragment.class, null);
		host.addTab(host.newTabSpec("wd").setIndicator("wd"), WodeFragment.class, null);

		shouye = (RadioButton) findViewById(R.id.shouye);
		yisheng = (RadioButton) findViewById(R.id.yisheng);
		sos = (RadioButton) findViewById(R.id.sos);
		xiaoxi = (RadioButton) findViewById(R.id.xiaoxi);
		wode = (RadioButton) findViewById(R.id.wode);
		temp = shouye;
		shouye.setOnClickListener(this);
		yisheng.setOnClickListener(this);
		sos.setOnClickListener(this);
		xiaoxi.setOnClickListener(this);
		wode.setOnClickListener(this);

		index = aQuery.id(R.id.index).getTextView();

	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent is passed to the YishengListFragment instance, if one exists, as a
		// RESULT_OK result for request code 1 with an empty Intent.
		if (YishengListFragment.getInstance() != null) {
			YishengListFragment.getInstance().onActivityResult(1, RESULT_OK, new Intent());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The requests start only once the window has focus, and is_first is cleared before they
		// start so later focus changes do nothing.
		if (hasFocus && is_first) {
			is_first = false;
			token = setting.getString("token", "");
			// Without a saved token the profile request is skipped, but the version check below
			// still runs.
			if (!TextUtils.isEmpty(token)) {
				getUserinfo();
			}
			getclientver();
		}
	}

	/**
	 * Sends the getclientver request with type 1 and, on a JSONObject reply, reads url, desc and
	 * ver; a missing key throws inside the try, and the reply is ignored.
	 */
	private void getclientver() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		params.put("type", "1");
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					// 如果是类JSONObject，执行
					if (json instanceof JSONObject) {
						final JSONObject obj = (JSONObject) json;
						final String url = obj.getString("url");
						String desc = obj.getString("desc");
						final String ver = obj.getString("ver");
						// The update dialog appears only when Util.compareVersion(server ver,
						// installed versionName) is positive; getVersionName can return null here.
						if (Util.compareVersion(ver, getVersionName()) > 0) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.apk_loading_dialog);
							dialog.setTitle("新版本更新V(" + ver + ")");
							dialog.setMessage(desc);
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// MEDIA_SHARED and MEDIA_UNMOUNTED each stop the download with
									// a toast; any other storage state starts a DownLoadTask for
									// the reply's url.
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
										Toast.makeText(MainActivity.this, "手机sd卡不可访问,请关闭usb存储模式后再试", Toast.LENGTH_SHORT).show();
									}
									// 没有内存卡
									else if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
										Toast.makeText(MainActivity.this, "手机sd卡不存在", Toast.LENGTH_SHORT).show();
									} else {
										DownLoadTask task = new DownLoadTask(url, MainActivity.this);
										task.execute();
									}
								}
							});
							dialog.setNegativeButton("取消", null);
							dialog.create().show();
						}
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

	/**
	 * Reads this package's versionName from the PackageManager; any exception is swallowed, and
	 * null is returned.
	 */
	private String getVersionName() {
		PackageManager manager;
		PackageInfo info = null;
		String version = null;
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Loads the profile for the saved token and replaces Constant.userInfo with a new UserInfo
	 * built from the reply; optString turns each missing key into an empty string.
	 */
	private void getUserinfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("show_loading", "");
		params.put("a", "getuserinfo");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				JSONObject obj = (JSONObject) json;
				Log.e("个人信息", json + "");
				Constant.userInfo = new UserInfo();
				Constant.userInfo.setBirthday(obj.optString("birthday"));
				Constant.userInfo.setIdcard(obj.optString("idcard"));
				Constant.userInfo.setMobiles(obj.optString("mobiles"));
				Constant.userInfo.setPic(obj.optString("pic"));
				Constant.userInfo.setSex(obj.optString("sex"));
				Constant.userInfo.setTruename(obj.optString("truename"));
				Constant.userInfo.setSick(obj.optString("sick"));
				Constant.userInfo.setId(obj.optString("id"));
				Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
				Constant.userInfo.setWeight(obj.optString("weight"));
				Constant.userInfo.setHeight(obj.optString("height"));

				// Example: new_msg_num "3" shows the badge with text 3, while "" or "0" hides it.
				if (TextUtils.isEmpty(Constant.userInfo.getNew_msg_num())) {
					index.setVisibility(View.GONE);
				} else {
					if (!Constant.userInfo.getNew_msg_num().equals("0")) {
						index.setVisibility(View.VISIBLE);
						index.setText(Constant.userInfo.getNew_msg_num() + "");
					} else {
						index.setVisibility(View.GONE);
					}
				}
				// Push registration happens only after the profile loads, so it is skipped when
				// there is no token or when OnFail is called.
				Util.regsiterPush(getApplicationContext());
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}

	public RadioButton getShouye() {
		return shouye;
	}

	public RadioButton getShouyeRadio() {
		return shouye;
	}

	@Override
	public void onClick(View v) {
		// Every view that registers this listener is a RadioButton, so the cast holds; tapping the
		// button that is already checked changes nothing.
		RadioButton rb = (RadioButton) v;
		if (temp != rb) {
			// temp tracks the checked button by hand: the old button is unchecked before the new
			// one is checked and remembered.
			temp.setChecked(false);
			rb.setChecked(true);
			temp = rb;
			switch (rb.getId()) {
			case R.id.shouye:
				host.setCurrentTab(0);
				break;
			case R.id.yisheng:
				host.setCurrentTab(1);
				break;
			// xiaoxi maps to tab 2 and sos to tab 3, following the addTab order, not the order in
			// which the buttons are looked up.
			case R.id.xiaoxi:
				host.setCurrentTab(2);
				break;
			case R.id.sos:
				host.setCurrentTab(3);
				break;
			case R.id.wode:
				host.setCurrentTab(4);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the toast and sets mExitTime; another press at 11500
		// ms is within 2000 ms and exits through YiliaoApplication.exit, while one at 12500 ms
		// shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Util.ShowToast(this, "再按一次退出应用");
			mExitTime = System.currentTimeMillis();
		} else {
			YiliaoApplication app = (YiliaoApplication) getApplication();
			app.exit();
		}

	}
}
