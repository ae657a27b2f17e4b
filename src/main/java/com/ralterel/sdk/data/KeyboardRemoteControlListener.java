/*
 * Callback that receives the int key value decoded from a keyboard control packet.
 */
package com.ralterel.sdk.data;

public interface KeyboardRemoteControlListener {
	void onDongFengControl(int keyValue);
}
