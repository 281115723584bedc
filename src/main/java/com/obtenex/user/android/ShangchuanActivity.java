/*
 * Lets the user attach up to nine photos and a note, then posts them as a multipart upload with
 * a=addCureinfo. Photo state lives in Bimp's static fields: drr holds file paths, bmp the decoded
 * bitmaps, and max how many paths have already been decoded. Startup, a new intent and a camera
 * result all call adapter.update, whose background thread decodes the paths past max, appends them
 * to bmp and posts message 1 so the grid is resized and redrawn on the UI thread. The upload runs
 * on its own thread and hands the reply string to the activity's handler, which dismisses the
 * progress dialog and either finishes or shows the server's message.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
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

@SuppressLint("HandlerLeak")
public class ShangchuanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private DisplayMetrics dm;
	private final static int TAKE_PICTURE = 0;
	private EditText memo;
	private MyProgressDialog dialog;
	/**
	 * Runs on the UI thread with the upload reply in msg.obj; status 1 closes the screen, any
	 * other status shows the server's info text, and parse errors go to AQUtility.debug.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject obj=new JSONObject(msg.obj.toString());
				if (obj.getInt("status")==1) {
					dialog.dismiss();
					Util.ShowToast(ShangchuanActivity.this, "上传成功！");
					finish();
				}else {
					dialog.dismiss();
					Util.ShowToast(ShangchuanActivity.this, obj.getString("info"));
				}
			} catch (Exception e) {
				AQUtility.debug(e);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shachuan_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("上传资料");
		aQuery.id(R.id.right).text("历史资料").visible().clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		memo=aQuery.id(R.id.memo).getEditText();
		noScrollgridview = aQuery.id(R.id.noScrollgridview).getGridView();
		adapter = new GridAdapter(this);
		adapter.update();
		// Screen metrics feed setGridHeight, which derives the cell size from dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static, so they are handed to Bimp.recycle when this screen is
		// destroyed.
		Bimp.recycle();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads Bimp.drr through update, so paths added while another screen was in front get
		// decoded and shown.
		setIntent(intent);
		adapter.update();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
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
			// One cell per decoded bitmap plus a trailing add cell; with 3 bitmaps the grid has 4
			// cells and position 3 is the add button.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Position 9 equals bmp.size() only when nine bitmaps are present, so the add cell is
			// hidden at the same nine-photo limit that onActivityResult enforces.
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

		Handler handler=new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// Row count assumes four columns with the add cell included: 0 to 3 paths give
					// at most 4 cells and one row, 4 to 7 give 5 to 8 cells and two rows, 8 or
					// more give three rows. The count is taken from drr, not bmp.
					if (Bimp.drr.size() > 3 && Bimp.drr.size() < 8) {
						setGridHeight(2);
					} else if (Bimp.drr.size() >= 8) {
						setGridHeight(3);
					}else {
						setGridHeight(1);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public class ViewHolder {
			public ImageView image;
		}

		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// The loop ends once max has caught up with drr.size(); because max is
						// static and kept between calls, each update decodes only paths added
						// since the previous one.
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							String path = Bimp.drr.get(Bimp.max);
							Bitmap bm = Bimp.revitionImageSize(path);
							Bimp.bmp.add(bm);
							// The saved name is the text between the last '/' and the last '.', so
							// "/sdcard/DCIM/img_01.jpg" is saved as "img_01"; the path needs a '.'
							// after its last '/' for this substring to be valid.
							String newStr = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							// A message per decoded photo lets the grid grow one image at a time
							// rather than waiting for the whole batch.
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Cell side is (screen width - 5 margins) / 4, and each row adds one cell plus one margin;
	 * with a 1080-pixel width and a 20-pixel margin the cell is (1080 - 100) / 4 = 245, so two
	 * rows give 245*2 + 20*2 = 530 pixels. Only tags 1 to 3 change the height.
	 */
	private void setGridHeight(int tag){
		ViewGroup.LayoutParams params=noScrollgridview.getLayoutParams();
		if (tag == 1) {
			params.height=((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*5) / 4)*1 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*1;
		}
		else if (tag == 2) {
			params.height=((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*5) / 4)*2 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*2;
		}
		else if (tag == 3) {
			params.height=((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*5) / 4)*3 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*3;
		}
		noScrollgridview.setLayoutParams(params);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.tijiao) {
			// A note is required; an empty memo blocks the upload with a prompt, while zero photos
			// still go through as an empty file array.
			if (TextUtils.isEmpty(memo.getText().toString())) {
				Util.ShowToast(this, "写点备注吧……");
			}else {
				post();
			}
		}else if (v.getId()==R.id.right) {
			Intent intent =new Intent();
			intent.setClass(this, HistoryZiliaoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 上传
	 */
	private void post() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addCureinfo");
		params.put("token", token);
		params.put("memo", memo.getText().toString());
		// Each path in Bimp.drr, in order, becomes one FormFile labelled "file"+(i+1): the third
		// path is sent as "file3.jpg" under "file3".
		FormFile[] files=new FormFile[Bimp.drr.size()];
		for(int i=0;i<files.length;i++){
			files[i]=new FormFile("file"+(i+1)+".jpg", new File(Bimp.drr.get(i)), "file"+(i+1), "application/octet-stream");
		}
		// The progress dialog is created before the thread starts so the handler has it to dismiss
		// when the reply arrives.
		dialog=new MyProgressDialog(this);
		dialog.show();
		new Thread(){
			public void run() {
				try {
					// 只打印参数名，避免把 token 写进日志
					System.out.println("=================="+params.keySet());
					System.out.println("https://app.clinic-service.example/api.php");
					System.out.println(files.toString());
					System.out.println("=====================");
					// The reply is not handled on this thread; it goes to the activity's handler,
					// which touches the views.
					String result =Util.post("https://app.clinic-service.example/api.php", params, files);
					Message msg=handler.obtainMessage();
					msg.obj=result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// 上传失败（网络或文件错误）：按失败的回复处理，关闭进度框并提示
					handler.sendMessage(handler.obtainMessage(0, "{\"status\":0,\"info\":\"上传失败\"}"));
				}
			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the trailing add cell opens the source picker; any other cell opens
		// PhotoActivity at that index, tagged "shangchuan".
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(this,
					PhotoActivity.class);
			intent.putExtra("tag", "shangchuan");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	/**
	 * Builds a bottom-aligned chooser whose width is the screen width minus one margin on each
	 * side; the album button opens XiangceActivity, the camera button starts the capture intent,
	 * and each button also dismisses the dialog.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.bendi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ShangchuanActivity.this,XiangceActivity.class);
				intent.putExtra("flag", "shangchuan");
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin=getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		params.width=dm.widthPixels-margin*2;
		window.setWindowAnimations(R.style.my_dialog_style); // 添加动画
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setAttributes(params);
		dialog.show();
	}
	private void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			case TAKE_PICTURE:
				// With no result intent nothing is added. When the result carries no Uri, the
				// bitmap in the "data" extra is written to myimage/<current millis>.jpg and that
				// file's path is used; otherwise the Uri is resolved to a file path through the
				// MediaStore DATA column.
				if (data != null) {
					Uri uri = data.getData();
					String path;
					if (uri == null) {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/");
						if (!dir.exists()) {
							dir.mkdir();
						}
						File file=new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
						if (!file.exists()) {
							file.createNewFile();
						}

						path = file.getPath();
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						path = actualimagecursor.getString(actual_image_column_index);
					}
					// Paths beyond nine are dropped, keeping the grid and the upload within the
					// nine-photo limit.
					if(Bimp.drr.size() < 9){
						Bimp.drr.add(path);
					}
					adapter.update();
				}
				break;
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

}
