/*
 * Sends form requests through AQuery and turns each JSON reply into exactly one OnSuccess or
 * OnFail call. The three public entry points all run through request and differ only in whether
 * the status check is skipped. An unreadable body is reported as -1, and status -99 also opens the
 * login screen.
 */
package com.obtenex.user.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.entity.FormFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 访问服务器接口：参数以POST表单发送到Constant.API_URL，回调在主线程执行。
 * 成功(status 1)时OnSuccess收到data；失败时提示info并OnFail(status)；网络或解析错误为-1。
 */
public class DataListener {

	public interface OnDateRecieceListener {
		void OnSuccess(Object json);

		void OnFail(int status);
	}

	public static void getDataFromUrl(Context ctx, HashMap<String, String> params, AQuery aq, OnDateRecieceListener l) {
		// getDataFromUrl and getDataFromUrl2 take the same path; the caller casts whatever
		// OnSuccess receives.
		request(ctx, params, aq, l, false);
	}

	/**
	 * 同getDataFromUrl，调用者要的data是JSONArray。
	 */
	public static void getDataFromUrl2(Context ctx, HashMap<String, String> params, AQuery aq, OnDateRecieceListener l) {
		request(ctx, params, aq, l, false);
	}

	/**
	 * OnSuccess收到整个返回对象，由调用者自己判断status和info。
	 */
	public static void getDataFromUrlOk(Context ctx, HashMap<String, String> params, AQuery aq, OnDateRecieceListener l) {
		request(ctx, params, aq, l, true);
	}

	private static void request(final Context ctx, HashMap<String, String> params, AQuery aq,
			final OnDateRecieceListener l, final boolean whole) {
		// "show_loading" only asks for the title bar's loading indicator; it is not sent.
		if (params.remove("show_loading") != null) {
			aq.progress(R.id.progress);
		}
		aq.ajax(Constant.API_URL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				JSONObject obj;
				try {
					obj = new JSONObject(body);
				} catch (Exception e) {
					Util.ShowToast(ctx, "网络连接失败，请稍后再试");
					l.OnFail(-1);
					return;
				}
				// whole skips the status check, so even failed replies reach OnSuccess.
				if (whole) {
					l.OnSuccess(obj);
					return;
				}
				// A missing status reads as 0 and takes the failure path.
				int code = obj.optInt("status");
				if (code == 1) {
					// {"status":1,"data":{...}} passes the inner object on, while
					// {"status":1,"info":"ok"} passes the whole reply.
					Object data = obj.opt("data");
					// A reply without data (such as remindBodyT) is handed on whole.
					l.OnSuccess(data == null || data == JSONObject.NULL || "".equals(data) ? obj : data);
					return;
				}
				Util.ShowToast(ctx, obj.optString("info"));
				// Opens the login screen and still reports OnFail(-99) to the caller.
				if (code == -99) {
					ctx.startActivity(new Intent(ctx, LoginActivity.class));
				}
				l.OnFail(code);
			}
		});
	}

	/**
	 * 上传头像（在工作线程调用），返回服务器的原始回复。
	 */
	public static String upload(Bitmap photo, String url, HashMap<String, String> params) throws Exception {
		// Writes a temp JPEG at quality 90 because Util.post streams parts from files; it is sent
		// as field "file" named face.jpg.
		File file = File.createTempFile("face", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Util.post(url, params, new FormFile[] { new FormFile("face.jpg", file, "file", "image/jpeg") });
	}
}
