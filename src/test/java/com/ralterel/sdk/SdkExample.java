package com.ralterel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralterel.sdk.data.CarNaviRemoteDataListener;
import com.ralterel.sdk.data.DeviceInfo;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's part, run on demand with mvn test -Dtest=SdkExample (Robolectric stands in for
 * Android): it starts the SDK, prints each callback, and stops when the link goes down. The peer
 * device connects to the link stand-in (stubs/MiCarSupport.c) on 127.0.0.1:7300.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	private volatile boolean linkDown;

	@Test
	public void run() throws Exception {
		// The phone's sdcard: the upgrade saves its package in target/sdcard/ecolink/vt/download
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
		SdkManager sdk = SdkManager.getInstance(RuntimeEnvironment.getApplication());
		sdk.initSdk(new CarNaviRemoteDataListener() {
			@Override
			public void remoteDataListener(byte[] data, int len) {
				System.out.println("packet: " + len + " bytes");
			}

			@Override
			public void remoteDataListener(int keyid, int keyEvent, int keyCode) {
				System.out.println("event: " + keyid + " " + keyEvent + " " + keyCode);
			}

			@Override
			public void onDeviceInfo(DeviceInfo info) {
				System.out.println("device info: deviceId=" + info.getDeviceId() + " wifiMac="
						+ info.getWifiMac() + " oem=" + info.getOem() + " model=" + info.getModel()
						+ " osType=" + info.getOsType() + " osVersion=" + info.getOsVersion()
						+ " appVersion=" + info.getAppVersion() + " screen=" + info.getScreenWidth()
						+ "x" + info.getScreenHeight());
			}

			@Override
			public void NotifyConnectStatus(int connectStatus) {
				System.out.println("link status: " + connectStatus);
				linkDown = connectStatus == SdkManager.LINK_DISCONNECTED;
			}
		});
		sdk.setKeyboardRemoteListener(keyValue -> System.out.println("key: " + keyValue));
		sdk.setCarAudioRecordListener(buffer -> System.out.println("audio: " + buffer.length + " bytes"));
		System.out.println("SDK started: the peer connects to 127.0.0.1:"
				+ System.getenv().getOrDefault("LINK_PORT", "7300"));

		// Volley delivers on the main looper, which Robolectric pauses: turn it
		while (!linkDown) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		sdk.unInitSdk();
		// a moment for the link's upload to go out
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("SDK stopped");
	}
}
