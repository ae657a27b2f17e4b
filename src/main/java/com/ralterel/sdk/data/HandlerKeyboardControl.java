/*
 * Reads a key value from the front of a received control packet and hands it to the keyboard
 * listener registered through the setter.
 */
package com.ralterel.sdk.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HandlerKeyboardControl {	
	private KeyboardRemoteControlListener mKeyboardListener;
	
	public void setKeyboardLitener(KeyboardRemoteControlListener keyListener){
		mKeyboardListener = keyListener;
	}
	
	
	public void controlData(byte[] data){
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Reads the first four bytes as a little-endian int, so bytes 01 00 00 00 give 1; an array
		// shorter than four bytes throws BufferUnderflowException before the listener is reached.
		int keyValue = bb.getInt();
		
		if(mKeyboardListener!=null){
			mKeyboardListener.onDongFengControl(keyValue);
		}
	}
	
}
