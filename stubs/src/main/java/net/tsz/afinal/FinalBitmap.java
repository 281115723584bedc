// Stand-in for afinal's FinalBitmap (no registry serves afinal): display() loads an image URL on a
// pool of configBitmapLoadThreadSize threads (URLConnection + BitmapFactory, shrunk to fit the
// configured max width/height) and sets it on the ImageView on the main thread; the loading image
// shows meanwhile, the load-fail image on failure. Nothing is cached, so the cache path and
// recycle setting are only kept.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private String diskCachePath;
	private int threadSize = 3, loadfailImage, loadingImage, maxWidth, maxHeight;
	private boolean recycleImmediately, exitTasksEarly;
	private ExecutorService pool;
	// The URL each view should show last; a recycled list cell drops the answers of older loads.
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configDiskCachePath(String path) {
		diskCachePath = path;
	}

	public void configBitmapLoadThreadSize(int size) {
		threadSize = size;
	}

	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configBitmapMaxHeight(int height) {
		maxHeight = height;
	}

	public void configBitmapMaxWidth(int width) {
		maxWidth = width;
	}

	public void configRecycleImmediately(boolean recycle) {
		recycleImmediately = recycle;
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
	}

	public void display(final ImageView view, final String uri) {
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		wanted.put(view, uri);
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threadSize);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (exitTasksEarly) {
					return;
				}
				Bitmap bitmap = null;
				try {
					bitmap = load(uri);
				} catch (Exception e) {
					// shown as the load-fail image
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(wanted.get(view))) {
							return;
						}
						wanted.remove(view);
						if (result != null) {
							view.setImageBitmap(result);
						} else if (loadfailImage != 0) {
							view.setImageResource(loadfailImage);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) throws Exception {
		InputStream in = new URL(uri).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		byte[] data = out.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while ((maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth)
				&& (maxHeight > 0 && opts.outHeight / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
