/*
 * Plain holder for the reply fields: the request command being answered, a code, a new version and
 * a file path. All are kept as unchecked strings that start null.
 */
package com.ralterel.sdk.model;

public class ResponseExtData {

	private String reqCommand;
	private String code;
	private String newVersion;
	private String filePath;

	public String getReqCommand() {
		return reqCommand;
	}

	public void setReqCommand(String reqCommand) {
		this.reqCommand = reqCommand;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
