/*
 * Holds the app-wide API address and the signed-in user's profile as static fields.
 */
package com.obtenex.user.android.util;

import com.obtenex.user.android.entity.UserInfo;

public class Constant {

	// 服务器接口地址
	public static final String API_URL = "https://server.example/api.php";

	// 当前登录用户的资料；null表示未登录
	public static UserInfo userInfo;
}
