/*
 * Sets up and shuts down the whole process. onCreate stores a static instance and registers push
 * when no token is saved. It also installs itself as the default uncaught-exception handler and
 * configures the shared FinalBitmap loader, AQuery caching, the location client and the analytics
 * agent. addInstance and removeInstance keep the list of activities that exitLogin and exit finish
 * together. The location methods delegate to the single LocationClient, whose options
 * initClientOption sets once.
 */
package com.obtenex.user.android;

import android.app.Application;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.androidquery.util.AQUtility;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.obtenex.user.android.util.Util;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class YiliaoApplication extends Application implements Thread.UncaughtExceptionHandler{
	
	private FinalBitmap fb;
	private ArrayList<FragmentActivity> activities;
	
	private static YiliaoApplication instance;
	private LocationClient locationClient;
	
	private LocationClientOption option;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance=this;
		
		// An empty or missing saved token triggers push registration.
		if(TextUtils.isEmpty(this.getSharedPreferences("setting", MODE_PRIVATE).getString("token", ""))){
			Util.regsiterPush(this);
		}
		
		activities=new ArrayList<FragmentActivity>();
		
		// From here on, an uncaught exception on any thread reaches uncaughtException below, which
		// logs it and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		fb=FinalBitmap.create(this);
		// Disk caches move to the ztylyh folder on external storage only when storage is mounted;
		// otherwise the library defaults stay.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File file = new File(Environment 
	                 .getExternalStorageDirectory().getPath(), 
	                 "ztylyh");
			fb.configDiskCachePath(file.getPath());
			AQUtility.setCacheDir(file);
		}
		 
		// Allows up to five loader threads and caps decoded bitmaps at 135 by 135; the same
		// drawable is shown while loading and after a failure.
		fb.configBitmapLoadThreadSize(5);
		fb.configLoadfailImage(R.drawable.default_pic_bg);
		fb.configLoadingImage(R.drawable.default_pic_bg);
		fb.configBitmapMaxHeight(135);
		fb.configBitmapMaxWidth(135);
		fb.configRecycleImmediately(true);
		
		fb.setExitTasksEarly(false);
		
		AQUtility.setDebug(true);
		
		locationClient=new LocationClient(this);
		this.initClientOption();
		
		MobclickAgent.setDebugMode(true);
		
		// A return to the app within 60000 ms, one minute, continues the same analytics session.
		MobclickAgent.setSessionContinueMillis(60000);
		MobclickAgent.openActivityDurationTrack(false);
	}
	
	
	private void initClientOption(){
		option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// The scan span is in milliseconds, so 5*1000 asks for a fix about every five seconds once
		// startLocation has been called.
		option.setScanSpan(5*1000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}
	
	public void startLocation(){
		locationClient.start();
	}
	
	public void stopLocation(){
		locationClient.stop();
	}
	
	public void registerLocationListener(BDLocationListener bdLocationListener){
		locationClient.registerLocationListener(bdLocationListener);
	}
	
	public void unregisterLocationListener(BDLocationListener bdLocationListener){
		locationClient.unRegisterLocationListener(bdLocationListener);
	}
	
	public FinalBitmap getBitmapConfig(){
		return fb;
	}
	
	public void addInstance(FragmentActivity activity){
		activities.add(activity);
	}
	
	public void removeInstance(FragmentActivity activity){
		activities.remove(activity);
	}
	
	/**
	 * Finishes every tracked activity but leaves the process running; any exception inside the
	 * loop ends the process with status 1.
	 */
	public void exitLogin(){
		try {
	    	for (FragmentActivity f : activities) {  
	        	f.finish();  
		    } 
	    } catch (Exception e) {                
	    	System.exit(1);
	    }  
	}
	
	/**
	 * 关闭所有Activity并结束进程
	 */
	public void exit(){
		try {
	    	for (FragmentActivity f : activities) {  
	        	f.finish();  
		    } 
	    } catch (Exception e) {                
	    	System.exit(1);
	    } finally {
	    	// The finally block always runs, so exit ends the process even when every activity
	    	// finished normally.
	    	System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
	    }   
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static YiliaoApplication getInstance(){
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AQUtility.debug(ex);
		exit();
	}

}
