/*
 * Builds the settings screen and, on creation, asks the server for the latest client version with
 * a=getclientver and type=1. The reply fills url, desc and ver, and its version is compared with
 * the installed versionName; a newer server version restyles the gx label and sets is_new. Tapping
 * the update row opens a confirm dialog only when is_new is set, and confirming starts
 * DownLoadTask with the stored url after an external-storage check. The other rows open the reset,
 * feedback or rating screens, or log out by clearing the stored token and Constant.userInfo.
 */
package com.obtenex.user.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obtenex.user.android.task.DownLoadTask;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.GetUri;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * Download link, release notes and version string from the last version reply; they stay null
	 * until OnSuccess runs, and createDialog reads them.
	 */
	private String url;
	private String desc;
	private String ver;
	private TextView gx;
	/**
	 * Set only when the server version compares higher; it gates the update dialog, so a tap
	 * before the reply arrives, or on a current install, does nothing.
	 */
	private boolean is_new=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		YiliaoApplication.getInstance().addInstance(SettingActivity.this);
		aQuery.id(R.id.title).text("设置");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.update).clicked(this);
		aQuery.id(R.id.fankui).clicked(this);
		aQuery.id(R.id.logout).clicked(this);
		aQuery.id(R.id.genxin).clicked(this);
		aQuery.id(R.id.dafen).clicked(this);
		gx=aQuery.id(R.id.gx).getTextView();
		// Started last because the success callback writes into gx, which must already be bound.
		getclientver();
	}

	/**
	 * 获取版本信息
	 */
	private void getclientver() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getclientver");
		params.put("type", "1");
		params.put("show_loading", "");
		DataListener.getDataFromUrl(SettingActivity.this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								url = obj.getString("url");
								desc = obj.getString("desc");
								ver = obj.getString("ver");
								// getVersionName can return null if the package lookup fails; a
								// positive compareVersion result takes the update branch, while
								// zero or negative shows the already-latest text with the default
								// colour and no background.
								if (Util.compareVersion(obj.getString("ver"), getVersionName())>0) {
									gx.setTextColor(getResources().getColor(android.R.color.white));
									gx.setBackgroundResource(R.drawable.version_bg);
									gx.setText(ver);
									is_new=true;
								}else {
									gx.setBackgroundResource(0);
									gx.setTextColor(getResources().getColor(R.color.rb_text_p_color));
									gx.setText("已是最新版");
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

	@SuppressLint("NewApi")
	private void createDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				SettingActivity.this, R.style.apk_loading_dialog);
		dialog.setTitle("新版本更新V(" + ver + ")");// 设置标题

		dialog.setMessage(desc);// 设置显示的内容

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确定按钮的响应事件
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_SHARED)) {
							Toast.makeText(
									SettingActivity.this,
									"手机sd卡不可访问,请关闭usb存储模式后再试",
									Toast.LENGTH_SHORT).show();
						} else if (Environment.getExternalStorageState()
								.equals(Environment.MEDIA_UNMOUNTED)) {
							Toast.makeText(SettingActivity.this, "手机sd卡不存在",
									Toast.LENGTH_SHORT).show();
						} else {
							DownLoadTask task = new DownLoadTask(url,
									SettingActivity.this);
							task.execute();
						}
					}
				});

		dialog.setNegativeButton("取消", null);// 添加取消按钮

		dialog.create().show();// 显示对话框
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	private String getVersionName() {
		String version = null;
		try {
			// 获取packagemanager的实例
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {

		}
		// Null when getPackageInfo throws, since the exception is swallowed.
		return version;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.update) {
			startActivity(new Intent(SettingActivity.this, ResetActivity.class));

		} else if (v.getId() == R.id.fankui) {
			// Feedback needs a logged-in user; with Constant.userInfo null the login screen opens
			// instead.
			if (Constant.userInfo==null) {
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			}else {
				startActivity(new Intent(SettingActivity.this, FankuiActivity.class));
			}

		} else if (v.getId() == R.id.logout) {
			// The token is removed from the setting preferences and committed before the login
			// screen starts, and the in-memory user is cleared as well, so neither place still
			// holds the old session.
			SharedPreferences.Editor editor = setting.edit();
			editor.remove("token");
			editor.commit();
			Constant.userInfo=null;
			Intent intent = new Intent();
			intent.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			YiliaoApplication.getInstance().exitLogin();

		} else if (v.getId() == R.id.genxin) {
			if (is_new) {
				createDialog();
			}

		} else if (v.getId() == R.id.dafen) {
			Intent i =GetUri.getIntent(this);
			// The rating intent is started only when GetUri.judge returns false for it.
			if (!GetUri.judge(this, i)) {
				startActivity(i);
			}
		}
	}

}
