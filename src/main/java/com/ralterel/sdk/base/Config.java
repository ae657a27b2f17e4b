/*
 * Defines a shared log tag; MyLogger uses its own tag instead.
 */
package com.ralterel.sdk.base;

public class Config {
    public final static String LOG_TAG = "Ecolink==>";
	
}
