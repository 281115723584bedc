/*
 * Lets the user book an appointment: pick a doctor, then a time slot fetched from the server,
 * write a note, attach photos, and submit everything as one multipart upload. The doctor choice
 * comes back from DoctorListActivity (request 2) and sets doctor_id, which must be set before
 * times can be fetched or the form sent. The time choice comes back from SelectTimeActivity
 * (request 1) and sets oid, which post() sends with the note. Photo paths live in the static
 * Bimp.drr list, and GridAdapter.loading decodes them on a worker thread into Bimp.bmp, with
 * Bimp.max counting how many are decoded. The upload runs on a background thread and reports its
 * reply string to the activity's handler on the main thread.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.entity.FormFile;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.FileUtils;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueYishengMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private EditText content;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Request code for the camera; it has to differ from 1 (time slot) and 2 (doctor), which share
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private DisplayMetrics dm;
	/**
	 * Doctor name, taken from the launching intent or the doctor picker, and passed on to the
	 * completion screen.
	 */
	private String tn;
	/**
	 * date starts as today's month and day and is replaced by the "date2" extra after each time
	 * selection; doctor_id stays null until a doctor is picked.
	 */
	private String date, doctor_id;
	private TextView yysj;
	/**
	 * Time-slot id from SelectTimeActivity, sent as "oid" when submitting.
	 */
	private String oid;
	private MyProgressDialog dialog;
	private TextView truename, price;
	/**
	 * Built on the main thread, so it runs there. It parses the reply string from post(): status 1
	 * shows a toast, opens WanchengYuyueActivity with the doctor name and finishes. Any other
	 * status shows the server's "info" text. A parse failure still dismisses the progress dialog,
	 * so it is never left open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getInt("status") == 1) {
					dialog.dismiss();
					Util.ShowToast(YuyueYishengMainActivity.this, "预约成功！");
					Intent intent = new Intent(YuyueYishengMainActivity.this,
							WanchengYuyueActivity.class);
					intent.putExtra("truename", tn);
					startActivity(intent);
					finish();
				} else {
					dialog.dismiss();
					Util.ShowToast(YuyueYishengMainActivity.this,
							obj.getString("info"));
				}
			} catch (Exception e) {
				dialog.dismiss();
				AQUtility.debug(e);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyueyisheng_main_layout);
		aQuery.id(R.id.title).text("预约");
		tn = getIntent().getStringExtra("truename");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.tijiao).clicked(this);
		aQuery.id(R.id.yysj).clicked(this);
		yysj = aQuery.id(R.id.time).getTextView();
		content = aQuery.id(R.id.content).getEditText();
		noScrollgridview = aQuery.id(R.id.noScrollgridview).getGridView();
		adapter = new GridAdapter(this);
		// Starts decoding any paths already in Bimp.drr. The grid-height message it posts is
		// handled only after onCreate returns, so dm is filled by then.
		adapter.update();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(this);
		// Default date sent to the time picker until a slot has been chosen.
		date = new SimpleDateFormat("MM月dd日").format(new Date());
		aQuery.id(R.id.yy).clicked(this);
		truename = aQuery.id(R.id.truename).getTextView();
		price = aQuery.id(R.id.price).getTextView();
	}

	/**
	 * Bottom-anchored picker with cancel, gallery and camera choices. Its width is the screen
	 * width minus the margin on each side, e.g. 1080 px with a 20 px margin gives 1040 px.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.bendi).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the album screen. When this activity later gets a new intent,
						// onNewIntent calls adapter.update to decode any paths added to Bimp.drr.
						Intent intent = new Intent(YuyueYishengMainActivity.this,
								XiangceActivity.class);
						intent.putExtra("flag", "main");
						startActivity(intent);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.paizhao).setOnClickListener(
				new OnClickListener() {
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
		params.width = dm.widthPixels - (margin * 2);
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	/**
	 * The capture result arrives in onActivityResult under TAKE_PICTURE.
	 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Asks the server for the chosen doctor's time slots. A non-empty "list" opens
	 * SelectTimeActivity for result 1 with the current date and the list as a JSON string. An
	 * empty list only shows a toast, and OnFail does nothing.
	 */
	private void getDoctorTimeitems() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getDoctorTimeitems");
		params.put("token", token);
		params.put("doctor_id", doctor_id);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject obj = (JSONObject) json;
							Log.e("", "");
							JSONArray list = obj.getJSONArray("list");
							if (list.length() > 0) {
								Intent intent = new Intent();
								intent.putExtra("date", date);
								intent.putExtra("json",
										obj.getJSONArray("list").toString());
								intent.setClass(YuyueYishengMainActivity.this,
										SelectTimeActivity.class);
								startActivityForResult(intent, 1);
							} else {
								Util.ShowToast(YuyueYishengMainActivity.this,
										"该医生暂未设置预约时间！");
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent, e.g. from a cancelled picker or camera, is ignored for every
		// request code.
		if (data != null) {
			if (requestCode == 1) {
				// "date2" is kept for the next time-picker launch, while the "date" text is only
				// displayed.
				date = data.getStringExtra("date2");
				yysj.setText(data.getStringExtra("date"));
				oid = data.getStringExtra("id");
				price.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.zixunjia, 0, R.drawable.icon_point_index, 0);
				price.setText("咨询价：" + data.getStringExtra("price") + "元");
			} else if (requestCode == TAKE_PICTURE) {
				try {
					Uri uri = data.getData();
					String path;
					// With no Uri, the camera's bitmap in the "data" extra is written to a new
					// file under /myimage/ on external storage, named by the current millisecond
					// time. Otherwise the file path is read from the DATA column of the returned
					// Uri.
					if (uri == null) {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						// 存储图片的文件夹
						File sd = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/myimage/");
						if (!sd.exists())
							sd.mkdir();
						File file = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/myimage/", String.valueOf(System
								.currentTimeMillis())
								+ ".jpg");
						if (!file.exists())
							file.createNewFile();
						path = file.getPath();
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} else {
						// 以下是对相机路径的获取
						String[] pro = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri, pro, null,
								null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						path = actualimagecursor
								.getString(actual_image_column_index);
					}
					// Camera shots are added only while fewer than nine paths are held. update()
					// then decodes the new path and resizes the grid.
					if (Bimp.drr.size() < 9) {
						Bimp.drr.add(path);
					}
					adapter.update();
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			} else if (requestCode == 2) {
				truename.setTextColor(getResources().getColor(
						R.color.title_bar_bg));
				truename.setText(data.getStringExtra("truename"));
				tn = data.getStringExtra("truename");
				doctor_id = data.getStringExtra("id");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yy:
			Intent intent = new Intent();
			intent.setClass(this, DoctorListActivity.class);
			intent.putExtra("filter", false);
			startActivityForResult(intent, 2);
			break;
		case R.id.tijiao:
			// Submitting needs a chosen doctor and non-empty text; each check shows a toast and
			// stops.
			if (TextUtils.isEmpty(doctor_id)) {
				Util.ShowToast(this, "请选择医生！");
				return;
			}
			if (TextUtils.isEmpty(content.getText().toString())) {
				Util.ShowToast(this, "写点内容吧……");
				return;
			}
			post();
			break;
		case R.id.yysj:
			if (TextUtils.isEmpty(doctor_id)) {
				Util.ShowToast(this, "请先选择医生！");
				return;
			}
			getDoctorTimeitems();
			break;
		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists are static and shared outside this activity. Bimp.recycle is called here
		// when the screen is destroyed.
		Bimp.recycle();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		adapter.update();
	}

	/**
	 * Shows one cell per decoded bitmap in Bimp.bmp plus a trailing add cell that opens
	 * createAlert.
	 */
	@SuppressLint("HandlerLeak")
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

		public int getCount() {
			// E.g. three bitmaps give four cells: positions 0 to 2 are photos and 3 is the add
			// button.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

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
			// The cell at position bmp.size() is the add button. It is hidden at position 9, i.e.
			// once nine photos are shown.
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
		 * Resizes the grid for four cells per row, counting the add cell. 0 to 3 paths give one
		 * row, 4 to 7 give two, and 8 or more give three. E.g. five paths plus the add cell make
		 * six cells, so two rows.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (Bimp.drr.size() > 3 && Bimp.drr.size() < 8) {
						setGridHeight(2);
					} else if (Bimp.drr.size() >= 8) {
						setGridHeight(3);
					} else {
						setGridHeight(1);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Worker loop in which Bimp.max is the index of the next undecoded path. Each pass decodes
		 * drr[max], appends it to bmp, saves it through FileUtils under its file name without
		 * folder or extension, increments max and posts a refresh. When max reaches drr.size() it
		 * posts a last refresh and exits. E.g. two new paths give three refresh messages.
		 */
		public void loading() {
			new Thread(new Runnable() {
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
							// For "/a/b/photo.jpg" this yields "photo".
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
	 * Each cell is (width minus five margins) / 4, for four columns with five gaps. The height is
	 * tag times (cell plus one margin). E.g. width 1080 and margin 20 give (1080 - 100) / 4 = 245,
	 * so tag 2 gives 2 * 245 + 2 * 20 = 530. A tag outside 1 to 3 leaves the height as it was.
	 */
	private void setGridHeight(int tag) {
		ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
		if (tag == 1) {
			params.height = (dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* tag
					+ getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding) * tag;
		} else if (tag == 2) {
			params.height = (dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* tag
					+ getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding) * tag;
		} else if (tag == 3) {
			params.height = (dm.widthPixels - getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* tag
					+ getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding) * tag;
		}
		noScrollgridview.setLayoutParams(params);
	}

	private void post() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addOrderMlog");
		params.put("token", token);
		params.put("memo", content.getText().toString());
		params.put("oid", oid);
		// Each stored path becomes a part numbered from 1: the first is field "file1", named
		// "file1.jpg".
		FormFile[] files = new FormFile[Bimp.drr.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FormFile("file" + (i + 1) + ".jpg", new File(
					Bimp.drr.get(i)), "file" + (i + 1),
					"application/octet-stream");
		}
		// The dialog field is assigned before the thread starts, so the handler's dismiss() always
		// finds it.
		dialog = new MyProgressDialog(YuyueYishengMainActivity.this);
		dialog.show();
		new Thread() {
			public void run() {
				try {
					String result = Util.post("https://api.clinic.example/api.php",
							params, files);
					Message msg = handler.obtainMessage();
					msg.obj = result;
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
		// The trailing add cell opens the source picker. A photo cell opens PhotoActivity with
		// that photo's index as "ID".
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(YuyueYishengMainActivity.this,
					PhotoActivity.class);
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

}
