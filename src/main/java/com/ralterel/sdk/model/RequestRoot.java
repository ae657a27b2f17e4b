/*
 * Pairs a command string with its RequestExtData payload; a plain holder with no checks.
 */
package com.ralterel.sdk.model;

public class RequestRoot {
    private String command;
    private RequestExtData extData;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public RequestExtData getExtData() {
		return extData;
	}

	public void setExtData(RequestExtData extData) {
		this.extData = extData;
	}

}
