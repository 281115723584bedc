/*
 * Case-insensitive prefix test; a null argument gives false, and match("Beijing", "bei") is true.
 */
package com.obtenex.user.android.util;

public class StringMatcher {

	/**
	 * value是否以keyword开头（不区分大小写）。
	 */
	public static boolean match(String value, String keyword) {
		return value != null && keyword != null && value.toUpperCase().startsWith(keyword.toUpperCase());
	}
}
