/*
 * Lets the user collect up to nine photos and upload them with an item id as inspection data. The
 * photos live in the static lists of Bimp: drr holds the chosen file paths, bmp the decoded
 * bitmaps, and max counts how many paths have been decoded so far. Photos arrive from the camera
 * in onActivityResult, and a new intent reaching onNewIntent also triggers a refresh; both call
 * adapter.update, which decodes the new paths on a worker thread and posts messages that resize
 * and redraw the grid. The submit button sends every path in drr as a multipart post on another
 * thread, and the activity's handler reads the JSON status on the main thread to either finish or
 * show the server's message.
 */
package com.obtenex.user.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.entity.FormFile;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.FileUtils;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 检测数据上传
 */
public class JianChaShuJuShangChuanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the camera intent; onActivityResult only handles results that carry it.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private GridView noScrollgridview1;
	private GridAdapter adapter;
	/**
	 * Filled in onCreate after update has started its thread; the first grid resize runs in a
	 * main-thread message handled after onCreate returns, so dm is set by then.
	 */
	private DisplayMetrics dm;
	private String item_name;
	private String item_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangchuan_jiancha);
		mDialog = new MyProgressDialog(this);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("检测数据");
		aQuery.id(R.id.tijiao).clicked(this);
		if (getIntent() != null) {
			item_name = getIntent().getStringExtra("item_name");
			item_id = getIntent().getStringExtra("item_id");
		}
		aQuery.id(R.id.activity_shangchuan_muname).text("检测数据上传");
		aQuery.id(R.id.activity_shangchuan_name).text("1," + item_name);
		noScrollgridview1 = aQuery.id(R.id.noScrollgridview1).getGridView();
		adapter = new GridAdapter(this);
		adapter.update();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		noScrollgridview1.setAdapter(adapter);
		noScrollgridview1.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tijiao:
			mDialog.show();
			// The progress dialog shown here is dismissed by the handler on every reply, including
			// the synthetic failure reply.
			post(item_id);
			break;
		}
	}

	/**
	 * Each path in Bimp.drr becomes one upload part, numbered from 1: with two paths the parts are
	 * file1.jpg in field file1 and file2.jpg in field file2. The blocking request runs on a new
	 * thread, and its result goes back through the handler to the main thread.
	 */
	private void post(String item_id) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addCureinfo");
		params.put("item_id", item_id);
		params.put("token", token);
		// The array is sized from drr at click time, so photos still being decoded are already
		// included.
		final FormFile[] files = new FormFile[Bimp.drr.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FormFile("file" + (i + 1) + ".jpg", new File(
					Bimp.drr.get(i)), "file" + (i + 1),
					"application/octet-stream");
		}
		new Thread() {

			@Override
			public void run() {
				try {
					String result = Util
							.post("https://app.medical-api.example/api.php", params, files);
					// The reply text is passed as msg.obj so the main-thread handler can parse it
					// and update views.
					Message msg = handler.obtainMessage();
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// 上传失败（网络或文件错误）：按失败的回复处理，关闭进度框并提示
					handler.sendMessage(handler.obtainMessage(0, "{\"status\":0,\"info\":\"上传失败\"}"));
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. It
	 * dismisses the dialog first, then finishes the screen on status 1 and otherwise shows the
	 * info text; a reply that is not valid JSON only dismisses the dialog and is logged.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getInt("status") == 1) {
					Util.ShowToast(JianChaShuJuShangChuanActivity.this,
							"上传成功！");
					finish();
				} else
					Util.ShowToast(JianChaShuJuShangChuanActivity.this,
							obj.getString("info"));
			} catch (Exception e) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				AQUtility.debug(e);
			}
		}
	};

	private MyProgressDialog mDialog;
	private String name;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static and shared with other screens, so Bimp.recycle is called when
		// this activity is destroyed.
		Bimp.recycle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls see it; update then decodes any paths
		// added since the last run.
		this.setIntent(intent);
		adapter.update();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell is hidden at position 9, when nine photos already fill the grid; this
			// matches the cap of nine in onActivityResult.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageResource(R.drawable.add_pic_back);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Receives a message after each decoded image and once at the end. It picks the row count
		 * from drr's size: up to 3 paths give 1 row, 4 to 7 give 2, and 8 or more give 3. For
		 * example, 5 paths plus the add cell fill 2 rows.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (Bimp.drr.size() > 3 && Bimp.drr.size() < 8)
						setGridHeight(2);
					else if (Bimp.drr.size() >= 8)
						setGridHeight(3);
					else
						setGridHeight(1);

					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes every path from index Bimp.max up to the end of drr, appends each bitmap to bmp
		 * and saves a copy through FileUtils.saveBitmap. Because max advances with each image, a
		 * repeated call only decodes paths added since the last run. The loop ends when max equals
		 * drr's size.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							String path = Bimp.drr.get(Bimp.max);
							Bitmap bm = Bimp.revitionImageSize(path);
							Bimp.bmp.add(bm);
							// Takes the file name without folder or extension, so a path such as
							// /sdcard/DCIM/a123.jpg gives a123.
							String newStr = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Each row is a quarter of the screen width minus five margins, and one margin is added per
	 * row. With a width of 1080 and a margin of 20, a row is (1080 - 100) / 4 = 245, so tag 2
	 * gives 490 + 40 = 530 pixels.
	 */
	private void setGridHeight(int tag) {
		android.view.ViewGroup.LayoutParams params1 = noScrollgridview1
				.getLayoutParams();
		if (tag == 1)
			params1.height = ((dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4 * 1 + getResources().getDimensionPixelSize(
					R.dimen.default_margin_padding) * 1);
		else if (tag == 2)
			params1.height = ((dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4 * 2 + getResources().getDimensionPixelSize(
					R.dimen.default_margin_padding) * 2);
		else if (tag == 3)
			params1.height = ((dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4 * 3 + getResources().getDimensionPixelSize(
					R.dimen.default_margin_padding) * 3);
		noScrollgridview1.setLayoutParams(params1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The trailing cell opens the source chooser; any other cell opens PhotoActivity with its
		// index.
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("tag", "JianChaShuJuShangChuan");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

	/**
	 * A dialog anchored at the bottom of the screen with three choices: cancel, pick from the
	 * album screen, or take a photo with the camera.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.bendi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								JianChaShuJuShangChuanActivity.this,
								XiangceActivity.class);
						intent.putExtra("flag", "JianChaShuJuShangChuan");
						startActivity(intent);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photo();
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding);
		// The dialog spans the screen width minus one margin on each side.
		params.width = dm.widthPixels - margin * 2;
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data != null) {
				if (requestCode == TAKE_PICTURE) {
					String path = null;
					Uri uri = data.getData();
					if (uri == null) {
						// 在这里进行了判断，如果相机没有传会一个URI进来的话。我们在来处理换成bitmap来处理。并且保存。
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						File tempFile = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/myimage/");
						if (!tempFile.exists()) {
							tempFile.mkdir();
						}
						File tempFile2 = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/myimage/", String.valueOf(System
								.currentTimeMillis())
								+ ".jpg");
						// 如果目标文件夹中不存在这个文件。就创建一个。
						if (!tempFile2.exists()) {
							tempFile2.createNewFile();
						}
						path = tempFile2.getPath();
						FileOutputStream foutputstream = new FileOutputStream(
								tempFile2);
						// 将bitmap压缩后写入该文件
						bitmap.compress(Bitmap.CompressFormat.PNG, 100,
								foutputstream);
					} else {
						// 相机返回了URI，从媒体库中查询图片路径
						String[] proj = { MediaStore.Images.Media.DATA };
						// 好，我们这里就是把这个uri变为cursor来做，比较好操作
						Cursor actualimagecursor = managedQuery(uri, proj,
								null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						// 移动到第一行，读取图片路径
						path = actualimagecursor
								.getString(actual_image_column_index);
					}
					// Paths beyond nine are dropped, but update still runs and finds nothing new
					// to decode.
					if (Bimp.drr.size() < 9)
						Bimp.drr.add(path);
					adapter.update();
				}
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
}
