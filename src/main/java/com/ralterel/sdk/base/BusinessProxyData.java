/*
 * Wraps HandlerProxyData to turn raw frames into ProxyData and back.
 */
package com.ralterel.sdk.base;

import java.nio.ByteBuffer;

public class BusinessProxyData {
	
	private HandlerProxyData mHandlerProxyData;
	
	public BusinessProxyData() {
		mHandlerProxyData = new HandlerProxyData();
	} 
	
	public ProxyData getModelProxyData(byte[] byteData){
		return mHandlerProxyData.getProxyData(byteData);
	}
	
	public byte[] getProxyData(ProxyData objData){
		// The size comes from the header's contentLen, not from the payload array: a longer
		// payload overflows the buffer, and a shorter one leaves zero padding at the end.
		ByteBuffer bb = ProtocolDataHandler.createByteBuffer(objData.getProxyHeader().getContentLen() +  ProxyHeader.HEADER_LENGTH);
		ByteBuffer temp = mHandlerProxyData.getHeaderBuffer(objData.getProxyHeader());
		bb.position(0);
		bb.put(temp.array());
		bb.position(ProxyHeader.HEADER_LENGTH);
		bb.put(objData.getData());
		return bb.array();
	}
}
