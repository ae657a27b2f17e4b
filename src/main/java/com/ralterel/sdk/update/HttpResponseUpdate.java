/*
 * Gson target for the update check reply: an integer code plus an AppVersionInfo payload. The code
 * stays 0 when the field is absent from the JSON.
 */
package com.ralterel.sdk.update;

class HttpResponseUpdate {
	private int code;
	private AppVersionInfo data;

	protected int getCode() {
		return code;
	}

	protected void setCode(int code) {
		this.code = code;
	}

	protected AppVersionInfo getData() {
		return data;
	}

	protected void setData(AppVersionInfo data) {
		this.data = data;
	}

}
