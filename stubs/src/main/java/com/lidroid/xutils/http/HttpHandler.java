// Stand-in for xUtils' HttpHandler (no registry serves xUtils): one request, run with
// HttpURLConnection on a background thread. The body parameters go out form-urlencoded (UTF-8);
// the reply body arrives as ResponseInfo.result in onSuccess, an HTTP error status or an
// IOException in onFailure, both on the main thread. After cancel() no callback is delivered.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request per run() and reports it at most once through deliver, which posts to the main
 * looper and drops the answer if cancel came first; unlike xUtils, the callback gets no start or
 * progress notice, only success or failure.
 */
public class HttpHandler<T> implements Runnable {
	public enum State { WAITING, LOADING, SUCCESS, FAILURE, CANCELLED }

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile HttpURLConnection conn;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public void cancel() {
		state = State.CANCELLED;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		if (state == State.CANCELLED) {
			return;
		}
		state = State.LOADING;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			byte[] body = params.encode().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code >= 300) {
				String msg = code + " " + conn.getResponseMessage();
				deliver(State.FAILURE, null, new HttpException(msg), msg);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			deliver(State.SUCCESS, bytes.toString("UTF-8"), null, null);
		} catch (Exception e) {
			deliver(State.FAILURE, null, new HttpException(e), String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void deliver(final State end, final String result, final HttpException error, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (state == State.CANCELLED) {
					return;
				}
				state = end;
				if (end == State.SUCCESS) {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				} else {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
