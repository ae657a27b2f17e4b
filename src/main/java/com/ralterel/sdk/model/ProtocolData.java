package com.ralterel.sdk.model;

/**
 * One packet: the 21-byte ProtocolHeader and the valid data bytes after it.
 */
public class ProtocolData {
	private ProtocolHeader protocolHeader;
	private byte[] validData;

	public ProtocolHeader getProtocolHeader() {
		return protocolHeader;
	}

	public void setProtocolHeader(ProtocolHeader protocolHeader) {
		this.protocolHeader = protocolHeader;
	}

	public byte[] getValidData() {
		return validData;
	}

	public void setValidData(byte[] validData) {
		this.validData = validData;
	}
}
