/*
 * Shows a doctor's profile in a pull-to-zoom scroll view, lets the user type a consultation
 * message, attach up to nine photos and post both to the server. The doctor's details and comments
 * come from a request made at start-up, and that reply supplies the doctor_id the later post
 * needs. Photo paths live in the shared static Bimp.drr list, and decoded bitmaps live in
 * Bimp.bmp. GridAdapter.loading decodes any paths past the Bimp.max index on a background thread
 * and messages the UI thread to resize and refresh the grid. The upload also runs on its own
 * thread, and its reply reaches the activity's handler.
 */
package com.obtenex.user.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.obtenex.user.android.entity.FormFile;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.DataListener.OnDateRecieceListener;
import com.obtenex.user.android.util.FileUtils;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalAddCode extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private PullToZoomScrollViewEx scrollView;
	private View contentView;
	private CircleImageView iv_user_head;
	private TextView tv_user_name, costNum;
	private String head, title, desc, doctor_id;
	private GridView noScrollgridview;
	private DisplayMetrics dm1;
	private MyProgressDialog mdDialog;
	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_layout);
		mdDialog = new MyProgressDialog(this);
		initViews();
	}

	/**
	 * Builds the header, zoom and content views for the scroll view and scales the banner. The
	 * grid setup and the info request run last, after the content view is placed in the scroll
	 * view.
	 */
	private void initViews() {
		aQuery.id(R.id.title).text("医院加号");
		aQuery.id(R.id.left).visible().clicked(this);
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = getLayoutInflater().inflate(
				R.layout.profile_head_view, null, false);
		View zoomView = getLayoutInflater().inflate(
				R.layout.profile_zoom_view, null, false);
		contentView = getLayoutInflater().inflate(
				R.layout.activity_hospital_add_code, null, false);
		costNum = (TextView) contentView.findViewById(R.id.activity_hospital_costNum);
		contentView.findViewById(R.id.zixun).setOnClickListener(this);
		iv_user_head = (CircleImageView) headView
				.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A bounds-only decode reads yisheng_01's size without allocating pixels. The matrix
		// scales from that size to the full screen width by 30% of it. For example, a 1080-wide
		// screen gives a target of 1080×324, so a 540×162 resource scales by 2.0 on both axes.
		Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01,
		options);
		Matrix m = new Matrix();
		int width = dm.widthPixels;
		int height = width * 3 / 10;
		m.postScale(width / (float) options.outWidth, height
		/ (float) options.outHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;
		// The same options, now with bounds-only decoding off, decode bannerbeij, and the scale
		// factors computed above are applied to it.
		Bitmap bitmap1 = BitmapFactory.decodeResource(
		getResources(), R.drawable.bannerbeij, options);
		Bitmap temp = Bitmap.createBitmap(bitmap1, 0, 0,
		bitmap1.getWidth(), bitmap1.getHeight(), m, true);
		bitmap1.recycle();
		((ImageView) zoomView).setImageBitmap(temp);
		
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// The header is 2/5 of the screen width tall, for example 432 px on a 1080 px screen.
		scrollView.setHeaderViewSize(dm.widthPixels, dm.widthPixels * 2 / 5);
		discloseMessBackUploadImage();
		mydoctorInfo();
	}
	
	//吐露信息
	private void discloseMessBackUploadImage() {
		// Wires the photo grid. update starts the background decode of any already chosen paths,
		// and dm1 is kept for setGridHeight.
		noScrollgridview = aQuery.id(R.id.no_Scrollgridview).getGridView();
		adapter = new GridAdapter(this);
		adapter.update();
		dm1 = new DisplayMetrics();
    // dm1 must be filled before the first handler message from loading, because setGridHeight
    // reads its width.
    getWindowManager().getDefaultDisplay().getMetrics(dm1);   	
  	noScrollgridview.setAdapter(adapter);
  	noScrollgridview.setOnItemClickListener(this);
	}
	
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			// The hint is kept in the tag while focused and put back on blur. A blur with no prior
			// gain (the field had focus before this listener was set) keeps the hint as it is.
			if (hasFocus) {

				// 获得焦点,将提示清空
				String hint = textView.getHint().toString();
				textView.setTag(hint);
                textView.setHint("");

			} else if (textView.getTag() != null) {

				// 失去焦点,将提示还原
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};
	/**
	 * Requests the doctor's details, using the "id" intent extra as did. A success fills
	 * doctor_id, price, avatar, name and one row per comment. Any JSON error stops the filling
	 * part way, and comment rows already added stay. OnFail does nothing, so doctor_id then stays
	 * null for post.
	 */
	private void mydoctorInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		params.put("did", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						Log.e("============", json + "");
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONObject dinfo = obj.getJSONObject("dinfo");
								doctor_id = dinfo.getString("id");
								String pic = dinfo.getString("pic");
								// optString gives an empty string for a missing key, so a missing
								// or empty price shows as zero.
								if (!TextUtils.isEmpty(dinfo.optString("phone_price"))) {
									costNum.setText("费用:"+ dinfo.optString("phone_price") + "元");
								}else {
									costNum.setText("费用:0元");
								}
								if (TextUtils.isEmpty(pic)) {
									aQuery.id(iv_user_head).image(
											R.drawable.mytouxiang);
								} else {
									// The two true flags ask AQuery to cache the avatar in memory
									// and on file.
									aQuery.id(iv_user_head).image(pic, true,
											true);
								}
								// The fields are joined as name TAB title NEWLINE hospital TAB
								// department, the shape getString needs to place its size spans.
								tv_user_name.setText(getString(dinfo
										.getString("truename")
										+ "\t"
										+ dinfo.getString("job_pos")
										+ "\n"
										+ dinfo.getString("company")
										+ "\t"
										+ dinfo.getString("department")));
								// Each comment row is inflated without a parent and appended to
								// the pingjias container, in reply order.
								JSONArray cmts = obj.getJSONArray("cmts");
								int length = cmts.length();
								for (int i = 0; i < length; i++) {
									JSONObject jo = cmts.getJSONObject(i);
									View view = getLayoutInflater().inflate(
											R.layout.pinglun_list_item_layout,
											null);
									((TextView) view
											.findViewById(R.id.mobile))
											.setText(jo.getString("m_name"));
									((TextView) view
											.findViewById(R.id.content))
											.setText(jo.getString("cmt"));
									((TextView) view
											.findViewById(R.id.addtime))
											.setText(jo.getString("addtime"));
									((RatingBar) view.findViewById(R.id.rb))
											.setRating(Float.valueOf(jo
													.getString("start_num")));
									((LinearLayout) contentView.findViewById(R.id.pingjias)).addView(view);
								}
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

	/**
	 * Worked example: for "Li\tChief\nCity\tCardio" the tab is at 2 and the newline at 8.
	 * Characters 2 to 7 get 0.9 size, 8 to the end get 0.8, and the name before the tab stays full
	 * size.
	 */
	private SpannableStringBuilder getString(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
		// Both spans assume the text has a tab before its first newline, as built from the doctor
		// fields; without one, indexOf returns -1 and setSpan throws. The part from the tab to the
		// newline is drawn at 0.9 size, the rest after the newline at 0.8.
		builder.setSpan(sizeSpan, text.indexOf("\t"), text.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.8f);
		builder.setSpan(sizeSpan2, text.indexOf("\n"), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * Shared by the grid handler, onNewIntent and onActivityResult, which all call update or
	 * notifyDataSetChanged on it.
	 */
	private GridAdapter adapter;

	/**
	 * The left button closes the screen. The zixun button posts the message only when it is
	 * non-empty, showing the progress dialog first, which the handler dismisses. Every click also
	 * reaches BaseActivity's onClick after the switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.zixun:
			EditText send_message = (EditText) contentView.findViewById(R.id.send_message);
			// The hint-clearing focus listener is attached only once this button has been clicked.
			send_message.setOnFocusChangeListener(mOnFocusChangeListener);
			String edit_send_message =send_message.getText().toString();
			if (edit_send_message.isEmpty()) {
				Toast.makeText(this, "咨询内容不能为空", Toast.LENGTH_LONG).show();	
			}else {
				mdDialog.show();
				post(edit_send_message);
			}
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.recycle();
	}
	
	/**
	 * Stores the new intent so later getIntent calls read it, and reruns loading to decode any
	 * paths added to Bimp.drr since the last pass. The doctor details are not requested again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		adapter.update();
	}	

	/**
	 * 
	 * @param tag
	 *            1->1行 2->2行 3->3行
	 */
	private void setGridHeight(int tag) {
		ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
	  	System.out.println("params.height"+dm1.widthPixels);
	  	System.out.println("params.height"+getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5);
		if(tag == 1){
			params.height = ((dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5)/4)*1+getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*1;
		} else if (tag == 2) {
			params.height = ((dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5)/4)*2+getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*2;
		} else if (tag == 3) {
			params.height = ((dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5)/4)*3+getResources().getDimensionPixelSize(R.dimen.default_margin_padding)*3;
		}
		noScrollgridview.setLayoutParams(params);
	}
	
	/**
	 * 
	 * @param content 内容
	 */
	private void post(final String content) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addNum");
		params.put("m", "Membermsg");
		params.put("token", token);
		params.put("doctor_id", doctor_id);
		params.put("content", content);
		final FormFile[] files = new FormFile[Bimp.drr.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FormFile("file" + (i + 1) + ".jpg", new File(
					Bimp.drr.get(i)), "file" + (i + 1),
					"application/octet-stream");
		}
		new Thread() {
			public void run() {
				try {
					String result = Util.post("https://api.clinic.example/api.php?m=Membermsg&a=addNum" , params,files);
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
	 * Runs on the main thread and always dismisses the progress dialog first. Status 1 closes the
	 * screen. The server's info text is toasted on success and failure alike, and a reply that is
	 * not JSON is only logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
			if (mdDialog != null && mdDialog.isShowing()) {
				mdDialog.dismiss();
			}
			JSONObject obj = new JSONObject(msg.obj.toString());
			Log.e("医院加号json", obj + "");
			if (obj.getInt("status") == 1) {
				finish();
			}
			Util.ShowToast(HospitalAddCode.this, obj.getString("info"));
			} catch (Exception e) {
				if (mdDialog != null && mdDialog.isShowing()) {
					mdDialog.dismiss();
				}
				AQUtility.debug(e);
			}
		};
	};
	
	/**
	 * Grid of chosen photos plus one trailing add tile, so the count is always one more than the
	 * decoded bitmaps.
	 */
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

		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Views are reused through ViewHolder tags. The tile at index bmp.size() is the add tile,
		 * and it is hidden once nine bitmaps exist.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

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
		 * Picks the row count from the number of paths, with the add tile counted on a four-wide
		 * grid. For example, 0–3 photos give one row, 4–7 photos give two rows, and 8 or more give
		 * three rows, since 8 photos plus the add tile make 9 cells.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
				if(Bimp.drr.size()>3 && Bimp.drr.size()<8){
					setGridHeight(2);
				}else if (Bimp.drr.size()>=8) {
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

		/**
		 * Bimp.max counts how many paths are already decoded, so repeated calls only process new
		 * ones. Each new path is decoded at reduced size, appended to Bimp.bmp and saved through
		 * FileUtils under its base name, for example "a" for ".../DCIM/a.jpg". A message follows
		 * each image so the grid refreshes as images arrive, and a final message is sent once max
		 * reaches drr.size().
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
	 * A click on the add tile opens the source chooser. Any other tile opens PhotoActivity with
	 * the tile index and the "Hospital" tag.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(HospitalAddCode.this,
					PhotoActivity.class);
			intent.putExtra("tag", "Hospital");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	
	/**
	 * Bottom sheet with cancel, album and camera choices. Its window spans the screen width minus
	 * a margin on each side. The album choice opens XiangceActivity flagged with this screen's
	 * name.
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
						Intent intent = new Intent(HospitalAddCode.this,
								XiangceActivity.class);
						intent.putExtra("flag", "HospitalAddCode");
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
		params.width = dm.widthPixels - margin * 2;

		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	@SuppressLint("SdCardPath")
	private void photo() {
		// With no output file given, the camera returns its result in the reply intent, handled in
		// onActivityResult.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Only camera replies with data are handled, and the result code is not checked. A missing
	 * data URI means the bitmap comes in the "data" extra and is written as PNG to a
	 * timestamp-named file under myimage. Otherwise the file path is looked up from MediaStore.
	 * The path is then queued and decoded through update, and any failure is only logged.
	 */
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data!=null) {
				if (requestCode == TAKE_PICTURE) {
					String path ;
				  	Uri uri = data.getData();      
				  	if (uri == null) {     
				   //use bundle to get data     
				  	  Bitmap bitmap = (Bitmap) data.getExtras().get("data"); 
				  	  File dir=new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/");
				     	  if(!dir.exists()){
				     	  	dir.mkdir();
				     	  }
				  	  File file = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");  
				  	  if (!file.exists()) {
				     		file.createNewFile(); 
				     	  }
			 			path = file.getPath();      
				  	  FileOutputStream fos = new FileOutputStream(file);      
				  	  try {
				  	  	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
				  	  } finally {
				  	  	fos.close();
				  	  }
				  	} else {     
				   //use uri to get path
			  			   String[] proj = {MediaStore.Images.Media.DATA};     
				  	   	// managedQuery hands the cursor to the activity to manage, so it is not
				  	   	// closed here.
				  	   	Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);     
				   	    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);     
				   	    actualimagecursor.moveToFirst();     
				   	    path = actualimagecursor.getString(actual_image_column_index);
				  	}
								  
				  	// Caps the queue at nine paths, the same limit at which getView hides the add
				  	// tile.
				  	if(Bimp.drr.size() < 9){
				  		Bimp.drr.add(path);
				  	}
				 	adapter.update();
				}
			}
		} catch (Exception e) {
				AQUtility.debug(e);
		}
	}
}
