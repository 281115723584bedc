/*
 * Lets the user edit the profile held in Constant.userInfo and change the avatar. onCreate fills
 * the fields from that shared object; the sex toggle, the birthday dialog and the name field
 * change them locally until the confirm button runs updateUserinfo, which chains into getuserinfo
 * to rebuild Constant.userInfo and close the screen. For the avatar, createAlert starts either a
 * gallery pick (request 1) or a camera capture (request 2); both route through startPhotoZoom to a
 * crop (request 3). setPicToView then uploads the cropped bitmap on a worker thread and hands the
 * server reply to handler on the UI thread.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.umeng.socialize.utils.Log;
import com.obtenex.user.android.entity.UserInfo;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.DataListener.OnDateRecieceListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity {
	
	/**
	 * Path of the image picked from the gallery; the decoded copy in temp_map is written back to
	 * this path as PNG after an upload.
	 */
	private File temp_;
	private TextView sex,birthday,jibing;
	private Dialog birthday_dialog;
	private SimpleDateFormat format;
	private Calendar cale;
	/**
	 * Bitmap decoded from temp_ at pick time; whichever of setPicToView or handler reaches it
	 * first writes it out, recycles it and sets it to null.
	 */
	private Bitmap temp_map;
	private String date;
	private MyProgressDialog myProgressDialog;
	private EditText username,height,weight;
	private InputMethodManager imm;
	/**
	 * Camera output file; its path is kept in the saved instance state so it survives the activity
	 * being recreated while the camera app is in front.
	 */
	private File file;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it binds to the UI
	 * thread's looper and runs toasts and image loading there for the worker thread in
	 * setPicToView. msg.obj carries the upload reply as JSON text, and a null obj counts as a
	 * failed upload.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(myProgressDialog.isShowing())myProgressDialog.dismiss();
			try {
				if(msg.obj != null){
					JSONObject json = new JSONObject(msg.obj.toString());
					// A "status" of "1" means success, and data.savename is the new avatar image
					// address; any other status shows the server's "info" text.
					if(json.getString("status").equalsIgnoreCase("1")){
						Util.ShowToast(UserinfoActivity.this, "上传成功");
						aQuery.id(R.id.pic).image(json.getJSONObject("data").getString("savename"));
						// By the time the message arrives, setPicToView has normally already
						// written and nulled temp_map, so this check skips a second write and a
						// recycled bitmap.
						if(temp_map != null && !temp_map.isRecycled()){
							FileOutputStream fos =new FileOutputStream(temp_);
				    		temp_map.compress(CompressFormat.PNG, 100, fos);
					    	fos.flush();
				    		fos.close();
						    temp_map.recycle();
						    temp_map = null;
						}
					}else{
						Util.ShowToast(UserinfoActivity.this, json.getString("info"));
						}
				}else{
					Util.ShowToast(UserinfoActivity.this, "上传失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		// Restores the camera file path written by onSaveInstanceState, so a request-2 result can
		// still find the photo.
		if(savedInstanceState != null && savedInstanceState.getString("file") != null)file = new File(savedInstanceState.getString("file"));
		aQuery.id(R.id.title).text("个人资料");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.head).clicked(this);
		aQuery.id(R.id.xm).clicked(this);
		aQuery.id(R.id.xb).clicked(this);
		aQuery.id(R.id.sr).clicked(this);
		sex = aQuery.id(R.id.sex).getTextView();
		birthday = aQuery.id(R.id.birthday).getTextView();
		jibing = aQuery.id(R.id.jibing).getTextView();
		aQuery.id(R.id.right).visible().text("确定").clicked(this);
		username = (EditText) findViewById(R.id.username);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		username.setText(Constant.userInfo.getTruename());
		weight.setText(Constant.userInfo.getWeight());
		height.setText(Constant.userInfo.getHeight());
		jibing.setText(Constant.userInfo.getSick());
		Log.e("height", Constant.userInfo.getHeight()+"");
		Log.e("weight", Constant.userInfo.getWeight()+"");
		myProgressDialog = new MyProgressDialog(this);
		// Default shown when the stored sex is empty; it is overridden on the next lines when a
		// value exists.
		sex.setText("男");
		// Birthdays are stored and parsed as text such as "1990-05-12".
		format = new SimpleDateFormat("yyyy-MM-dd");
		if(!TextUtils.isEmpty(Constant.userInfo.getPic()))aQuery.id(R.id.pic).image(Constant.userInfo.getPic(), true, true);
		if(!TextUtils.isEmpty(Constant.userInfo.getSex()))sex.setText(Constant.userInfo.getSex());
		birthday.setText(Constant.userInfo.getBirthday());
		// cale is only set when the stored birthday parses; if it is empty or malformed, cale
		// stays null and that null is what creatBirthdaySelect passes to the picker.
		if(!TextUtils.isEmpty(Constant.userInfo.getBirthday())){
			try {
				cale = Calendar.getInstance(Locale.getDefault());
				cale.setTime(format.parse(Constant.userInfo.getBirthday()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(file != null)outState.putString("file", file.getPath());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides a keyboard opened by the name row so it does not stay up over the next screen.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request codes: 1 is the gallery pick, 2 the camera capture and 3 the crop; resultCode is not
	// checked, so each branch relies on the data or file it receives.
	switch (requestCode) {
	case 1:
		if(data != null){
			// Resolves the picked content URI to a file path through the MediaStore DATA column,
			// so the original image can be decoded into temp_map.
			String phtot_path = data.getData().toString();    
			Uri myImageUrl = Uri.parse(phtot_path);  
			
			String[] proj = { MediaStore.Images.Media.DATA };    
			Cursor actualimagecursor = managedQuery(myImageUrl,proj,null,null,null);    
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
			actualimagecursor.moveToFirst();    
			String img_path = actualimagecursor.getString(actual_image_column_index);    
			temp_ = new File(img_path);
			temp_map = BitmapFactory.decodeFile(temp_.getPath());
			startPhotoZoom(data.getData());
		}
	break;
	case 2:
		// The camera writes to the EXTRA_OUTPUT file and returns no data; a non-zero length shows
		// a photo was actually saved, because the file was created empty beforehand.
		if(data == null){
			if(file.length() > 0){
				startPhotoZoom(Uri.fromFile(file));
			}
		}
	break;
	case 3:
		if(data != null){
			setPicToView(data);
		}
	break;
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片的方法
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 250×250 pixels; because return-data is true, the result
		// comes back as a bitmap in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", CompressFormat.PNG.toString()); 
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Runs the upload off the UI thread, since it does network I/O, and posts the reply to
	 * handler; the token falls back to "0" when none is stored.
	 */
	private void setPicToView(Intent data) {
		final Bundle extras = data.getExtras();
		if (extras != null) {
			new Thread(){
				public void run() {
					try {
						Bitmap photo = extras.getParcelable("data");
						HashMap<String, String> params = new HashMap<String, String>();
						Message msg = new Message();
						msg.obj = DataListener.upload(photo,"https://app.clinic.example/api.php?a=uploadface&token="+setting.getString("token", "0"), params);
						// The camera file is only a hand-off to the crop step, so it is deleted
						// once the cropped bitmap has been uploaded.
						if(file != null)file.delete();
						if(temp_map != null){
							FileOutputStream fos =new FileOutputStream(temp_);
				    		temp_map.compress(CompressFormat.PNG, 100, fos);
					    	fos.flush();
				    		fos.close();
						    temp_map.recycle();
						    temp_map = null;
						}
						handler.sendMessage(msg);}catch(Exception e){e.printStackTrace();}
				}
			}.start();
		}
	}
	
	/**
	 * Sends every editable field at once, including unchanged ones; on success it chains into
	 * getuserinfo, and on failure nothing happens and the screen stays open.
	 */
	private void updateUserinfo() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("a", "updateUserinfo");
		params.put("token", token);
		params.put("truename", username.getText().toString());
		params.put("sex", sex.getText().toString());
		params.put("birthday", birthday.getText().toString());
		params.put("sick", jibing.getText().toString());
		params.put("weight", weight.getText().toString());
		params.put("height", height.getText().toString());
		DataListener.getDataFromUrl(this, params, aQuery, new OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				getuserinfo();
			}
			@Override
			public void OnFail(int status) {
			}
		});
	}
	
	/**
	 * Replaces Constant.userInfo with a fresh object built from the server reply; optString yields
	 * an empty string for any missing key, so no field ends up null. The screen finishes only when
	 * the reply is a JSONObject.
	 */
	private void getuserinfo() {
		HashMap<String,String> userparam = new HashMap<String,String>();
		userparam.put("a", "getuserinfo");
		userparam.put("token", token);
		DataListener.getDataFromUrl(this, userparam, aQuery, new OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						JSONObject obj = (JSONObject) json;
						Constant.userInfo = new UserInfo();
						Constant.userInfo.setBirthday(obj.optString("birthday"));
						Constant.userInfo.setPic(obj.optString("pic"));
						Constant.userInfo.setTruename(obj.optString("truename"));
						Constant.userInfo.setSick(obj.optString("sick"));
						Constant.userInfo.setId(obj.optString("id"));
						Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
						Constant.userInfo.setSex(obj.optString("sex"));
						Constant.userInfo.setWeight(obj.optString("weight"));
						Constant.userInfo.setHeight(obj.optString("height"));
						Util.ShowToast(UserinfoActivity.this, "资料修改成功");
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void OnFail(int status) {
			}
		});
	}
	
	private void creatBirthdaySelect() {
		// The dialog is built once and reused, so the picker is seeded from cale only on the first
		// opening; later openings show the picker's last state.
		if(birthday_dialog == null){
		birthday_dialog = new Dialog(this, R.style.MyDialog);
		birthday_dialog.setContentView(R.layout.my_birthday_picker_layout);
		final BirthdayPicker picker = (BirthdayPicker) birthday_dialog.findViewById(R.id.datepicker);
		picker.setCalendar(cale);
		picker.getQueding().setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
			// The picker's date text becomes the birthday value sent by updateUserinfo.
			birthday.setText(picker.getDate());
			birthday_dialog.dismiss();
			}
		});
		Window window = birthday_dialog.getWindow();
		LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stretches the dialog to the full screen width and docks it at the bottom.
		params.width = dm.widthPixels;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.my_dialog_style);
		}
		birthday_dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	switch (v.getId()) {
	case R.id.right:
		updateUserinfo();
		break;
	case R.id.head:
		createAlert();
		break;
	case R.id.xb:
		// Toggles between the two values; any text other than exactly "男" becomes "男".
		sex.setText(sex.getText().equals("男")?"女" : "男");
		break;
	case R.id.xm:
		username.requestFocus();
		// Focuses the name field and forces the soft keyboard open, since the row itself is not an
		// input.
		imm.showSoftInput(username, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
		break;
	case R.id.sr:
		creatBirthdaySelect();
		break;
	}
	}
	
	/**
	 * A new dialog is built on each call, offering cancel, gallery pick or camera capture.
	 */
	private void createAlert() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.update_select_dialog);
		dialog.findViewById(R.id.cancell).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.bendi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.paizhao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Uses one fixed file in the external storage root, so each capture overwrites
					// the previous one.
					file = new File(Environment.getExternalStorageDirectory(), "superspace.png");
					if(!file.exists()){try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 2);
				} else {
					Util.ShowToast(UserinfoActivity.this, "sd卡不存在");
				}
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// The dialog width leaves a margin on both sides, e.g. a 1080 px screen with a 16 px
		// margin gives 1080 − 32 = 1048 px.
		params.width = dm.widthPixels - (2 * margin);
		window.setWindowAnimations(R.style.my_dialog_style);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}
}
