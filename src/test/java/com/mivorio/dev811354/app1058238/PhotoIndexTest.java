/*
 * Opens Gallery223933 under Robolectric and checks its thumbnail grid: the spacing decoration, the
 * Glide-decoded thumbnails, and the viewer intent that a tap sends. Glide keeps process-wide
 * state, so resetGlide tears it down through TestSupport after every test.
 */
package com.mivorio.dev811354.app1058238;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo index, its thumbnails decoded through Glide, and a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
	private Gallery223933 index;
	private RecyclerView grid;

	@Before
	public void openIndex() {
		index = Robolectric.setupActivity(Gallery223933.class);
		shadowOf(Looper.getMainLooper()).idle();
		grid = index.findViewById(R.id.recycler);
	}

	@After
	public void resetGlide() throws Exception {
		TestSupport.tearDownGlide();
	}

	@Test
	public void thumbnailsAreDecodedThroughGlideWithTheAppsConfiguration() throws Exception {
		// Three thumbnails, all attached, so child i is adapter position i.
		assertEquals(3, grid.getChildCount());
		// The decoration at index 0 must be the grid spacing.
		assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
		for (int i = 0; i < 3; i++) {
			final ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
			// Decoding is asynchronous, so idleUntil keeps running the looper until a drawable has
			// been set.
			TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
			Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			assertEquals(96, bitmap.getWidth());
			// GlideConfiguration asks for ARGB_8888; Glide's own default decodes JPEG as RGB_565.
			assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		}
	}

	@Test
	public void tappingAThumbnailOpensTheViewerAtItsPosition() {
		// Child 1 is the second photo, so the viewer should open at position 1.
		grid.getChildAt(1).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery223933_Content.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing index_position extra fail the check.
		assertEquals(1, next.getIntExtra("index_position", -1));
		// CLEAR_TOP must be set, so a viewer already in the task is brought back with the
		// activities above it closed, not stacked again.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
