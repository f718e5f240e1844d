/*
 * Robolectric tests that start MainActivity and idle the main looper so that layout and binding
 * finish. They then check the tile grid, the share chooser, Up, and the release of the adapter on
 * destroy. Each test builds its own activity, and no state is shared between tests.
 */
package com.mivorio.dev811354.app1058238;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher dashboard, its tiles and its options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void dashboardShowsOneTilePerScreenAndATapOpensIt() {
		MainActivity dashboard = Robolectric.setupActivity(MainActivity.class);
		// Idling runs queued main-thread work such as layout passes, so the recycler has children
		// before it is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView recycler = dashboard.findViewById(R.id.recycler);
		assertTrue(recycler instanceof DetachingRecyclerView);
		assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
		assertEquals("Wallpaper Gallery", dashboard.getTitle().toString());
		// Masks the Up bit out of the display options; zero means the launcher shows no Up.
		assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		// A single attached tile is expected, which matches a one-entry screen list.
		assertEquals(1, recycler.getChildCount());
		View tile = recycler.getChildAt(0);
		assertEquals("Gallery", ((TextView) tile.findViewById(R.id.tile_title)).getText().toString());
		AspectRatioImageView image = tile.findViewById(R.id.tile_image);
		// The placeholder is 4:3 and the tile keeps width: its height follows.
		assertEquals(image.getMeasuredWidth() * 3 / 4, image.getMeasuredHeight(), 1);

		// Robolectric records the started intent instead of launching anything, so the next call
		// can read it back.
		tile.performClick();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Gallery223933.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shareOffersTheAppAsTextAndUpFinishes() {
		MainActivity dashboard = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The share item must be present in the options menu the activity built.
		assertNotNull(shadowOf(dashboard).getOptionsMenu().findItem(R.id.share));

		// clickMenuItem returns the activity's answer for the item, so true means share was
		// consumed.
		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// createChooser wraps the send intent as EXTRA_INTENT, which is unwrapped here to check
		// its action, type and text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getPackageName()));

		// android.R.id.home is the item the Up button sends; it is expected to be handled and to
		// leave the activity finishing.
		assertTrue(shadowOf(dashboard).clickMenuItem(android.R.id.home));
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void recyclerDropsItsAdapterWhenTheScreenGoes() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		RecyclerView recycler = (RecyclerView) controller.get().findViewById(R.id.recycler);
		assertNotNull(recycler.getAdapter());
		// Runs the lifecycle down to destroy; the recycler reference is kept so its adapter can
		// still be checked afterwards.
		controller.pause().stop().destroy();
		assertNull(recycler.getAdapter());
	}
}
