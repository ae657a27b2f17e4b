/*
 * Asks an update server whether a newer version exists by posting vendor, model, OS and version as
 * form fields through a Volley queue. The reply body is parsed with Gson into HttpResponseUpdate
 * and passed to the listener. Parse failures, empty bodies and network errors go to onError
 * instead. The base URL comes from the sdk.update.server system property when it is set. Each
 * request is tagged, so cancel() can drop any check still pending.
 */
package com.ralterel.sdk.update;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralterel.sdk.model.OnResponseListener;
import com.ralterel.sdk.model.RequestExtData;

import java.util.HashMap;
import java.util.Map;

class HttpCheckUpdate {
	// The system property sdk.update.server, a base URL, points the check at another server
	private static final String UPDATE_SERVER = "http://update-server.example:8080";
	private static final String CHECK_UPDATE_URL = "/checkUpdate";
	private RequestQueue mRequestQueue;

	protected HttpCheckUpdate(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	protected void checkUpdate(final RequestExtData extData,
			final OnResponseListener<HttpResponseUpdate> listener) {
		StringRequest sr = new StringRequest(Request.Method.POST,
				System.getProperty("sdk.update.server", UPDATE_SERVER) + CHECK_UPDATE_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						HttpResponseUpdate httpUpdate;
						try {
							httpUpdate = gson.fromJson(
									response, HttpResponseUpdate.class);
							// an empty body parses to null
							if (httpUpdate == null) {
								throw new JsonSyntaxException("Empty response");
							}
						} catch (JsonSyntaxException e) {
							listener.onError(e);
							return;
						}
						// This is reached only with a non-null parse result. The code field is not
						// checked here, so a reply carrying a server error code still arrives
						// through onResponse.
						listener.onResponse(httpUpdate);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Timeouts, HTTP error statuses and connection failures all arrive here as
						// VolleyError.
						listener.onError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return getCheckUpdateParams(extData);
			}
		};
		sr.setTag("checkUpdate");
		mRequestQueue.add(sr);

	}

	/**
	 * Reads the four fields when Volley builds the body; a null extData throws
	 * NullPointerException at that point.
	 */
	private Map<String, String> getCheckUpdateParams(RequestExtData extData) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oem_code", extData.getVendor());
		map.put("hu_code", extData.getModel());
		map.put("os_code", extData.getOs());
		map.put("version_code", extData.getVersion());

		return map;
	}

	public void cancel() {
		// Cancels any queued or in-flight check; Volley then delivers neither callback for a
		// cancelled request.
		mRequestQueue.cancelAll("checkUpdate");
	}
}
