/*
 * Checks for and starts an activity that handles ACTION_SET_WALLPAPER. useChooser returns exactly
 * what hasFallback returns, so the chooser path depends on that activity resolving.
 */
package com.mivorio.dev811354.app1058238;

import android.app.Activity;
import android.content.Intent;

/**
 * The device's own wallpaper picker, used when no app takes the "set as" chooser.
 */
public final class WallpaperFallback {
	private WallpaperFallback() {
	}

	/**
	 * Below API 9 the chooser path is taken only when the picker is there to fall back on.
	 */
	public static boolean useChooser() {
		return hasFallback();
	}

	public static boolean hasFallback() {
		MivorioApplication app = MivorioApplication.getInstance();
		// Resolution goes through the application's PackageManager, so MivorioApplication must
		// already have been created.
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
	}

	public static void launchFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
