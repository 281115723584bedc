// Stand-in for xUtils' BitmapUtils (no registry serves xUtils): the app only creates one
// (XUtilsManager.getBitmapUtilsInstance) and never loads an image through it.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
