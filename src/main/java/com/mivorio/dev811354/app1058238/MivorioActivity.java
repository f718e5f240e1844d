/*
 * Sets up every screen in a fixed order. onCreate applies the theme from OptionsMenuHandler before
 * super.onCreate. Subclasses then call setupActivity, which fills the content through
 * setContentLayout and the title through getActivityTitle. Menu items, Up included, go to
 * OptionsMenuHandler first.
 */
package com.mivorio.dev811354.app1058238;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. The theme is applied before the platform creates the window;
 * subclasses call setupActivity() once their own creation starts.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Holds one setting that screens compare theirs with.
	 */
	public static class ActivityHelper {
		/**
		 * A fixed value: matches is true only for an argument equal to it, and the activity
		 * argument is never read.
		 */
		private final String setting = "none";

		public boolean matches(Activity activity, String setting) {
			return this.setting.equals(setting);
		}
	}

	protected abstract void setContentLayout();
	protected abstract String getActivityTitle();
	public abstract String[] getActivityClasses();
	protected abstract String getActivityTypeName();
	protected abstract boolean matchesHelperSetting();

	protected boolean hasCustomBehavior() {
		return false;
	}

	protected boolean isContentActivity() {
		return false;
	}

	public void reloadAds() {
	}

	protected int getThemeStyle() {
		return OptionsMenuHandler.getThemeId(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate, because the window is created with whatever
		// theme is set at that point.
		setTheme(getThemeStyle());
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the content and the title, and shows Up on the action bar.
	 */
	protected void setupActivity() {
		setContentLayout();
		setTitle(getActivityTitle());
		// getSupportActionBar can be null, for example under a theme without an action bar, so Up
		// is only enabled when a bar exists.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the handler consumes end here; all other items fall through to AppCompat's default
		// handling.
		return OptionsMenuHandler.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
}
