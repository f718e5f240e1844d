/*
 * Routes screen starts through one static method that hands the intent straight to startActivity.
 */
package com.mivorio.dev811354.app1058238;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class IntentLauncher {
	private IntentLauncher() {
	}

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
