// Stand-in for the ad network, which is not rebuilt here: it serves no ad and leaves the
// screens' ad layouts empty.
package com.mivorio.dev811354.app1058238;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
	private AdBannerLoader() {
	}

	public static void loadBanner(Activity activity, LinearLayout layout) {
		loadBanner(activity, layout, AdSettings.Placement.CONTENT);
	}

	public static void loadBanner(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
	}

	public static void refresh() {
	}
}
