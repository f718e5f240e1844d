/*
 * Reads two facts from the current resources: whether the smallest screen width reaches the tablet
 * threshold, and the display width in pixels.
 */
package com.mivorio.dev811354.app1058238;

import android.content.Context;

public final class ScreenUtils {
	private ScreenUtils() {
	}

	/**
	 * A tablet's smallest side is at least 600dp.
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
