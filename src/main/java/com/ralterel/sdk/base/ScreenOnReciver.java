/*
 * Forwards screen-on and screen-off broadcasts to the transport as SCREEN_LED_ON or SCREEN_LED_OFF
 * commands with zero attr and data; other actions are logged and ignored.
 */
package com.ralterel.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.micar.kernel.jni.JniTransport;

public class ScreenOnReciver extends BroadcastReceiver {

	private JniTransport mJniTransport;

	public ScreenOnReciver(JniTransport jniTransport){
		mJniTransport = jniTransport;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyLogger.error(this, "ScreenOnReciver===>" + action);
		// With no transport, the action is still logged but nothing is sent.
		if (mJniTransport == null) return;
		
		if(Intent.ACTION_SCREEN_ON.equals(action)){
			mJniTransport.notifyCommand(JniTransport.SCREEN_LED_ON, 0, 0);	//亮屏
		}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
			mJniTransport.notifyCommand(JniTransport.SCREEN_LED_OFF, 0, 0);	//空屏
		}
	}
}
