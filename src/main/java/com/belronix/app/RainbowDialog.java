/*
 * Wraps AlertDialog.Builder as the library's dialog builder; its constructor only passes the
 * context on.
 */
package com.belronix.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The library's dialog: an AlertDialog built through its Builder.
 */
public class RainbowDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
