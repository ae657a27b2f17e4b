/*
 * Callback contract for remote traffic: raw data with its length, key events, device info and
 * connection status changes.
 */
package com.ralterel.sdk.data;

public interface CarNaviRemoteDataListener {
	void remoteDataListener(byte[] data, int len);

	void remoteDataListener(int keyid, int keyEvent, int keyCode);

	void onDeviceInfo(DeviceInfo deviceinfo);

	void NotifyConnectStatus(int connectStatus);
}
