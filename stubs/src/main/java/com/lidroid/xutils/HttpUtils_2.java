// Stand-in for xUtils' HttpUtils_2 (no registry serves xUtils): send() runs each request on a
// background thread with HttpURLConnection and answers on the main thread (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils_2 {
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
		pool.execute(handler);
		return handler;
	}
}
