// Stand-in for xUtils' HttpRequest (no registry serves xUtils): only the method enum, and the app
// only sends POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod { POST }
}
