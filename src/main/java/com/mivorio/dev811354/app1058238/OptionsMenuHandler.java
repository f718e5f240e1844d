/*
 * Static helpers shared by the screens. The theme lookup ignores the activity and returns one
 * fixed style. Up handling closes the current screen.
 */
package com.mivorio.dev811354.app1058238;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Theme and options-menu handling shared by the screens.
 */
public final class OptionsMenuHandler {
	private OptionsMenuHandler() {
	}

	public static int getThemeId(Activity activity) {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Up finishes the screen. Returns false for any other item.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
