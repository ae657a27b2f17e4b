package com.ralterel.sdk.model;

/**
 * The peer's version fields in an upgrade request; also saved to and read from the version files.
 */
public class RequestExtData {
	private String vendor;
	private String ic;
	private String model;
	private String os;
	private String osVersion;
	private String version;

	public String getVendor() {
		return vendor;
	}

	public String getIc() {
		return ic;
	}

	public String getModel() {
		return model;
	}

	public String getOs() {
		return os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
