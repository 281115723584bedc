/*
 * Downloads a file into the root of external storage while a horizontal progress dialog shows the
 * percent done, then opens the system installer on it. onPreExecute builds the dialog on the main
 * thread, doInBackground streams the bytes and publishes progress, and onPostExecute dismisses the
 * dialog and either toasts a failure or starts the install intent.
 */
package com.obtenex.user.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.obtenex.user.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到存储卡，完成后打开安装界面。
 */
public class DownLoadTask extends AsyncTask<Void, Integer, File> {

	private String url;
	private Context context;
	private ProgressDialog dialog;

	public DownLoadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("正在下载新版本");
		// Not cancelable, so the user waits until the download ends or fails.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			// Named after the URL's last path segment, so ".../app.apk" is saved as "app.apk"; an
			// existing file of that name is overwritten.
			File file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int total = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				total += n;
				// Percent of Content-Length: 1,000,000 of 4,000,000 bytes gives 25; an unknown
				// length (-1) keeps the bar at 0.
				publishProgress(length > 0 ? total * 100 / length : 0);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which onPostExecute reports with a toast.
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file == null) {
			Util.ShowToast(context, "下载失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Lets the installer start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
