/*
 * Converts dp to pixels using the display density: 10 dp at 2.0 gives 20.
 */
package com.belronix.generic;

import android.content.Context;

public class DensityManager {

	public static float convertDpToPixel(int dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
