package com.ralterel.sdk.base;

/**
 * One packet: the 21-byte ProxyHeader and the data bytes after it.
 */
public class ProxyData {
	private ProxyHeader proxyHeader;
	private byte[] data;

	public ProxyHeader getProxyHeader() {
		return proxyHeader;
	}

	public void setProxyHeader(ProxyHeader proxyHeader) {
		this.proxyHeader = proxyHeader;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
