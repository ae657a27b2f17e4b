package com.ralterel.sdk.base;

/**
 * Holds the header fields. The listed sizes 2+2+2+2+1+4+8 add up to HEADER_LENGTH.
 */
public class ProxyHeader {
    /**
     * Parsers and serialisers derive offsets from this, so it must stay equal to the sum of the
     * field sizes.
     */
    public final static short HEADER_LENGTH = 21;
    // header
    private short header = (short) 0XEEFF;


    // 数据类型
    public final static byte TYPE_DATA = 0;// 二进制数据
    /**
     * The callback decodes TYPE_STRING payloads with new String; other types stay as bytes.
     */
    public final static byte TYPE_STRING = 1;// 字符串数据

  
    /**
     * The appId values that JniTransport.callback dispatches on.
     */
    public final static short APP_UPGRADE = 1;
    public final static short APP_CONTROL = 2;
    public final static short APP_DEVICE_DATA = 3;


 
    /**
     * 应用类型 2字节
     */
    private short appId;

    /**
     * 总包数 2字节
     */
    private short totalNum;

    /**
     * 包序号 2字节
     */

    private short packetIndex;

    /**
     * 数据类型 1字节
     */
    private byte type;

    /**
     * 内容总长度 4字节
     */
    private int contentLen;

    /**
     * extend 可扩充字段 8字节
     */
    private byte[] extend;

    /**
     * 包头 2字节
     */

    public short getHeader() {
        return header;
    }

   

    /**
     * @return appId
     */
    public short getAppId() {
        return appId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(short appId) {
        this.appId = appId;
    }

    /**
     * @return totalNum
     */
    public short getTotalNum() {
        return totalNum;
    }

    /**
     * @param totalNum the totalNum to set
     */
    public void setTotalNum(short totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * @return packetIndex
     */
    public short getPacketIndex() {
        return packetIndex;
    }

    /**
     * @param packetIndex the packetIndex to set
     */
    public void setPacketIndex(short packetIndex) {
        this.packetIndex = packetIndex;
    }

    /**
     * @return type
     */
    public byte getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * @return contentLen
     */
    public int getContentLen() {
        return contentLen;
    }

    /**
     * @param contentLen the contentLen to set
     */
    public void setContentLen(int contentLen) {
        this.contentLen = contentLen;
    }

    /**
     * @return extend
     */
    public byte[] getExtend() {
        return extend;
    }

    /**
     * @param extend the extend to set
     */
    public void setExtend(byte[] extend) {
        // The array reference is stored as given; serialising needs exactly 8 bytes.
        this.extend = extend;
    }
}
