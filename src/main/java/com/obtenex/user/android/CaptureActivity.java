/*
 * Scans a QR code and opens the doctor whose id it holds. onResume opens the camera, and the
 * preview starts once both the camera and the surface exist, whichever is ready second. Frames are
 * requested one at a time, and each frame is posted to a decode HandlerThread. handleMessage
 * serves both the decode handler and the main handler, told apart by msg.what. A failed decode
 * asks for the next frame, and a success starts DoctorDetailsActivity.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.androidquery.util.AQUtility;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtenex.user.android.util.Util;

/**
 * 扫描医生的二维码：相机预览帧在工作线程用zxing解码，扫到后打开该医生的详细资料（可添加该医生）。
 * 二维码的内容就是医生的id。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Handler.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private HandlerThread decodeThread;
	// decode在工作线程处理；decode_succeeded/decode_failed回到主线程
	private Handler decodeHandler;
	/**
	 * Created on the main thread with this as its callback, so decode results come back to
	 * handleMessage on the UI thread.
	 */
	private Handler handler = new Handler(this);
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		aQuery.id(R.id.title).text("扫一扫");
		aQuery.id(R.id.left).visible().clicked(this);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back camera and throws when the camera is
			// busy; both cases end in the toast and finish.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Util.ShowToast(this, "无法打开相机，不能扫描二维码");
			finish();
			return;
		}
		camera.setDisplayOrientation(90);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Removes the pending frame request before release, so no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the decode looper; messages still queued are dropped.
		decodeThread.quit();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			AQUtility.debug(e);
		}
		camera.startPreview();
		// Exactly one frame is delivered per request, and the next request comes only after a
		// failed decode. At most one frame is decoded at a time.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// arg1 is the width, arg2 the height, and obj the frame bytes.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == R.id.decode) {
			String text = null;
			try {
				// 预览帧是NV21，前面width*height个字节就是亮度；二维码转90度也能识别
				text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
						(byte[]) msg.obj, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false)))).getText();
			} catch (ReaderException e) {
				// 这一帧里没有二维码
			}
			// Runs on the decode thread and hands the result to the main thread; a null text means
			// the decode failed.
			handler.obtainMessage(text == null ? R.id.decode_failed : R.id.decode_succeeded, text).sendToTarget();
		} else if (msg.what == R.id.decode_succeeded) {
			Intent intent = new Intent(this, DoctorDetailsActivity.class);
			intent.putExtra("doctor_id", (String) msg.obj);
			startActivity(intent);
			// Closing the scanner stops scanning, so going back does not reopen it.
			finish();
		} else if (camera != null) {
			// 没有扫到，解下一帧
			camera.setOneShotPreviewCallback(this);
		}
		return true;
	}
}
