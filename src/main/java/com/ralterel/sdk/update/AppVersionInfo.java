package com.ralterel.sdk.update;

/**
 * The data of a checkUpdate answer: the newest version and where its package is.
 */
class AppVersionInfo {
	private int newVersion;
	private String url;

	protected int getNewVersion() {
		return newVersion;
	}

	protected String getUrl() {
		return url;
	}
}
