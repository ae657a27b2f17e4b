/*
 * Encodes and decodes the 21-byte little-endian proxy header and splits a frame into header and
 * payload. Layout: marker short at 0, appId at 2, totalNum at 4, packetIndex at 6, type byte at 8,
 * contentLen int at 9, extend bytes from 13 to 20; the payload follows at 21.
 */
package com.ralterel.sdk.base;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HandlerProxyData {
	/**
	 * build the header buffer
	 * @param obj
	 * @return ByteBuffer
	 */
	public ByteBuffer getHeaderBuffer(ProxyHeader obj){
		  ByteBuffer bb= ProtocolDataHandler.createByteBuffer(ProxyHeader.HEADER_LENGTH);
		 //设置包头内容
		bb.putShort(0, obj.getHeader()); //包头标识
		bb.putShort(2, obj.getAppId()); //应用类型
		bb.putShort(4, obj.getTotalNum()); //总包数，整个应用包数
		bb.putShort(6, obj.getPacketIndex()); //包号索引
		bb.put(8, obj.getType()); //数据类型,1表示字符串0表示二进制数据
		bb.putInt(9, obj.getContentLen()); //内容总长度
		// 21 - 8 = 13, right after contentLen; extend must be at most 8 bytes or put overflows.
		bb.position(ProxyHeader.HEADER_LENGTH - 8);
		bb.put(obj.getExtend());
		return bb;
	}

	public ProxyData getProxyData(byte[] proxyByteData){
		ProxyData proxyData = new ProxyData();
		ByteBuffer bb= ByteBuffer.wrap(proxyByteData);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		ProxyHeader proxyHeader = getProxyHeader(bb);
		proxyData.setProxyHeader(proxyHeader);
		int contentLen = proxyHeader.getContentLen();
		// For a 30-byte frame, contentLen may be 0 to 9; bytes after the declared content are
		// ignored.
		if (contentLen < 0 || contentLen > bb.capacity() - ProxyHeader.HEADER_LENGTH) {
			throw new BufferUnderflowException();
		}
		byte[] validData=new byte[contentLen];
		bb.position(ProxyHeader.HEADER_LENGTH);
		bb.get(validData,0,validData.length);
		proxyData.setData(validData);
		return proxyData;
	}
	
	/**
	 * The marker at offset 0 is not read, and the buffer must hold all 21 header bytes or the
	 * reads throw.
	 */
	public ProxyHeader getProxyHeader(ByteBuffer bb){
		ProxyHeader ph = new ProxyHeader();
		ph.setAppId(bb.getShort(2));// 应用类型
		ph.setTotalNum(bb.getShort(4));// 包总数
		ph.setPacketIndex(bb.getShort(6));// 当前包号
		ph.setType(bb.get(8));// 类型
		ph.setContentLen(bb.getInt(9));// 数据长度
		// 21 - 8 - 5 = 8 extend bytes, read from offset 13.
		byte[] extendBytes = new byte[ProxyHeader.HEADER_LENGTH - 8 - 5];
		bb.position(ProxyHeader.HEADER_LENGTH - 8);
		bb.get(extendBytes,0, extendBytes.length);
		ph.setExtend(extendBytes);
		return ph;
	}
}
