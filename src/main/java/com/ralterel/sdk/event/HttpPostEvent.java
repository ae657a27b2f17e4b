/*
 * Posts vehicle and phone details as form parameters to an event server through a Volley queue:
 * one request reports a device, the other a connection span with start and end times. Each upload
 * builds a POST StringRequest whose getParams calls a private builder. The map is therefore built
 * when Volley sends the request, and the DeviceInfo is read at that moment. Responses and errors
 * are received and ignored. The base URL comes from the sdk.event.server system property when it
 * is set, else from the built-in default, and the path is appended to it.
 */
package com.ralterel.sdk.event;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralterel.sdk.base.Util;
import com.ralterel.sdk.data.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

class HttpPostEvent {
	private RequestQueue mRequestQueue;
	private Context mContext;
	// The system property sdk.event.server, a base URL, points the uploads at another server
	private static final String EVENT_SERVER = "http://203.0.113.10:8080";
	private static final String UPLOAD_NEW = "/uploadNew";
	private static final String UPLOAD_LINK = "/uploadLinks";

	protected HttpPostEvent(Context context) {
		mContext = context;
		// Each instance gets its own queue, and Volley.newRequestQueue starts that queue's
		// dispatcher threads at once.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	protected void uploadNew(final DeviceInfo deviceInfo, final String time) {
		// The property is read on every call, so a change affects only uploads made after it.
		StringRequest sr = new StringRequest(Request.Method.POST,
				System.getProperty("sdk.event.server", EVENT_SERVER) + UPLOAD_NEW,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return getUploadNewParams(deviceInfo, time);
			}
		};
		// The tag groups these requests so RequestQueue.cancelAll with the same tag can drop any
		// still pending.
		sr.setTag("uploadNew");
		mRequestQueue.add(sr);
	}

	protected void uploadLink(final DeviceInfo deviceInfo,
			final String startTime, final String endTime) {
		StringRequest sr = new StringRequest(Request.Method.POST,
				System.getProperty("sdk.event.server", EVENT_SERVER) + UPLOAD_LINK,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return getUploadLinksParams(deviceInfo, startTime, endTime);
			}
		};
		sr.setTag("uploadLinks");
		mRequestQueue.add(sr);
	}

	/**
	 * deviceInfo must be non-null; a null one throws NullPointerException when Volley calls
	 * getParams on its network thread.
	 */
	private Map<String, String> getUploadNewParams(DeviceInfo deviceInfo,
			String time) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicle_id", deviceInfo.getDeviceId());
		map.put("vehicle_mac", deviceInfo.getWifiMac());
		map.put("vehicle_oem", deviceInfo.getOem());
		map.put("vehicle_model", deviceInfo.getModel());
		map.put("vehicle_os", getOS(deviceInfo.getOsType()));
		map.put("vehicle_os_version", deviceInfo.getOsVersion());
		map.put("vehicle_link_version", deviceInfo.getAppVersion());
		map.put("mobile_id", Util.getDeviceId(mContext));
		map.put("mobile_model", Util.getMobileModel(mContext));
		map.put("mobile_app_version", Util.getAppVersion(mContext));
		map.put("timestamp", time);

		return map;
	}

	private Map<String, String> getUploadLinksParams(DeviceInfo deviceInfo,
			String startTime, String endTime) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicle_id", deviceInfo.getDeviceId());
		map.put("vehicle_mac", deviceInfo.getWifiMac());
		map.put("vehicle_oem", deviceInfo.getOem());
		map.put("vehicle_model", deviceInfo.getModel());
		map.put("vehicle_os", getOS(deviceInfo.getOsType()));
		map.put("vehicle_os_version", deviceInfo.getOsVersion());
		map.put("vehicle_link_version", deviceInfo.getAppVersion());
		// Screen sizes are ints turned into text by concatenation, so 1280 is sent as "1280".
		map.put("vehicle_screen_width", deviceInfo.getScreenWidth() + "");
		map.put("vehicle_screen_height", deviceInfo.getScreenHeight() + "");
		map.put("mobile_id", Util.getDeviceId(mContext));
		map.put("mobile_model", Util.getMobileModel(mContext));
		map.put("mobile_app_version", Util.getAppVersion(mContext));
		map.put("timestamp_start", startTime);
		map.put("timestamp_end", endTime);

		return map;
	}

	public void cancel() {
	}

	/**
	 * Turns the numeric OS type into a name: 2 gives "wince" and 4 gives "qnx". Any value outside
	 * 1 to 4, such as 0 or 9, keeps the "android" default.
	 */
	private String getOS(int type) {
		String os = "android";
		switch (type) {
		case 1:
			os = "android";
			break;
		case 2:
			os = "wince";
			break;
		case 3:
			os = "linux";
			break;
		case 4:
			os = "qnx";
			break;
		default:
			break;
		}

		return os;
	}

}
