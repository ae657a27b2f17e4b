/*
 * Models a packet header: a fixed marker, an application id, a total count, a packet index, a type
 * byte, a content length and extra bytes. It also holds constants for the type values and the
 * application ids.
 */
package com.ralterel.sdk.model;

public class ProtocolHeader {
	public static final byte TYPE_DATA = 0x00;
	public static final byte TYPE_STRING = 0x01;

	public static final short HEADER_LENGTH = 21;
	/**
	 * The marker is fixed at 0xEEFF and has no setter; as a signed short it reads back as -4353.
	 */
	private short header = (short) 0xEEFF;
	private short appId;
	private short totalNum;
	private short packetIndex;
	private byte type; // 判断 数据类型
	private int contentLen;
	/**
	 * The setter stores the caller's array itself, so later changes to that array show through
	 * getExtend.
	 */
	private byte[] extend;

	public short getHeader() {
		return header;
	}

	public short getAppId() {
		return appId;
	}

	public void setAppId(short appId) {
		this.appId = appId;
	}

	public short getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(short totalNum) {
		this.totalNum = totalNum;
	}

	public short getPacketIndex() {
		return packetIndex;
	}

	public void setPacketIndex(short packetIndex) {
		this.packetIndex = packetIndex;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getContentLen() {
		return contentLen;
	}

	public void setContentLen(int contentLen) {
		this.contentLen = contentLen;
	}

	public byte[] getExtend() {
		return extend;
	}

	public void setExtend(byte[] extend) {
		this.extend = extend;
	}

	// 应用程序ID
	/**
	 * 应用程序升级工具id*
	 */
	public static final short APP_UPGRADE = 0x01;
	/**
	 * 应用控制指令id
	 */
	public static final short APP_CONTROL = 0x02;
	/**
	 * 应用 车机侧数据请求 id
	 */
	public static final short APP_DEVICE_DATA = 0x03;

	/**
	 * 硬按键值
	 */
	public static final short APP_HARD_KEY = 0x04;

	/**
	 * 多媒体播放状态信息
	 */
	public static final short APP_MEDIA_KEY = 0x05;
	/**
	 * 快捷按键
	 */
	public static final short APP_SHORTCUT_KEY = 0x06;

}
