/*
 * Static picture selection shared between screens: paths in drr, decoded bitmaps in bmp, and max
 * counting the decoded ones. revitionImageSize decodes a path at reduced size, and recycle frees
 * every bitmap and empties the selection.
 */
package com.obtenex.user.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片：drr为文件路径（最多9张），bmp为已解码的缩略图，与drr下标一致；max为已解码的张数。
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static int max = 0;

	/**
	 * 按比例缩小解码，长边不超过1000像素。
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass reads only the image size, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles scale until both sides fit: 3000x2000 needs scale 4, giving about 750x500.
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Bitmaps are unusable after recycle, so both lists are cleared and max reset, leaving an
	 * empty selection.
	 */
	public static void recycle() {
		for (Bitmap b : bmp) {
			if (b != null) {
				b.recycle();
			}
		}
		bmp.clear();
		drr.clear();
		max = 0;
	}
}
