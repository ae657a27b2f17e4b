/*
 * Encodes and decodes ProtocolHeader frames with the same little-endian field offsets as the proxy
 * header, and provides the static createByteBuffer factory that the proxy classes also use.
 * getProtocolData(byte[]) reads the header, checks the declared length and copies the payload that
 * starts at ProtocolHeader.HEADER_LENGTH; getProtocolData(ProtocolData) writes the header, then
 * the payload, into one array. Field offsets are fixed numbers while the payload offset follows
 * HEADER_LENGTH, so both must agree.
 */
package com.ralterel.sdk.base;

import com.ralterel.sdk.model.ProtocolData;
import com.ralterel.sdk.model.ProtocolHeader;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProtocolDataHandler {


	/**
	 * Little-endian order matters because the absolute putShort, putInt and get calls follow the
	 * buffer's order.
	 */
	public  static ByteBuffer createByteBuffer(int byteSize)
	{
		ByteBuffer bb=ByteBuffer.allocate(byteSize);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb;
	}
	
	public ByteBuffer getProtocolHeaderBuffer(ProtocolHeader ph){
		ByteBuffer bb=createByteBuffer(ProtocolHeader.HEADER_LENGTH);
		//设置包头内容
		bb.putShort(0, ph.getHeader()); //包头标识
		bb.putShort(2, ph.getAppId()); //应用类型
		bb.putShort(4, ph.getTotalNum()); //总包数，整个应用包数
		bb.putShort(6, ph.getPacketIndex()); //包号索引
		bb.put(8, ph.getType()); //数据类型
		bb.putInt(9, ph.getContentLen()); //内容总长度
		// Extend starts at a fixed 13, and getProtocolHeader always reads 8 bytes there.
		bb.position(13);
		bb.put(ph.getExtend());
		return bb;
	}
	
	
	public ProtocolData getProtocolData(byte[] byteData){
		ProtocolData obj = new ProtocolData();
		ByteBuffer bb=ByteBuffer.wrap(byteData);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		ProtocolHeader ph = getProtocolHeader(bb);
		obj.setProtocolHeader(ph);
		int contentLen = ph.getContentLen();
		// A negative or oversized declared length is rejected before the payload array is
		// allocated.
		if (contentLen < 0 || contentLen > bb.capacity() - ProtocolHeader.HEADER_LENGTH) {
			throw new BufferUnderflowException();
		}
		byte[] bt=new byte[contentLen];
		bb.position(ProtocolHeader.HEADER_LENGTH);
		bb.get(bt,0,bt.length);
		obj.setValidData(bt);
		return obj;
	}
	
	public ProtocolHeader getProtocolHeader(ByteBuffer bb){
		ProtocolHeader ph = new ProtocolHeader();
		ph.setAppId(bb.getShort(2));// 应用类型
		ph.setTotalNum(bb.getShort(4));// 包总数
		ph.setPacketIndex(bb.getShort(6));// 当前包号
		ph.setType(bb.get(8));// 类型
		ph.setContentLen(bb.getInt(9));// 数据长度
		byte[] extendBytes = new byte[8];
		bb.position(13);
		bb.get(extendBytes,0, extendBytes.length);
		ph.setExtend(extendBytes);
		return ph;
	}
	
	/**
	 * A payload longer than contentLen overflows the buffer; a shorter one is zero padded.
	 */
	public byte[] getProtocolData(ProtocolData obj){
		ByteBuffer bb = createByteBuffer(obj.getProtocolHeader().getContentLen() +  ProtocolHeader.HEADER_LENGTH);
		ByteBuffer temp = getProtocolHeaderBuffer(obj.getProtocolHeader());
		bb.position(0);
		bb.put(temp.array());
		bb.position(ProtocolHeader.HEADER_LENGTH);
		bb.put(obj.getValidData());
		return bb.array();
	}
}
