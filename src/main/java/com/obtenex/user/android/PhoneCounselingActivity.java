/*
 * Shows a doctor's profile under a zoomable banner, lets the user attach up to nine photos and
 * submits a phone-consultation order with a message. initViews builds the header, grid and content
 * views and then calls mydoctorInfo. Its reply fills the profile, fee and comment list, and stores
 * the doctor_id that post later sends. Attached photos live in the static Bimp lists: paths in
 * drr, decoded bitmaps in bmp, and max counts how many paths are already decoded.
 * GridAdapter.loading catches bmp up with drr on a worker thread, and post uploads the order on a
 * worker thread and passes the reply to handler1 on the main thread.
 */
package com.obtenex.user.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.tortaren.netutils.Utils;
import com.umeng.socialize.utils.Log;
import com.obtenex.user.android.entity.FormFile;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.FileUtils;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCounselingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private PullToZoomScrollViewEx scrollView;
	private TextView tv_user_name;
	private CircleImageView iv_user_head;
	private MyProgressDialog mDialog;
	private String title;
	private String desc;
	private String head;
	/**
	 * Set only by a successful mydoctorInfo reply; until then post sends a null doctor_id.
	 */
	private String doctor_id;
	private View contentView;
	private TextView feiyongTv;
	private GridAdapter adapter;
	private GridView noScrollgridview;
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private DisplayMetrics dm1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_layout);
		mDialog = new MyProgressDialog(this);
		initViews();
	}


	private void initViews() {

		aQuery.id(R.id.title).text("电话咨询");

		aQuery.id(R.id.left).visible().clicked(this);

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		// 设置HeadView

		View headView = getLayoutInflater().inflate(R.layout.profile_head_view, null, false);
		// 放大HeadView
		View zoomView = getLayoutInflater().inflate(R.layout.profile_zoom_view, null, false);
		// 内容View

		contentView = getLayoutInflater().inflate(R.layout.activity_phone_counseling, null, false);
		feiyongTv = (TextView)contentView.findViewById(R.id.activity_phonecounseling_feiyongTv);
		contentView.findViewById(R.id.zixun).setOnClickListener(this);

		iv_user_head = (CircleImageView)headView.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView)headView.findViewById(R.id.tv_user_name);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the bounds of yisheng_01, filling outWidth and outHeight without allocating
		// pixels, so the scale factors can be computed first.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01, options);

		Matrix m = new Matrix();

		int width = dm.widthPixels;
		// The banner keeps a 5:3 ratio, so a 1080 px wide screen gives a target height of 648 px.
		int height = width * 3 / 5;
		

		// The scale factors come from yisheng_01's bounds and are applied to the bannerbeij bitmap
		// decoded next; if outWidth is 540 on a 1080 px screen, the x scale is 2.0.
		m.postScale((float) width / options.outWidth, (float) height / options.outHeight);

		// Must be reset, otherwise the next decode would again return no bitmap.
		options.inJustDecodeBounds = false;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bannerbeij, options);
		Bitmap temp = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);

		bitmap1.recycle();

		((ImageView) zoomView).setImageBitmap(temp);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// The header is shorter than the banner, width × 2/5, so 1080 px wide gives 432 px tall.
		scrollView.setHeaderViewSize(dm.widthPixels, dm.widthPixels * 2 / 5);


		noScrollgridview = aQuery.id(R.id.phone_noScrollgridview).getGridView();
		adapter = new GridAdapter(this);
		// Loads any paths already in Bimp.drr, so photos picked before this screen opened appear
		// in the grid.
		adapter.update();
		dm1 = new DisplayMetrics();
		// Kept in a field because setGridHeight needs the screen width whenever the photo count
		// changes.
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(this);
		mydoctorInfo();
	}




	private void mydoctorInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		// The doctor id arrives in the launching intent's "id" extra.
		params.put("did", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				System.out.println("==================" + json);
				Log.e("----------------", json + "");

				try {
					if (json instanceof JSONObject) {
						final JSONObject obj = (JSONObject) json;

						// Each getString below throws when its key is missing; the catch at the
						// end then skips every later step, including the comment rows.
						JSONObject dinfo = obj.getJSONObject("dinfo");

						doctor_id = dinfo.getString("id");

						String pic = dinfo.getString("pic");
						// optString returns an empty string for a missing key, so an absent price
						// is shown as a fee of 0.
						if(!TextUtils.isEmpty(dinfo.optString("phone_price"))){
							feiyongTv.setText("费用:"+dinfo.optString("phone_price")+"元");
						}else{
							feiyongTv.setText("费用:0元");
						}
						
						if (TextUtils.isEmpty(pic)) {
							aQuery.id(iv_user_head).image(R.drawable.mytouxiang);
						} else {
							aQuery.id(iv_user_head).image(pic,true,true);
						}

						// The text is built as name, tab, job, newline, company, tab, department,
						// because getString sizes its spans by the first tab and the first
						// newline.
						tv_user_name.setText(getString(dinfo.getString("truename") + "\t" + dinfo.getString("job_pos") + "\n" + dinfo.getString("company") + "\t"
								+ dinfo.getString("department") ));

						// Each comment is inflated into its own row and appended to the pingjias
						// layout in reply order; start_num must parse as a float, or the remaining
						// rows are skipped.
						JSONArray cmts = obj.getJSONArray("cmts");
						int length = cmts.length();

						for (int i = 0; i < length; i++) {
							JSONObject jo = cmts.getJSONObject(i);

							View view = getLayoutInflater().inflate(R.layout.pinglun_list_item_layout, null);

							((TextView) view.findViewById(R.id.mobile)).setText(jo.getString("m_name"));
							((TextView) view.findViewById(R.id.content)).setText(jo.getString("cmt"));
							((TextView) view.findViewById(R.id.addtime)).setText(jo.getString("addtime"));
							((RatingBar) view.findViewById(R.id.rb)).setRating(Float.valueOf(jo.getString("start_num")));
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
	 * Returns the text with two smaller sizes: from the first tab up to the first newline at 0.9,
	 * and from that newline to the end at 0.8. For "A\tB\nC\tD" the tab is at 1 and the newline at
	 * 3, so "\tB" is 0.9 and "\nC\tD" is 0.8. The string must contain a tab before a newline, or
	 * setSpan rejects the range.
	 */
	private SpannableStringBuilder getString(String string) {

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(string);
		//设置字占尺寸的0.9倍
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
		builder.setSpan(sizeSpan, string.indexOf("\t"), string.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.8f);
		builder.setSpan(sizeSpan2, string.indexOf("\n"), string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return builder;
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.zixun:
			EditText send_message = (EditText) contentView.findViewById(R.id.send_message);
            send_message.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
			String edit_send_message = send_message.getText().toString();
			// An empty message is refused with a toast and nothing is sent; otherwise the progress
			// dialog stays up until handler1 receives the reply.
			if(!edit_send_message.isEmpty()){
				mDialog.show();
				post(edit_send_message);
			}else{
				Toast.makeText(this, "咨询内容不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}


	private void post(String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addOrder");
		params.put("m", "Membermsg");
		params.put("token", token);
		params.put("doctor_id",doctor_id);
		params.put("memo", content);

		 // One upload part per path in Bimp.drr: two paths give parts "file1" and "file2", named
		 // file1.jpg and file2.jpg.
		 FormFile[] files = new FormFile[Bimp.drr.size()];
	        for (int i = 0; i < files.length; i++) {
				files[i] = new FormFile("file" + (i + 1) + ".jpg", new File(Bimp.drr.get(i)), "file" + (i + 1), "application/octet-stream");
			}
		// The upload blocks, so it runs off the main thread, and its result is posted back through
		// handler1.
		new Thread() {
			public void run() {
				try {
					String result = Util.post("https://api.host.example/api.php?m=Membermsg&a=addOrder", params, files);
					Message msg = handler.obtainMessage();
					msg.obj = result;
					handler1.sendMessage(msg);
				} catch (Exception e) {
					// 上传失败（网络或文件错误）：按失败的回复处理，关闭进度框并提示
					handler1.sendMessage(handler1.obtainMessage(0, "{\"status\":0,\"info\":\"上传失败\"}"));
				}
			};
		}.start();

	}

	/**
	 * Runs on the main thread and dismisses the progress dialog before parsing. Status 1 finishes
	 * the screen, and the server's info text is shown whether or not the order succeeded. A reply
	 * that is not valid JSON still closes the dialog.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				final JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getInt("status") == 1) {
					finish();
				}
				Util.ShowToast(PhoneCounselingActivity.this, obj.getString("info"));
			} catch (Exception e) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				AQUtility.debug(e);
			}
		}
	};
	/**
	 * On status 1 it shows a success toast and finishes; on any other status it shows the reply's
	 * info text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getInt("status") == 1) {
					Util.ShowToast(PhoneCounselingActivity.this, "上传成功！");
					finish();
				} else {
					Util.ShowToast(PhoneCounselingActivity.this, obj.getString("info"));
				}
			} catch (Exception e) {
				AQUtility.debug(e);
			}
		}
	};
	              
	                                      
	@Override 
	protected void onDestroy() {
	    super.onDestroy();
	    // The Bimp lists are static and outlive this activity, so they are passed to Bimp.recycle
	    // when the screen is destroyed.
	    Bimp.recycle();
	}        
	          
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Reloads the grid so that paths added to Bimp.drr while another screen was showing are
		// decoded and displayed.
		adapter.update();
	}   
	         
	/**
	 * Sets the grid to 1, 2 or 3 rows of square cells in four columns, with padding around each
	 * cell. With a 1080 px screen and 20 px padding, a cell is (1080 − 100) / 4 = 245 px, so tag 2
	 * gives 245 × 2 + 40 = 530 px. Any other tag leaves the height unchanged.
	 */
	private void setGridHeight(int tag)
	{
		ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
		
		if(tag == 1)
		{
			params.height =  (dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5) / 4 * 1 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 1;
		}
		else if(tag == 2)
		{
			params.height = (dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5) / 4 * 2 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 2;
		}
		else if(tag == 3)
		{
			params.height = (dm1.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 5) / 4 * 3 + getResources().getDimensionPixelSize(R.dimen.default_margin_padding) * 3;
		} 
		noScrollgridview.setLayoutParams(params);
	}         
	        
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean isShape;
		private int selectedPosition = -1;
		
		public boolean isShape() {
			return isShape;
		}

		public void setShape(boolean isShape) {
			this.isShape = isShape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void update() {
			loading();
		}
		
		public int getCount() {
			// One extra cell for the add-photo tile, which always sits after the last bitmap.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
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
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (position == Bimp.bmp.size()) {
				holder.image.setImageResource(R.drawable.add_pic_back);
				// Once nine bitmaps are loaded, the add tile is at position 9 and is hidden, which
				// caps the attachments at nine.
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
		 * Created on the thread that builds the adapter, so grid resizing and redraws happen there
		 * rather than on the loader thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Picks rows from the path count: up to 3 gives one row, 4 to 7 gives two, and
					// 8 or more gives three; for example, 5 paths give setGridHeight(2).
					if(Bimp.drr.size() > 3 && Bimp.drr.size() < 8)
					{
						setGridHeight(2);
					}
					else if(Bimp.drr.size() >= 8)
					{
						setGridHeight(3);
					}
					else
					{
						setGridHeight(1);
					}
					
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};



		/**
		 * Each call starts a thread that decodes the paths from index Bimp.max up to the end of
		 * Bimp.drr, one at a time. After each one it appends the bitmap, saves a copy via
		 * FileUtils and increments max, then signals a redraw. It sends one more signal and stops
		 * once max equals the list size.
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
							// The saved copy is named after the file name without folder or
							// extension, so "/a/b/IMG_1.jpg" becomes "IMG_1".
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
	      
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the add tile opens the photo-source dialog; a tap on a thumbnail opens
		// PhotoActivity with that thumbnail's index.
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(PhoneCounselingActivity.this,
					PhotoActivity.class);
			intent.putExtra("tag", "PhoneCounseling");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	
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
		dialog.findViewById(R.id.bendi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneCounselingActivity.this,
						XiangceActivity.class);
				// The flag tells the album screen which caller is adding photos.
				intent.putExtra("flag", "PhoneCounseling");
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
		WindowManager.LayoutParams params = window.getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// The dialog spans the screen minus one margin on each side, so 1080 px with a 20 px
		// margin gives 1040 px. It is anchored to the bottom.
		params.width = dm.widthPixels - margin * 2;

		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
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
			if (data != null && requestCode == TAKE_PICTURE) {
				Uri uri = data.getData();
				String path = null;

				// With no URI the camera returned only the small bitmap in the "data" extra, so it
				// is written to a timestamped file under myimage on external storage to obtain a
				// path.
				if (uri == null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");

					File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/");
					if (!dir.exists()) {// 如果文件夹不存在
						dir.mkdir();
					}

					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/", System.currentTimeMillis() + ".jpg");
					if (!file.exists()) {// 如果图片不存在
						file.createNewFile();
					}

					path = file.getPath();

					FileOutputStream fos = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

				} else {

					// 获取到这个图片的路径
					String[] proj = { MediaStore.Images.Media.DATA };

					// With a URI, the file path is read from the media store's DATA column of the
					// first row.
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					actualimagecursor.moveToFirst();
					path = actualimagecursor.getString(actual_image_column_index);
				}

				// Paths beyond nine are dropped, matching the grid's nine-photo limit.
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
				}

				// Decodes the new path into the grid in the background.
				adapter.update();

			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}

	}
	
}
