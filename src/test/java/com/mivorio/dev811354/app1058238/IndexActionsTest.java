/*
 * Drives the context menu of Gallery223933 under Robolectric. Each test long-presses a thumbnail
 * through TestSupport, then checks what the screen started, broadcast, requested or toasted.
 * openIndex installs TestSupport's MediaStoreProvider before the activity starts, and FOLDER is
 * the asset folder that all photo names are relative to. Two nested classes change one dependency
 * each: a WallpaperManager whose stream write throws, and an index whose first photo entry is
 * empty.
 */
package com.mivorio.dev811354.app1058238;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Long-press on a thumbnail, "Set as wallpaper" and "Share", with the permission
 * flow, the copy to Pictures, the fallbacks and the asset provider behind the shared stream.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexActionsTest {
	/**
	 * The asset folder of this index's photos; asset() and the expected provider URIs are built on
	 * it, so it must match the folder the activity reads.
	 */
	private static final String FOLDER = "Gallery223933/gallery_1058238_811354_223933/";

	private Application app;
	private Gallery223933 index;
	private File pictures;
	/**
	 * Its paths list acts as the media store's content: the path at index i comes back as row i+1,
	 * as the set-as test checks.
	 */
	private TestSupport.MediaStoreProvider media;

	/**
	 * Runs before each test, so every test gets a fresh activity and a fresh media store.
	 */
	@Before
	public void openIndex() {
		app = RuntimeEnvironment.getApplication();
		// Installed before the activity is set up, so the provider is in place before any menu
		// action runs.
		media = TestSupport.MediaStoreProvider.install();
		index = Robolectric.setupActivity(Gallery223933.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The folder the copies are expected in: "Cute Wallpaper" under the public Pictures
		// directory.
		pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cute Wallpaper");
	}

	private void longPress(int position, String item) {
		// getChildAt counts attached children, so a position matches the adapter position only
		// while every item is on screen, as with this index's three photos.
		View thumbnail = ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
		TestSupport.chooseFromContextMenu(thumbnail, item);
	}

	private byte[] asset(String name) throws IOException {
		// Reads the asset's bytes directly, for comparison with what the app copied or served.
		return TestSupport.read(app.getAssets().open(FOLDER + name));
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndOffersItToTheSetAsChooser() throws Exception {
		// Granting the permission up front skips the request, so the copy happens at once.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		File copy = new File(pictures, "wallpaper.jpg");
		// Pre-registers the path the first copy will take; the check on row /1 below depends on
		// it.
		media.paths.add(copy.getAbsolutePath());
		// Position 1 is the second thumbnail, so the copied bytes must be those of photo_2.jpg.
		longPress(1, "Set as wallpaper");

		assertArrayEquals(asset("photo_2.jpg"), TestSupport.read(new FileInputStream(copy)));
		// The copy is announced to the media scanner with its path as the data URI; index 0
		// assumes there was no earlier broadcast in this test.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The copy's path was in the media store already: its row is reused.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());

		// Set again, the photo is copied under the next free name, which gets a new row.
		longPress(1, "Set as wallpaper");
		// wallpaper.jpg already exists, so the new copy's name gains a counter: wallpaper1.jpg.
		File second = new File(pictures, "wallpaper1.jpg");
		assertTrue(second.exists());
		// The provider records the newly inserted path at index 1, and the URI returned for it
		// ends in /2.
		assertEquals(second.getAbsolutePath(), media.paths.get(1));
		// getNextStartedActivity pops the oldest unread start; the first chooser was read above,
		// so this is the second one.
		attach = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", attach.getData().toString());
	}

	@Test
	public void withoutThePermissionItIsRequestedAndOnlyAGrantGoesOn() {
		// No grant has been made in this test, so the long-press asks for WRITE_EXTERNAL_STORAGE
		// with request code 2 instead of copying.
		longPress(0, "Set as wallpaper");
		ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// Popped so that the null checks below see only what the results start.
		shadowOf(index).getNextStartedActivity(); // the system's permission screen

		// A denial starts nothing.
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(index).getNextStartedActivity());
		// An empty results array, as after an interrupted request, also starts nothing.
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
		assertNull(shadowOf(index).getNextStartedActivity());

		// The permission is granted in the shadow as well as in the result array, and only then
		// does the flow resume and reach the chooser.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
	}

	@Test
	public void theRationaleIsShownAndOnlyOkRequestsThePermission() {
		// Makes shouldShowRequestPermissionRationale return true, so the long-press shows the
		// explanation dialog before any request is made.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		longPress(0, "Set as wallpaper");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// The negative button dismisses the dialog; idling lets the click's posted work run, after
		// which no request may have been made.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(index).getLastRequestedPermission());

		// A second long-press brings the dialog back, and this time the positive button must issue
		// the request with the same code 2.
		longPress(0, "Set as wallpaper");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoSetAsTargetThePickerOrElseWallpaperManagerSetsIt() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// With checkActivities(true), Robolectric starts only intents that some activity resolves,
		// so a set-as target is actually looked up.
		shadowOf(app).checkActivities(true);
		// Registers an activity for ACTION_SET_WALLPAPER, the intent that WallpaperFallback
		// resolves and starts.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.example.picker";
		picker.activityInfo.name = "com.example.picker.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		longPress(0, "Set as wallpaper");
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());

		// With the picker removed nothing resolves, so the photo must go to WallpaperManager
		// directly and no activity starts.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "com.example.picker");
		longPress(0, "Set as wallpaper");
		assertNull(shadowOf(index).getNextStartedActivity());
		// The shadow keeps the system wallpaper bitmap it received, so its width shows that the
		// write happened.
		assertEquals(240, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		// The success toast waits for ACTION_WALLPAPER_CHANGED; the test sends that broadcast by
		// hand and idles so the receiver runs.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	/** A device whose wallpaper store fails. */
	@Implements(WallpaperManager.class)
	public static class FailingWallpaperManager extends ShadowWallpaperManager {
		/**
		 * Every stream write throws an IOException out of a method that declares none.
		 */
		@Override
		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
			return FailingWallpaperManager.<RuntimeException>fail(new IOException("no space left"));
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> int fail(Throwable cause) throws T {
			throw (T) cause;
		}
	}

	@Test
	@Config(shadows = FailingWallpaperManager.class)
	public void aFailedWallpaperWriteShowsTheFailureToastAndNoSuccess() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		shadowOf(app).checkActivities(true);
		// No picker is registered and activities are checked, so set-as reaches WallpaperManager,
		// whose write fails.
		longPress(0, "Set as wallpaper");
		assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts, so the null check below sees only what the broadcast causes.
		ShadowToast.reset();
		// A later wallpaper-changed broadcast must not produce a success toast after the failure.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsAStreamThatTheAssetProviderServes() throws Exception {
		// Position 2 is the third photo, photo_3.jpg; sharing needs no permission grant.
		longPress(2, "Share");
		// Share is wrapped in a chooser like set-as, and the inner intent carries the photo as a
		// JPEG stream.
		Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The path part of the URI is the asset path under FOLDER, appended to the provider's
		// authority.
		assertEquals("content://com.mivorio.dev811354.app1058238.provider.FileAssetProvider/" + FOLDER + "photo_3.jpg",
				stream.toString());

		ContentResolver resolver = app.getContentResolver();
		byte[] photo = asset("photo_3.jpg");
		assertArrayEquals(photo, TestSupport.read(resolver.openInputStream(stream)));
		assertArrayEquals(photo, TestSupport.read(resolver.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
		// The resolver's type for the stream must agree with the intent's type.
		assertEquals("image/jpeg", resolver.getType(stream));
		// try-with-resources closes the cursor; the row must carry the file name and the asset's
		// byte length.
		try (Cursor row = resolver.query(stream, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("photo_3.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	/** The index with an empty first entry in its photo file array. */
	public static class EmptyFirstEntry extends Gallery223933 {
		/**
		 * Built on the first call from the activity's own assets, metrics and configuration, then
		 * reused.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			final Resources base = super.getResources();
			if (resources == null) {
				// Anonymous subclass, so that only getStringArray changes; all other lookups use
				// the same assets, metrics and configuration.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] items = base.getStringArray(id);
						// Only the photo file array is altered, and only its first entry; every
						// other array passes through unchanged.
						if (id == R.array.Gallery223933_photo_files) {
							// new String makes a separate object, so the code under test has to
							// judge the entry by its content.
							items[0] = new String("");
						}
						return items;
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void anEmptyPhotoEntryIsNeitherSharedNorSet() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Replaces the index opened in openIndex with the altered one; the grant rules out a
		// permission prompt as the reason nothing starts.
		index = Robolectric.setupActivity(EmptyFirstEntry.class);
		shadowOf(Looper.getMainLooper()).idle();
		longPress(0, "Share");
		longPress(0, "Set as wallpaper");
		// Neither action may start anything for the empty entry.
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void aMissingAssetHasNoSizeAndCannotBeOpened() throws Exception {
		// Only the content resolver is used; no activity action is involved.
		ContentResolver resolver = app.getContentResolver();
		Uri missing = Uri.parse("content://com.mivorio.dev811354.app1058238.provider.FileAssetProvider/" + FOLDER + "none.jpg");
		try (Cursor row = resolver.query(missing, null, null, null, null)) {
			// Even a missing asset yields exactly one row.
			assertTrue(row.moveToFirst());
			// For a missing asset the SIZE column is absent, not zero, while the name and MIME
			// type are still reported.
			assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
			assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
		}
		try {
			// Opening must fail with FileNotFoundException instead of returning a stream.
			resolver.openInputStream(missing);
			fail();
		} catch (FileNotFoundException e) {
			// The message is checked exactly, including the full URI.
			assertEquals("Unable to open " + missing, e.getMessage());
		}
	}
}
