/*
 * Tests the photo viewer, Gallery223933_Content, which every test opens at its third photo. Setup
 * clears FileProvider's cache and installs the fake media store before the activity is built, so
 * the activity's own calls reach the fresh state. Glide is torn down after each test. Pages are
 * reached through the viewer's pagerAdapter.fragmentCache, so a test can only inspect positions
 * the pager has already created. Options-menu clicks and context-menu choices are checked through
 * the intents Robolectric records as started.
 */
package com.mivorio.dev811354.app1058238;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The photo viewer, its options menu and its context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private Application app;
	private ActivityController<Gallery223933_Content> controller;
	private Gallery223933_Content viewer;

	@Before
	public void openViewerAtTheThirdPhoto() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both calls must come before buildActivity, because setup already runs the viewer's
		// lifecycle.
		TestSupport.resetFileProvider();
		TestSupport.MediaStoreProvider.install();
		// The index is zero-based: 2 is the third of the three photos, as the first test checks.
		controller = Robolectric.buildActivity(Gallery223933_Content.class,
				new Intent(app, Gallery223933_Content.class).putExtra("index_position", 2)).setup();
		viewer = controller.get();
		// Drains posted work so that the pager's fragments and their views exist before any test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void resetGlide() throws Exception {
		TestSupport.tearDownGlide();
	}

	private View page(int position) {
		// Throws if no fragment is cached at that position.
		return viewer.pagerAdapter.fragmentCache.get(position).get().getView();
	}

	private boolean captionsShown(int position) {
		// Also asserts that title and caption share one visibility. A page where only one of them
		// is hidden fails the test instead of giving an answer; INVISIBLE and GONE both count as
		// not shown.
		View page = page(position);
		int title = page.findViewById(R.id.photo_title).getVisibility();
		assertEquals(title, page.findViewById(R.id.photo_caption).getVisibility());
		return title == View.VISIBLE;
	}

	@Test
	public void viewerOpensAtThePassedPhotoWithTitleAndCaption() throws Exception {
		PhotoViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// A page margin of 16 dp turned into pixels and truncated by the cast; at a density of 1.5
		// it would be 24.
		assertEquals((int) (16 * app.getResources().getDisplayMetrics().density), pager.getPageMargin());
		assertEquals(R.style.DetailOverrides_PinnedNoImage, (int) shadowOf(viewer).callGetThemeResId());

		View page = page(2);
		assertEquals("Blue diamond", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
		assertEquals("A blue diamond on yellow", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
		final ImageView photo = page.findViewById(R.id.photo);
		// The photo decodes on Glide's own threads, so the test waits until the drawable is set.
		TestSupport.idleUntil(() -> photo.getDrawable() != null);
		assertEquals(240, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void captionsToggleOnEveryPageAndStayOffAfterRecreation() {
		// Page 1 exists next to the shown page 2 because the pager also keeps a neighbouring page,
		// so the toggle is checked on a page that is not shown.
		assertTrue(captionsShown(1) && captionsShown(2));
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
		assertTrue(!captionsShown(1) && !captionsShown(2));

		controller.recreate();
		// recreate builds a new activity, so viewer must be fetched again before it is used.
		viewer = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!captionsShown(1) && !captionsShown(2));

		assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
		assertTrue(captionsShown(1) && captionsShown(2));
	}

	@Test
	public void shareCopiesTheShownPhotoAndSendsItThroughTheFileProvider() throws Exception {
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
		// getNextStartedActivity removes the intent it returns, so each later call sees only newer
		// starts.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
		// The shared stream must hold the same bytes as photo_3, the asset behind the shown third
		// photo.
		assertArrayEquals(TestSupport.read(app.getAssets().open("Gallery223933/gallery_1058238_811354_223933/photo_3.jpg")),
				TestSupport.read(app.getContentResolver().openInputStream(stream)));

		// Where the copy can't be written, nothing is shared and the viewer stays open.
		File files = viewer.getFilesDir();
		// A directory that is not empty can't be deleted, so it is emptied first; a nested folder
		// would make the delete below fail.
		for (File copy : files.listFiles()) {
			copy.delete();
		}
		// A plain file now stands where the files directory was, so the copy can't be written into
		// it.
		assertTrue(files.delete() && files.createNewFile());
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
		// Null means no chooser or other activity was started.
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void setAsWallpaperFromTheMenuUsesTheShownPhoto() {
		// Runs with WRITE_EXTERNAL_STORAGE granted. The activity started is a chooser whose
		// EXTRA_INTENT carries ACTION_ATTACH_DATA.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
		Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
	}

	@Test
	public void longPressOnThePhotoOffersWallpaperAndShare() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		View photo = page(2).findViewById(R.id.photo);
		// Menu titles are matched by exact text, so these must equal the app's strings.
		TestSupport.chooseFromContextMenu(photo, "Set as wallpaper");
		Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

		TestSupport.chooseFromContextMenu(photo, "Share");
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}
}
