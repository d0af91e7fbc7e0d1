/*
 * Converts dp values to pixels using the density of the default display.
 */
package com.brimemex.dc.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 单位转换类。<br/>
 */
public class DisplayUtils {
	public static float getDensity(Context context) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			return metrics.density;
		} catch (Exception e) {
			return 160;
		}
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dp * getDensity(context) + 0.5F);
	}
}
