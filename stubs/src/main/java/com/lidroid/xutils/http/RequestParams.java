// Stand-in for xUtils' RequestParams (no registry serves xUtils): the body parameters of a
// request, kept in the order added and sent form-urlencoded by HttpHandler.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> body = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : body) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}
}
