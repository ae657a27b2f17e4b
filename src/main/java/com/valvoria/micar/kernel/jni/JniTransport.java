/*
 * Bridges Java and the native MiCarSupport library: native methods send data and commands out, and
 * the public callback methods dispatch incoming frames, audio stream data and connection-state
 * changes to handlers and listeners. Incoming frames are parsed as proxy frames and routed by
 * appId to the upgrade, keyboard control or device-info path. setPhysicalKeyEventListener must run
 * before any callback, because the callbacks use that listener without a null check, and release
 * clears every handler and listener, so no callback may arrive after it.
 */
package com.valvoria.micar.kernel.jni;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralterel.sdk.base.BusinessProxyData;
import com.ralterel.sdk.base.ProxyData;
import com.ralterel.sdk.base.ProxyHeader;
import com.ralterel.sdk.data.CarNaviRemoteDataListener;
import com.ralterel.sdk.data.DeviceInfo;
import com.ralterel.sdk.data.HandlerKeyboardControl;
import com.ralterel.sdk.data.HandlerStreamData;
import com.ralterel.sdk.data.KeyboardRemoteControlListener;
import com.ralterel.sdk.data.OnAudioRecordListener;
import com.ralterel.sdk.event.VehcileEventHandler;
import com.ralterel.sdk.update.UpdateHandler;

public class JniTransport {
	public static int JNI_STATE = -1;
	
	/**
	 * Sent through notifyCommand by ScreenOnReciver, and by the connect callback below, to mirror
	 * the screen state.
	 */
	public final static int SCREEN_LED_ON = 0x010B;
	public final static int SCREEN_LED_OFF = 0x010C;
	
	/**
	 * Values of connectstate in the three-int callback; any other value is forwarded raw to the
	 * listener.
	 */
	private final static int CONNECTED = 0;
	private final static int DISCONNECTED = 1;
	
	private Context mContext;
	private UpdateHandler mHandlerUpgrade;
	private HandlerStreamData mHandlerStreamData;
	private HandlerKeyboardControl mHandlerKeyboardControl;
	private CarNaviRemoteDataListener remoteListener;
	private OnAudioRecordListener mAudioRecordListener;
	private VehcileEventHandler mVehcileEventHandler;
	private KeyboardRemoteControlListener mKeyboardListener;
	
	static {
		// Runs once when the class is first initialized; if the library cannot be loaded, an
		// UnsatisfiedLinkError is thrown.
		System.loadLibrary("MiCarSupport");
	}
	
	public JniTransport(Context context) {
		mContext = context;
		mHandlerUpgrade = new UpdateHandler(mContext, this);
		mHandlerStreamData = new HandlerStreamData(mContext, this);
		mVehcileEventHandler = new VehcileEventHandler(mContext);
		mHandlerKeyboardControl = new HandlerKeyboardControl();
	}
	
	/**
	 *
	 * 初始化Transport的缓冲区和进程池等
	 * @return
	 *        0成功，其他失败
	 */
	public native int initTransport();

	/**
	 * 
	 * 销毁Transport的缓冲区和进程池等
	 * @return
	 *        0成功，其他失败
	 */
	public native int uninitTransport();

	/**
	 * 车机向手机下发后台数据
	 * 线程安全接口
	 * @param type 0为默认bytearray数据，其中比如蓝牙断开时，data为空即可；1为自定义数据
	 * @param data  bytearray类型，工信部协议数据
	 * @param len  bytearray的lengh
	 * @return
	 *        0成功，其他失败
	 */
	public native int notifyData(int type, byte[] data, int len);
	
	/**
	 * 设置Mi Car App的可视区域，默认全屏
	 * @param left 可视区域的left值。
	 * @param right 可视区域的top值。
	 * @param width 可视区域的width值。
	 * @param height 可视区域的height值。
	 * @return
	 *        				0成功，其他失败
	 */
	public native int notifyMiCarAppRect(int left, int right, int width, int height);
	
	
	/**
	 * 车机通知手机做指定的操作
	 * @param command 指令类型。
	 * @param attr 指定指令策略。
	 * @param data 指令相关数据
	 * @return
	 *        	0成功，其他失败
	 */
	public native int notifyCommand(int command, int attr, int data);
	
	
	/**
	 * 车机向手机下发自定义的后台数据
	 * @param type 0为默认bytearray数据
	 * @param data  bytearray类型，工信部协议数据
	 * @param len  bytearray的lengh
	 * @return
	 *        0成功，其他失败
	 */
	public native int notifyCustomData(int type, byte[] data, int len);

	public native String Hello();
	
	/**
	 * callback
	 */
	
	public void callback(byte[] byteArray, int len) {
		// The listener sees the raw bytes before parsing, so it also gets frames that later fail
		// to parse; len is not used, and the whole array is parsed.
		remoteListener.remoteDataListener(byteArray, len);
		ProxyData proxyData = new BusinessProxyData()
				.getModelProxyData(byteArray);

		// Upgrade frames are handled only as strings; a binary upgrade frame is dropped, as is any
		// frame with another appId.
		if (proxyData.getProxyHeader().getAppId() == ProxyHeader.APP_UPGRADE) {
			if (proxyData.getProxyHeader().getType() == ProxyHeader.TYPE_STRING) {
				mHandlerUpgrade.receiveUpdateString(new String(proxyData
						.getData()));
			}
		} else if (proxyData.getProxyHeader().getAppId() == ProxyHeader.APP_CONTROL) {
			// Control payloads go to the keyboard handler whatever their type.
			mHandlerKeyboardControl.controlData(proxyData.getData());
		} else if (proxyData.getProxyHeader().getAppId() == ProxyHeader.APP_DEVICE_DATA) {
			if (proxyData.getProxyHeader().getType() == ProxyHeader.TYPE_STRING) {
				if (proxyData.getData() == null) {
					return;
				}
				// The payload is JSON for DeviceInfo; malformed JSON makes Gson throw out of this
				// callback.
				DeviceInfo deviceInfo = new Gson().fromJson(new String(
						proxyData.getData()), DeviceInfo.class);
				// The listener gets the info before the event handler stores and posts it.
				remoteListener.onDeviceInfo(deviceInfo);
				mVehcileEventHandler.setDeviceInfo(deviceInfo);
				mVehcileEventHandler.postDeviceInfo();

			}
		}
		
	}

	public void callbackStreamData(int streamType, byte[] byteArray, int len) {
		if (mHandlerStreamData != null) {
			// streamType and len are not used; every stream is passed on as audio record data.
			mHandlerStreamData.receiveAudioRecordData(byteArray);
		}
	}

	public void callback(int connectstate, int level, int data) {
		
		// CONNECTED reports the state, stamps the start time, requests device info, sends
		// SCREEN_LED_OFF only if the screen is off now, then turns Bluetooth on.
		switch (connectstate) {
		case CONNECTED:
			remoteListener.NotifyConnectStatus(CONNECTED);
			mVehcileEventHandler.setStartTime();
			requestDeviceInfo();
			
			if (!isScreenOn()){
				notifyCommand(SCREEN_LED_OFF, 0, 0);//空屏
			}
			openBluetooth();//开启蓝牙
			break;
		case DISCONNECTED:
			remoteListener.NotifyConnectStatus(DISCONNECTED);
			mVehcileEventHandler.setEndTime();
			mVehcileEventHandler.postConnectedInfo();
			break;
		default:
			remoteListener.remoteDataListener(connectstate, level, data);
			break;
		}
	}

	/**
	 * Sends a one-packet string frame with appId 3 and the 13-byte text getDeviceInfo: 21 header
	 * bytes plus 13 make a 34-byte array, sent as type 0 custom data.
	 */
	private void requestDeviceInfo() {

		byte[] bytes = "getDeviceInfo".getBytes();
		// Eight bytes exactly fill header offsets 13 to 20.
		byte[] extend = new byte[8];

		ProxyHeader proxyHeader = new ProxyHeader();
		proxyHeader.setAppId(ProxyHeader.APP_DEVICE_DATA);
		proxyHeader.setContentLen(bytes.length);
		proxyHeader.setExtend(extend);
		proxyHeader.setPacketIndex((short) 1);
		proxyHeader.setTotalNum((short) 1);
		proxyHeader.setType(ProxyHeader.TYPE_STRING);

		ProxyData proxyData = new ProxyData();
		proxyData.setData(bytes);
		proxyData.setProxyHeader(proxyHeader);

		byte[] byteArray = new BusinessProxyData().getProxyData(proxyData);
		notifyCustomData(0, byteArray, byteArray.length);

	}

	public void setPhysicalKeyEventListener(CarNaviRemoteDataListener listener) {
		remoteListener = listener;

	}

	public void setKeyboardLitener(KeyboardRemoteControlListener listener){
		mKeyboardListener = listener;
		mHandlerKeyboardControl.setKeyboardLitener(mKeyboardListener);
	}
	
	public void setAudioRecordListener(OnAudioRecordListener listener) {
		mAudioRecordListener = listener;
		mHandlerStreamData.setOnAudioRecordListener(mAudioRecordListener);
	}

	private boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE); 
		return powerManager.isScreenOn();
	}
	
	/**
	 * Enables Bluetooth only when it is off; enable() returns before the adapter is actually on.
	 */
	private void openBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(!bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();
		}
	}

	/**
	 * Drops handler and listener references without stopping the native side, which SdkManager
	 * does first with uninitTransport.
	 */
	public void release() {
		mHandlerUpgrade = null;
        mHandlerStreamData = null;
        mHandlerKeyboardControl = null;
        
        remoteListener = null;
        mAudioRecordListener = null;
        mVehcileEventHandler = null;
        mKeyboardListener = null;
	}
	
	// Shows the message text as a short toast
	private Handler mHandler = new Handler() {

		// msg.obj must be a String, shown as a short toast. The Handler binds to the looper of the
		// thread that builds JniTransport, so that thread needs a Looper.
		@Override
		public void handleMessage(Message msg) {
			String name = (String) msg.obj;
			Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
		}
	};
}
