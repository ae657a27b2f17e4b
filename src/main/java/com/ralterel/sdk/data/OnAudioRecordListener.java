/*
 * Callback for audio record buffers, with two implicitly public static final constants for record
 * start and stop.
 */
package com.ralterel.sdk.data;

public interface OnAudioRecordListener {
	
	/**
	 * 开始录音
	 */
	static int START_RECORD = 1;
	
	/**
	 * 停止录音
	 * */
	static int STOP_RECORD = 0;
	
	void onAudioRecordData(byte[] buffer);
	
}
