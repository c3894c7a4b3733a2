/*
 * Forwards debug messages to Android's Log.d, optionally gated by a per-call debug flag.
 */
package com.belronix.generic;

import android.util.Log;

/**
 * The library's debug log.
 */
public class ChakLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs only when debug is true.
	 */
	public static void d(String tag, boolean debug, String msg) {
		if (debug) {
			d(tag, msg);
		}
	}
}
