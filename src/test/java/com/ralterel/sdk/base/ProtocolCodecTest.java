package com.ralterel.sdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralterel.sdk.model.ProtocolData;
import com.ralterel.sdk.model.ProtocolHeader;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** Job 13: the 21-byte little-endian header and payload, both codecs, both directions. */
public class ProtocolCodecTest {

	private static final byte[] EXTEND = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final byte[] PAYLOAD = "{\"command\":\"Upgrade\"}".getBytes();

	@Test
	public void bothCodecsWriteAndReadTheSameLayout() {
		ProxyHeader header = new ProxyHeader();
		header.setAppId(ProxyHeader.APP_DEVICE_DATA);
		header.setTotalNum((short) 2);
		header.setPacketIndex((short) 1);
		header.setType(ProxyHeader.TYPE_STRING);
		header.setContentLen(PAYLOAD.length);
		header.setExtend(EXTEND);
		ProxyData proxyData = new ProxyData();
		proxyData.setProxyHeader(header);
		proxyData.setData(PAYLOAD);
		byte[] proxyBytes = new BusinessProxyData().getProxyData(proxyData);

		ProtocolHeader ph = new ProtocolHeader();
		ph.setAppId(ProtocolHeader.APP_DEVICE_DATA);
		ph.setTotalNum((short) 2);
		ph.setPacketIndex((short) 1);
		ph.setType(ProtocolHeader.TYPE_STRING);
		ph.setContentLen(PAYLOAD.length);
		ph.setExtend(EXTEND);
		ProtocolData protocolData = new ProtocolData();
		protocolData.setProtocolHeader(ph);
		protocolData.setValidData(PAYLOAD);
		byte[] protocolBytes = new ProtocolDataHandler().getProtocolData(protocolData);

		assertArrayEquals(proxyBytes, protocolBytes);
		ByteBuffer bb = ByteBuffer.wrap(proxyBytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(21 + PAYLOAD.length, proxyBytes.length);
		assertEquals((short) 0xEEFF, bb.getShort(0));
		assertEquals(3, bb.getShort(2));
		assertEquals(PAYLOAD.length, bb.getInt(9));

		// each codec reads what the other wrote
		ProxyData proxyBack = new BusinessProxyData().getModelProxyData(protocolBytes);
		assertEquals(3, proxyBack.getProxyHeader().getAppId());
		assertEquals(2, proxyBack.getProxyHeader().getTotalNum());
		assertEquals(1, proxyBack.getProxyHeader().getPacketIndex());
		assertEquals(1, proxyBack.getProxyHeader().getType());
		assertArrayEquals(EXTEND, proxyBack.getProxyHeader().getExtend());
		assertArrayEquals(PAYLOAD, proxyBack.getData());
		ProtocolData protocolBack = new ProtocolDataHandler().getProtocolData(proxyBytes);
		ProtocolHeader back = protocolBack.getProtocolHeader();
		assertEquals(3, back.getAppId());
		assertEquals(2, back.getTotalNum());
		assertEquals(1, back.getPacketIndex());
		assertEquals(1, back.getType());
		assertArrayEquals(EXTEND, back.getExtend());
		assertArrayEquals(PAYLOAD, protocolBack.getValidData());
	}

	@Test
	public void contentLengthBeyondTheBytesOrNegativeIsRefused() {
		for (int contentLen : new int[] { -1, 6 }) {
			byte[] packet = new byte[21 + 5];
			ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).putInt(9, contentLen);
			try {
				new BusinessProxyData().getModelProxyData(packet);
				fail("proxy codec took content length " + contentLen);
			} catch (BufferUnderflowException expected) {
			}
			try {
				new ProtocolDataHandler().getProtocolData(packet);
				fail("protocol codec took content length " + contentLen);
			} catch (BufferUnderflowException expected) {
			}
		}
	}
}
