/*
 * Shows a doctor's profile under a zoomable banner, lists the doctor's latest comments, and sends
 * a consultation message with up to nine attached photos. onCreate builds the layout, starts the
 * grid adapter's loading thread for any paths already in the static Bimp lists, and requests the
 * doctor info; that reply also sets doctor_id, which post sends. Camera results arrive in
 * onActivityResult and new intents in onNewIntent. Both rerun the adapter's loading so the photo
 * grid catches up with Bimp.drr. The upload runs on a worker thread whose reply string reaches the
 * activity handler on the main thread.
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

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.tortaren.netutils.Utils;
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

/**
 * 留言咨询
 */
public class ConsultActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Shown when a post starts and dismissed by the handler when the reply arrives, whether or not
	 * the reply parses.
	 */
	private MyProgressDialog mDialog;
	private PullToZoomScrollViewEx scrollView;// 可以伸缩的
	private View contentView;
	private String title;
	private String desc;
	private String head;
	private DisplayMetrics dm1;
	private GridAdapter adapter;
	private GridView noScrollgridview;
	private CircleImageView iv_user_head;
	private TextView tv_user_name;
	/**
	 * Taken from dinfo.id in the doctor-info reply and sent by post; it stays null until that
	 * reply has been parsed.
	 */
	private String doctor_id;
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	
	/**
	 * Receives the upload thread's raw reply in msg.obj. A reply that is not JSON, or lacks status
	 * or info, lands in the catch, which only closes the dialog and logs.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				JSONObject obj = new JSONObject(msg.obj.toString());
				Util.Log(obj.toString());
				// Status 1 means the message was accepted. finish() does not stop this method, so
				// the toast with the reply's info still shows.
				if (obj.getInt("status") == 1) {
					finish();
				}
				Util.ShowToast(ConsultActivity.this, obj.getString("info"));
			} catch (Exception e) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				AQUtility.debug(e);
			}
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_layout);
		mDialog = new MyProgressDialog(this);
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.title).text("留言咨询");
		aQuery.id(R.id.left).visible().clicked(this);
		
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		// Header, zoom and content views are inflated without a parent; the scroll view attaches
		// them below.
		View headView = getLayoutInflater().inflate(R.layout.profile_head_view,	null, false);
		View zoomView = getLayoutInflater().inflate(R.layout.profile_zoom_view, null, false);
		contentView = getLayoutInflater().inflate(R.layout.consult_activity, null, false);
		contentView.findViewById(R.id.zixun).setOnClickListener(this);

		iv_user_head = (CircleImageView) headView.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The first decode reads only the bounds of yisheng_01, so no pixels are allocated. The
		// scale factors are computed from that size to fit the screen width and a height of
		// width*3/5. For example, a 1080 px wide screen and a 540 px wide image give sx = 2.0 with
		// a target height of 648.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01, options);
		Matrix m=new Matrix();
		
		int width=dm.widthPixels;
		int hight=width*3/5;
		float sx=(float)width/options.outWidth;
		float sy=(float)hight/options.outHeight;
		m.postScale(sx, sy);
		// The same options object is reused for the real decode, with full pixel loading switched
		// back on.
		options.inJustDecodeBounds=false;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		options.inDither=true;
		Bitmap bitmap1=BitmapFactory.decodeResource(getResources(), R.drawable.bannerbeij, options);
		// Applies the matrix to make a scaled copy; the unscaled source is recycled because only
		// the copy is displayed.
		Bitmap temp=Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);
		bitmap1.recycle();
		ImageView iv = (ImageView) zoomView;
		iv.setImageBitmap(temp);

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// The header is two-fifths of the screen width tall, e.g. 432 px on a 1080 px screen.
		scrollView.setHeaderViewSize(dm.widthPixels, dm.widthPixels * 2 / 5);
		noScrollgridview = aQuery.id(R.id.noScrollgridview_consult).getGridView();
		adapter = new GridAdapter(this);
		// The loading thread's first message is handled on the main thread only after initViews
		// returns, so dm1 and the grid's adapter, set below, are ready when setGridHeight runs.
		adapter.update();
		dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(this);
		
		mydoctorInfo();
	}

	/**
	 * get doctor info
	 */
	private void mydoctorInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("a", "mydoctorInfo");
		// The doctor is identified by the "id" extra of the intent that opened this screen.
		params.put("did", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				System.out.println("==================" + json);
				try {
					if (json instanceof JSONObject) {
						
						JSONObject obj = (JSONObject) json;
						// The reply must hold a dinfo object and a cmts array. A missing key
						// throws into the catch below and leaves the rest unfilled; comment rows
						// added before the throw stay on screen.
						JSONObject dinfo = obj.getJSONObject("dinfo");
						String pic = dinfo.getString("pic");
						doctor_id = dinfo.getString("id");
						if (TextUtils.isEmpty(pic)) {// load head image
							aQuery.id(iv_user_head).image(R.drawable.mytouxiang);
						}else{
							aQuery.id(iv_user_head).image(pic, true, true);
						}
						// Calls the private getString(String) overload below, not
						// Context.getString. Name and job go on the first line, company and
						// department on the second, so the text always contains the tab and
						// newline that method needs.
						tv_user_name.setText(getString(dinfo.getString("truename") + "\t" + dinfo.getString("job_pos")+"\n"+dinfo.getString("company")+"\t"+dinfo.getString("department")));
						
						JSONArray cmts = obj.getJSONArray("cmts");
						int length = cmts.length();
						// Each comment becomes an inflated row appended to the pingjias container,
						// in reply order.
						for(int i=0;i<length;i++){
							JSONObject jo = cmts.getJSONObject(i);
							//latest_comments
							View view = getLayoutInflater().inflate(R.layout.pinglun_list_item_layout, null);
							TextView mobile = (TextView) view.findViewById(R.id.mobile);
							mobile.setText(jo.getString("m_name"));
							TextView content = (TextView) view.findViewById(R.id.content);
							content.setText(jo.getString("cmt"));
							TextView addtime = (TextView) view.findViewById(R.id.addtime);
							addtime.setText(jo.getString("addtime"));
							RatingBar rb = (RatingBar) view.findViewById(R.id.rb);
							// start_num arrives as a string; a non-numeric value throws and
							// abandons the remaining rows.
							rb.setRating(Float.valueOf(jo.getString("start_num")));
							((LinearLayout) contentView.findViewById(R.id.pingjias)).addView(view);
						}
					}

				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}

			// Failures are ignored, so the header and comment list simply stay empty.
			@Override
			public void OnFail(int status) {

			}
		});
	}
	
	
	/**
	 * Text before the first tab keeps full size, the span from that tab to the first newline is
	 * shrunk to 0.9, and the rest to 0.8. For example, in "Li\tChief\nHosp\tDept", "Li" is normal,
	 * "\tChief" is 0.9 and "\nHosp\tDept" is 0.8. If either character is missing, indexOf returns
	 * -1 and setSpan throws.
	 */
	private SpannableStringBuilder getString(String text){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		//set font size
		RelativeSizeSpan  sizeSpan = new RelativeSizeSpan(0.9f);
		builder.setSpan(sizeSpan, text.indexOf("\t"), text.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(0.8f), text.indexOf("\n"), text.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left://return
			finish();
			break;
		case R.id.zixun://咨询——留言咨询请求

			//check data
			EditText send_message = (EditText) contentView.findViewById(R.id.send_message);
			// The focus listener is attached each time the button is pressed, not when the view is
			// created.
			send_message.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
			String edit_send_message = send_message.getText().toString();
				// isEmpty only rejects zero-length text, so a message of spaces is still sent.
				if(!edit_send_message.isEmpty()){
					// The token is reread from preferences just before sending, replacing the
					// inherited value.
					token = setting.getString("token", "");
					mDialog.show();
					post(edit_send_message);
				}else{
					Toast.makeText(this, "咨询内容不能为空", Toast.LENGTH_LONG).show();
				}
				break;
		default:
			break;
		}
		// The base class also receives every click, after the cases here have run.
		super.onClick(v);
	}
	
	//上传数据到服务器
	private void post(final String content) {

		// Sends text fields plus one FormFile per path in Bimp.drr, named file1.jpg, file2.jpg and
		// so on, with matching field names file1, file2.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addMessage");
		params.put("m", "Membermsg");
		params.put("token", token);
		params.put("doctor_id", doctor_id);
		params.put("content", content);
		FormFile[] files = new FormFile[Bimp.drr.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FormFile("file" + (i + 1) + ".jpg",
					new File(Bimp.drr.get(i)), "file" + (i + 1),
					"application/octet-stream");
		}
		
		// The network call runs off the main thread; its result goes back through the handler
		// because only the main thread may touch the dialog and views.
		new Thread() {
			public void run() {
				try {
					String result = Util
							.post("https://app.clinic-api.example/api.php?m=Membermsg&a=addMessage",
									params, files);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp keeps photo state in static fields shared with other screens; recycle is called on
		// it when this screen is destroyed.
		Bimp.recycle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent. update then loads any
		// paths added to Bimp.drr since the last load.
		setIntent(intent);
		adapter.update();
	}

	@SuppressLint("HandlerLeak")
	/**
	 * adapter
	 */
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
			// The extra cell is the add-photo button.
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
			ViewHolder holder;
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

			// The cell just past the bitmaps is the add button. It is hidden once nine photos fill
			// positions 0–8, matching the nine-path limit in onActivityResult.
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
		 * Runs on the main thread for each loading message and sizes the grid by path count: up to
		 * 3 gives 1 row, 4–7 gives 2 rows, and 8 or more gives 3 rows. It then refreshes the
		 * activity's adapter.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (Bimp.drr.size() > 3 && Bimp.drr.size() < 8) {
						setGridHeight(2);
					} else if (Bimp.drr.size() >= 8) {
						setGridHeight(3);
					} else
						setGridHeight(1);
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A worker thread walks Bimp.drr from index Bimp.max, the count already loaded, to its
		 * end. For each path it decodes a bitmap, appends it to Bimp.bmp, saves a copy, advances
		 * max and posts message 1, so the grid fills one photo at a time. When max reaches the
		 * list size it posts a final message and stops; with no new paths, that is the only
		 * message.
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

							// The saved copy is named after the file name without directory or
							// extension, e.g. "/sdcard/DCIM/a.jpg" becomes "a".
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
	 * Each row is one cell, a quarter of the screen width after five margins, plus one margin, all
	 * in integer arithmetic. With a 1080 px screen and a 20 px margin, a cell is (1080-100)/4 =
	 * 245 px, so two rows give 2*245 + 2*20 = 530 px.
	 */
	private void setGridHeight(int tag) {
		ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
		if (tag == 1) {
			params.height = (dm1.widthPixels - this.getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* 1
					+ this.getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding)
					* 1;
		} else if (tag == 2) {
			params.height = (dm1.widthPixels - this.getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* 2
					+ this.getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding)
					* 2;
		} else if (tag == 3) {
			params.height = (dm1.widthPixels - this.getResources()
					.getDimensionPixelSize(R.dimen.default_margin_padding) * 5)
					/ 4
					* 3
					+ this.getResources().getDimensionPixelSize(
							R.dimen.default_margin_padding)
					* 3;

		}
		noScrollgridview.setLayoutParams(params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same test as getView: the add cell opens the source picker, and any photo cell
		// opens PhotoActivity with that photo's index.
		if (position == Bimp.bmp.size()) {
			createAlert();
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("tag", "Consult");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	
	/**
	 * A bottom-aligned dialog, the screen width minus two margins, offering cancel, album
	 * (XiangceActivity with flag "Consult") or camera.
	 */
	private void createAlert(){
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
		dialog.findViewById(R.id.bendi).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(ConsultActivity.this, XiangceActivity.class);
						i.putExtra("flag", "Consult");
						startActivity(i);
						dialog.dismiss();
					}
		});
		dialog.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						photo();
						dialog.dismiss();
					}
		});
		Window window = dialog.getWindow();
		// 设置显示动画
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		params.width = dm.widthPixels-margin*2;
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
		
	}
	
	private void photo() {
		// No output location is given, so the camera returns its result in the intent data handled
		// by onActivityResult.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			try {

				// A cancelled capture returns null data and leaves the photo list unchanged.
				if (data != null) {
					if (requestCode == TAKE_PICTURE) {
						Uri uri = data.getData();
						String path = null;
						// With no URI, the thumbnail bitmap from the "data" extra is written as a
						// quality-100 PNG to myimage/<current millis>.jpg on external storage, and
						// that file's path is used.
						if (uri == null) {
							// data里面应该有被选中相片的缩略图，
							//通过如下向下转型获取
							Bitmap bitmap = (Bitmap) data.getExtras().get("data");
							File f = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/");
							if (!f.exists()) {
								f.mkdir();
							}
							f = new File(Environment.getExternalStorageDirectory().getPath() + "/myimage/", "" + System.currentTimeMillis() + ".jpg");
							if (!f.exists()) {
								f.createNewFile();
							}
							path = f.getPath();
							FileOutputStream fos = new FileOutputStream(f);
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							} finally {
								fos.close();
							}
						} else {
							// With a URI, the file path is read from the MediaStore DATA column of
							// the first row.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();
							path = actualimagecursor.getString(actual_image_column_index);
						}
						// Paths beyond nine are dropped, but update still runs and loads any
						// pending paths.
						if (Bimp.drr.size() < 9) {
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
