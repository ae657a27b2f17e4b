package com.ralterel.sdk.data;

/**
 * The peer device's info, parsed by Gson from the JSON of a device-info packet.
 */
public class DeviceInfo {
	private String deviceId;
	private String wifiMac;
	private String oem;
	private String model;
	// 1 android, 2 wince, 3 linux, 4 qnx
	private int osType;
	private String osVersion;
	private String appVersion;
	private int screenWidth;
	private int screenHeight;

	public String getDeviceId() {
		return deviceId;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public String getOem() {
		return oem;
	}

	public String getModel() {
		return model;
	}

	public int getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
