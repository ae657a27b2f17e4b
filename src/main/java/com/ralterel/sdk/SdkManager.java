/*
 * Keeps one lazily created manager per process that owns a single JniTransport and a receiver for
 * screen on and off broadcasts. initSdk must run first: until it creates the transport,
 * notifyCommand, sendCustomData and both listener setters silently do nothing. unInitSdk
 * unregisters the receiver, shuts down and releases the transport, then clears the singleton so
 * the next getInstance builds a fresh manager.
 */
package com.ralterel.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valvoria.micar.kernel.jni.JniTransport;
import com.ralterel.sdk.base.MyLogger;
import com.ralterel.sdk.base.ScreenOnReciver;
import com.ralterel.sdk.data.CarNaviRemoteDataListener;
import com.ralterel.sdk.data.KeyboardRemoteControlListener;
import com.ralterel.sdk.data.OnAudioRecordListener;

public class SdkManager {

	/**
	 * Same values as the transport's private connect states: 0 for connected and 1 for
	 * disconnected.
	 */
	public final static int LINK_CONNECTED = 0;
	public final static int LINK_DISCONNECTED = 1;
	
	private Context mContext;
	private JniTransport mJniTransport;
	private ScreenOnReciver mScreenOnReciver;
	
	/**
	 * Volatile, so the double-checked locking in getInstance never hands another thread a partly
	 * built manager.
	 */
	private static volatile SdkManager instance = null;

	private SdkManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first caller's context is used; later calls return the existing manager and ignore
	 * their argument.
	 */
	public static SdkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SdkManager.class) {
				if (instance == null) {
					instance = new SdkManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 *车机通知手机做指定的操作
	 */
	public void notifyCommand(int command, int attr, int data) {
		if (mJniTransport != null){
			mJniTransport.notifyCommand(command, attr, data);
		}
	}
	
	/**
	 *发送自定义数据
	 */
	public void sendCustomData(int type, byte[] data, int len) {
		if (mJniTransport != null) {
			mJniTransport.notifyCustomData(type, data, len);
		}
	}

	/**
	 *设置语音监听监听器
	 */
	public void setCarAudioRecordListener(OnAudioRecordListener listener) {
		if (mJniTransport != null) {
			mJniTransport.setAudioRecordListener(listener);
		}
	}

	/**
	 *设置键盘监听器
	 */
	public void setKeyboardRemoteListener(
			KeyboardRemoteControlListener listener) {
		if (mJniTransport != null) {
			mJniTransport.setKeyboardLitener(listener);
		}
	}

	/**
	 * SDK初始化
	 */
	public void initSdk(CarNaviRemoteDataListener listener) {

		// A second initSdk keeps the current transport, so its listener argument is ignored.
		if (mJniTransport == null) {
			mJniTransport = new JniTransport(mContext);
			mJniTransport.initTransport();
			mJniTransport.setPhysicalKeyEventListener(listener);
		}

		if (mScreenOnReciver == null) {
			mScreenOnReciver = new ScreenOnReciver(mJniTransport);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			mContext.getApplicationContext().registerReceiver(mScreenOnReciver,
					filter);
		}
	}

	/**
	 * SDK销毁
	 */
	public void unInitSdk() {
		if (mScreenOnReciver != null) {
			// Unregistering a receiver that is not registered throws; the error is logged and the
			// field is still cleared.
			try {
				mContext.getApplicationContext().unregisterReceiver(
						mScreenOnReciver);
			} catch (Exception e) {
				MyLogger.error(this, "broadcast exception");
			}
			mScreenOnReciver = null;
		}

		// The singleton is reset only here, so calling unInitSdk before initSdk leaves the same
		// manager in place.
		if (mJniTransport != null) {
			mJniTransport.uninitTransport();
			mJniTransport.release();
			mJniTransport = null;
			instance = null;
		}
	}

}
