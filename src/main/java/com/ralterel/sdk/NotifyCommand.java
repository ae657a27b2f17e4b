/*
 * Holds integer command codes as public constants, of the kind notifyCommand in SdkManager takes
 * as its command argument.
 */
package com.ralterel.sdk;

public class NotifyCommand {

	public final static int COMMAND_SHOW_POP = 0x600;
	public final static int COMMAND_HIDE_POP = 0x104;
	public final static int Speech_Recognition_Result = 0x601;
	public final static int START_AUDIO_RECORD = 0x130;
	public final static int STOP_AUDIO_RECORD = 0x131;
}
