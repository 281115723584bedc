/*
 * Shared helpers: one replaceable toast, colored text spans, a blocking multipart POST with its
 * stream copy, dotted version comparison and debug logging. post and copy do network and file I/O
 * on the calling thread, so they belong off the main thread.
 */
package com.obtenex.user.android.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.obtenex.user.android.entity.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Util {

	/**
	 * Last toast shown, kept so the next call can cancel it.
	 */
	private static Toast toast;

	/**
	 * 显示提示；新提示替换正在显示的提示。
	 */
	public static void ShowToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context keeps the static toast from holding an Activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * text中[start,end)的文字显示为color色。
	 */
	public static CharSequence getString(String text, int color, int start, int end) {
		SpannableString s = new SpannableString(text);
		// start and end must lie within text, or setSpan throws IndexOutOfBoundsException.
		s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/**
	 * multipart/form-data方式提交表单和文件（在工作线程调用），返回服务器的回复。
	 */
	public static String post(String url, Map<String, String> params, FormFile[] files) throws Exception {
		// The current time in milliseconds forms the boundary that every part and the closing line
		// use.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Fields with null values are left out of the body.
			if (e.getValue() == null) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; files != null && i < files.length; i++) {
			FormFile f = files[i];
			// Each file part carries its field name, filename and content type, then the raw file
			// bytes and a CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getParameterName()
					+ "\"; filename=\"" + f.getFileName() + "\"\r\nContent-Type: " + f.getContentType() + "\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.getFile());
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing "--" marks the end of the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		// The whole reply is buffered and decoded as UTF-8.
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		// Stops at the end of the stream, when read returns -1.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * 设备标识注册服务器。推送服务不在本程序之内，这里没有可注册的服务。
	 */
	public static void regsiterPush(Context context) {
	}

	/** Compares dotted version names part by part, numeric parts as numbers: "1.10" is newer than "1.9". */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			// Numeric parts compare as numbers, others case-insensitively as text, so "1.beta"
			// against "1.Alpha" is positive; callers should use only the sign.
			int c = x[i].matches("\\d+") && y[i].matches("\\d+") ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]))
					: x[i].compareToIgnoreCase(y[i]);
			if (c != 0) {
				return c;
			}
		}
		// When all shared parts are equal the longer name is newer: "1.2.1" against "1.2" gives 3
		// - 2 = 1.
		return x.length - y.length;
	}

	public static void Log(String msg) {
		// Debug-level message under the tag "yiliao".
		android.util.Log.d("yiliao", msg);
	}
}
