/*
 * Checks that the two packet codecs, ProtocolDataHandler with ProtocolHeader and BusinessProxyData
 * with ProxyHeader, share one byte layout. A packet written by one is read field for field by the
 * other and written back to identical bytes. A second test gives both decoders content lengths
 * that the bytes cannot hold.
 */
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

/** The 21-byte little-endian header and payload, both codecs, both directions. */
public class ProtocolCodecTest {

	private static final byte[] EXTEND = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final byte[] PAYLOAD = "{\"command\":\"Upgrade\"}".getBytes();

	@Test
	public void bothCodecsWriteAndReadTheSameLayout() {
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
		byte[] bytes = new ProtocolDataHandler().getProtocolData(protocolData);

		// Offsets in the 21-byte header: 0 holds 0xEEFF, 2 the app id, 4 the total, 6 the index, 8
		// the type, 9 the content length, and 13 to 20 the extend bytes.
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(21 + PAYLOAD.length, bytes.length);
		assertEquals((short) 0xEEFF, bb.getShort(0));
		assertEquals(3, bb.getShort(2));
		assertEquals(2, bb.getShort(4));
		assertEquals(1, bb.getShort(6));
		assertEquals(1, bb.get(8));
		assertEquals(PAYLOAD.length, bb.getInt(9));

		// the other codec reads the same fields, and writes the same bytes back
		ProxyData proxyData = new BusinessProxyData().getModelProxyData(bytes);
		ProxyHeader header = proxyData.getProxyHeader();
		// APP_DEVICE_DATA is written as 3 and TYPE_STRING as 1.
		assertEquals(3, header.getAppId());
		assertEquals(2, header.getTotalNum());
		assertEquals(1, header.getPacketIndex());
		assertEquals(1, header.getType());
		assertArrayEquals(EXTEND, header.getExtend());
		assertArrayEquals(PAYLOAD, proxyData.getData());
		assertArrayEquals(bytes, new BusinessProxyData().getProxyData(proxyData));

		ProtocolData back = new ProtocolDataHandler().getProtocolData(bytes);
		assertEquals(PAYLOAD.length, back.getProtocolHeader().getContentLen());
		assertArrayEquals(EXTEND, back.getProtocolHeader().getExtend());
		assertArrayEquals(PAYLOAD, back.getValidData());
	}

	@Test
	public void contentLengthBeyondTheBytesOrNegativeIsRefused() {
		for (int contentLen : new int[] { -1, 6 }) {
			// The 26 bytes leave 5 after the header; a length of 6 asks for one byte more, -1 is
			// negative, and both decoders must throw BufferUnderflowException in each case.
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
