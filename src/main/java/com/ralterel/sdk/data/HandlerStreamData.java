/*
 * Keeps a context and transport and forwards each audio record buffer it receives to the
 * registered listener, dropping the data while no listener is set.
 */
package com.ralterel.sdk.data;

import android.content.Context;

import com.valvoria.micar.kernel.jni.JniTransport;

/**
 * 处理音频流回调数据
 * */
public class HandlerStreamData {
	private Context mContext;
	private JniTransport mJniTransport;
	private OnAudioRecordListener mListener;
	
	public HandlerStreamData(Context mContext, JniTransport mJniTransport) {
		this.mContext = mContext;
		this.mJniTransport = mJniTransport;
	}
	
	public void setOnAudioRecordListener(OnAudioRecordListener listener){
		mListener = listener;
	}
	
	public void receiveAudioRecordData(byte[] data) {
		if (mListener!=null) {
			// The same array is passed on without a copy, so the listener sees any later change
			// the caller makes to it.
			mListener.onAudioRecordData(data);				
		}
		
	}
	
	
	
}
