/*
 * Saves bitmaps as JPEG files in a fixed folder on external storage, creating the folder first.
 */
package com.obtenex.user.android.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/ztylyh/formats/";

	/**
	 * 把图片保存为SDPATH下的name.JPEG。
	 */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// Failures are only printed; the caller gets no sign that nothing was written.
			e.printStackTrace();
		}
	}
}
