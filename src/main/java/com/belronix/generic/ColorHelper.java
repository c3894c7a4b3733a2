/*
 * Blends a color toward white one channel at a time.
 */
package com.belronix.generic;

import android.graphics.Color;

public class ColorHelper {

	/**
	 * Moves each of R, G and B toward 255 by the given fraction and keeps the alpha.
	 */
	public static int lighten(int color, double fraction) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// Fraction 0 keeps the channel and 1 makes it 255; for example, r 55 with 0.5 gains
		// round(100), giving 155.
		r += (int) Math.round((255 - r) * fraction);
		g += (int) Math.round((255 - g) * fraction);
		b += (int) Math.round((255 - b) * fraction);
		return Color.argb(Color.alpha(color), r, g, b);
	}
}
