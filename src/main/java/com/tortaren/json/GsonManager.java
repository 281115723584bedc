/*
 * Parses a JSON string into a new instance of the given class, using a fresh Gson object on each
 * call.
 */
package com.tortaren.json;

import com.google.gson.Gson;

/**
 * JSON 字符串转成对象。
 */
public class GsonManager {

	public static <T> T getTbean(Class<T> cls, String json) {
		return new Gson().fromJson(json, cls);
	}
}
