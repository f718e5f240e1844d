/*
 * Base activity for dashboard screens; subclasses decide whether banner ads show and whether the
 * up arrow is hidden. onCreate looks up this class's position in getActivityClasses and sets up
 * the banner. The options menu inflates a resource and adds an always-visible share item.
 * Selections go first to share, then to OptionsMenuHandler, then to the superclass.
 */
package com.mivorio.dev811354.app1058238;

import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
	/**
	 * Stays -1 when the up arrow is hidden or no entry matches.
	 */
	int activityIndex = -1;
	private ImageView contentImage;

	protected abstract boolean shouldShowAds();
	protected abstract boolean shouldHideActionBar();

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(android.os.Bundle bundle) {
		String[] navValues;
		super.onCreate(bundle);
		if(shouldHideActionBar()){
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			if(actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		} else if(activityIndex == -1) {
			navValues = getActivityClasses();
			String base = getClass().getName();
			String prefix = getPackageName() + ".";
			for(int i = 0, n = navValues.length; i < n; ++i){
				// Entries must be class names relative to the app package, because each is
				// compared as package name plus "." plus the entry.
				if(base.equals(prefix + navValues[i])) {
					activityIndex = i; break;
				}
			}
		}

		if(shouldShowAds()) {
			LinearLayout adLayout = findViewById(R.id.contentAdLayout);
			AdBannerLoader.loadBanner(this, adLayout);
		}
		// Refresh runs whether or not this screen shows ads.
		AdBannerLoader.refresh();
	}

	//region Overflow Menu Items
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		android.view.MenuItem shareMenu;
		android.view.MenuInflater menuInflater = getMenuInflater();
		if(menuInflater != null) {
			menuInflater.inflate(R.menu.dashboard_options_menu, menu);
		}
		// Added in code after the menu resource is inflated, so the share item appears on every
		// dashboard screen.
		shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		if(shareMenu != null) {
			shareMenu.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
			shareMenu.setIcon(R.drawable.ic_share_black_24dp);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (this.contentImage != null) {
			this.contentImage.setImageDrawable(null);
			this.contentImage.setBackgroundDrawable(null);
			this.contentImage = null;
		}
	}

	/**
	 * Share is handled here before OptionsMenuHandler can see the item.
	 */
	public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
		if(menuItem.getItemId() == R.id.share){
			android.content.Intent shareIntent = Capabilities.createShareIntent(this);
			startActivity(shareIntent);
			return true;
		}
		if(OptionsMenuHandler.handleOptionsItem(this, menuItem)) {
			return true;
		}
		if(super.onOptionsItemSelected(menuItem)) {
			return true;
		}
		return false;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}
}
