/*
 * Answers whether the wallpaper can be changed and builds the chooser that shares the app as text.
 * Both methods are static. The wallpaper check reads the MivorioApplication singleton instead of
 * taking a context, so it needs that application's onCreate to have run first.
 */
package com.mivorio.dev811354.app1058238;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What the device allows, and the app's own share intent.
 */
public final class Capabilities {
	private Capabilities() {
	}

	/**
	 * True when the device has no wallpaper or the user may not change it.
	 */
	public static boolean isWallpaperDisabled() {
		// Before API 23 the answer is false, and WallpaperManager is never asked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		// isSetWallpaperAllowed is only consulted from API 24; on API 23 only wallpaper support
		// decides.
		return !wallpaperManager.isWallpaperSupported()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
	}

	/**
	 * A chooser that shares the app's name and package as text.
	 */
	public static Intent createShareIntent(Context context) {
		String appName = context.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, appName, context.getPackageName()));
		return Intent.createChooser(intent, context.getString(R.string.share_using));
	}
}
