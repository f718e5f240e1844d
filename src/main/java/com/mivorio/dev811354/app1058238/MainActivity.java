/*
 * Configures DashboardActivity as the launcher screen through its hooks: ads shown, action bar
 * hidden, the app name as title, tiles from the activity_000_classes array, and a helper-setting
 * match that always answers false.
 */
package com.mivorio.dev811354.app1058238;

/**
 * The launcher: the top dashboard, with ads and without Up.
 */
public class MainActivity extends DashboardActivity {

	@Override
	protected boolean shouldShowAds() {
		return true;
	}

	@Override
	protected boolean shouldHideActionBar() {
		return true;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.app_name);
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeName() {
		return "Dashboard";
	}

	@Override
	protected boolean matchesHelperSetting() {
		return false;
	}
}
