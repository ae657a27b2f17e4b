/*
 * Holds the device info and a connection's start and end timestamps, and sends them through
 * HttpPostEvent. postDeviceInfo stamps the current time itself. postConnectedInfo sends whatever
 * setStartTime and setEndTime last recorded, so those should be called first; until then both are
 * empty strings. Nothing is posted until setDeviceInfo has supplied a non-null value.
 */
package com.ralterel.sdk.event;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralterel.sdk.data.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VehcileEventHandler {
	private HttpPostEvent mHttpPostEvent;
	private DeviceInfo mDeviceInfo;
	private static String FORMATE = "yyyy-MM-dd HH:mm:ss";
	private Context mContext;
	private String startTime="",endTime = "";

	public VehcileEventHandler(Context context) {
		mContext = context;
		mHttpPostEvent = new HttpPostEvent(mContext);
	}

	public void setDeviceInfo(DeviceInfo info) {
		mDeviceInfo = info;
	}
	
	public void setStartTime(){
		startTime = getCurrentDateTime();
	}
	
	public void setEndTime(){
		endTime = getCurrentDateTime();
	}
	
	public void postDeviceInfo(){
		if(mDeviceInfo != null && mHttpPostEvent !=null){
			mHttpPostEvent.uploadNew(mDeviceInfo,getCurrentDateTime());
		}
	}

	public void postConnectedInfo(){
		if(mDeviceInfo != null && mHttpPostEvent !=null){
			mHttpPostEvent.uploadLink(mDeviceInfo,startTime,endTime);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTime() {
		// A fresh formatter is built on each call because SimpleDateFormat is not thread-safe; it
		// uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATE);
		return sdf.format(new Date());
	}


}
