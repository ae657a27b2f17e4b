/*
 * Returns the path of the primary external storage directory.
 */
package com.ralterel.sdk.base;

import android.os.Environment;

public class SdcardUtil {


    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
