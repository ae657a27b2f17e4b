/*
 * Static wrappers over android.util.Log that tag each message SdkLogger and prefix it with the
 * caller's class name; the static debug flag, set to true, gates all four levels.
 */
package com.ralterel.sdk.base;

import android.util.Log;

public class MyLogger {
    private static boolean debug = true;
    public static final String TAG = "SdkLogger";

    /**
     * A ScreenOnReciver caller logging x yields [ ScreenOnReciver]x, with no space after the
     * bracket.
     */
    private static String getClassName(Class<?> c) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append(c.getSimpleName()).append("]");
        return sb.toString();
    }

    /**
     * The object argument must not be null, since its class supplies the prefix.
     */
    public static void debug(Object object, String msg) {
        if (debug) {
            Log.d(TAG, getClassName(object.getClass()) + msg);
        }
    }

    public static void info(Object object, String msg) {
        if (debug) {

            Log.i(TAG, getClassName(object.getClass()) + msg);

        }
    }

    public static void error(Object object, String msg) {
        if (debug) {
            Log.e(TAG, getClassName(object.getClass()) + msg);
        }
    }

    public static void warn(Object object, String msg) {
        if (debug) {
            Log.w(TAG, getClassName(object.getClass()) + msg);
        }
    }
}
