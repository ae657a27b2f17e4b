/*
 * Response counterpart of RequestRoot, pairing a command with a ResponseExtData payload; both
 * fields start null.
 */
package com.ralterel.sdk.model;

public class ResponseRoot {

	private String command;
	private ResponseExtData extData;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public ResponseExtData getExtData() {
		return extData;
	}

	public void setExtData(ResponseExtData extData) {
		this.extData = extData;
	}

}
