/*
 * Fetches one page of the message list on a plain background thread with Util.post, then hands the
 * result to the main thread through a Handler. A status other than 1, a missing data object or any
 * exception all end in onFailure.
 */
package com.obtenex.user.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 不需要界面的接口请求；回调在主线程执行。
 */
public class RequestMethodUtils {

	public interface CallBack {
		void onSuccess(JSONObject obj);

		void onFailure();
	}

	/**
	 * 消息列表的一页；onSuccess收到data（list、page_count、pagesize）。
	 */
	public static void getMsgList(String page, String token, Object tag, final CallBack cb) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgList");
		params.put("page", page);
		params.put("token", token);
		// Bound to the main looper, so callbacks reach the main thread from whatever thread calls
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					// null files sends only the form fields.
					JSONObject obj = new JSONObject(Util.post(Constant.API_URL, params, null));
					if (obj.optInt("status") == 1) {
						data = obj.getJSONObject("data");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = data;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							cb.onSuccess(result);
						} else {
							cb.onFailure();
						}
					}
				});
			}
		}.start();
	}
}
