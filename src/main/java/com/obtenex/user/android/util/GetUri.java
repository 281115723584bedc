/*
 * Builds an intent for this app's page in the store and checks whether any activity can handle it,
 * so callers start the intent only when judge returns false.
 */
package com.obtenex.user.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开应用市场中本应用的页面。
 */
public class GetUri {

	public static Intent getIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	/**
	 * 没有能打开该Intent的应用时返回true并提示。
	 */
	public static boolean judge(Context context, Intent intent) {
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Util.ShowToast(context, "没有安装应用市场");
			return true;
		}
		return false;
	}
}
