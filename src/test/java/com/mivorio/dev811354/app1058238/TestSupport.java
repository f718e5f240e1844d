/*
 * Helpers shared by the Robolectric tests: a bounded wait that drains the main looper until a
 * condition holds, reflective resets of Glide's and FileProvider's static state so nothing carries
 * over between tests, a helper that long-presses a view and clicks a context menu item by its
 * title, and a fake media store. The media store provider is registered under
 * MediaStore.AUTHORITY, so the app's resolver calls reach it. It records the inserted file paths
 * and answers queries by path with ids that match those it returned on insert.
 */
package com.mivorio.dev811354.app1058238;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: waiting for Glide, which decodes on its own threads, choosing an item
 * from a view's context menu the way a long-press shows it, and the device's media store.
 */
final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Tries up to 500 times with a 10 ms sleep between tries, about five seconds in all. The sleep
	 * gives Glide's background threads time to post their results, and the next idle delivers
	 * them. The final assert checks once more, so a condition that turns true only after the last
	 * try still passes, and one that never does fails the test.
	 */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Glide's singleton outlives a test: reset it, so each test starts it anew. */
	static void tearDownGlide() throws Exception {
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		// The receiver is null because the method is static.
		tearDown.invoke(null);
	}

	/** FileProvider keeps each authority's roots in a static cache, and each test has new folders. */
	static void resetFileProvider() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is static, so it is read with a null receiver; clear() empties the map but
		// leaves the map object in place.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Long-presses the view and clicks the context menu's item with that title. */
	static void chooseFromContextMenu(View view, CharSequence title) {
		// performLongClick returns true only if something handled the press, so this fails for a
		// view that has no context menu.
		assertTrue(view.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Titles must match the item's toString exactly, and the first match wins.
			if (title.equals(items.getItemAtPosition(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	/**
	 * Reads to end of stream and closes the stream itself, so the caller hands over ownership; an
	 * empty stream gives an empty array. If a read throws, the stream is left open.
	 */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The device's media store, as much of it as the app uses: one row per file path, found by
	 * path. Robolectric's own refuses the DATA column that apps targeting SDK 23 may write.
	 */
	static class MediaStoreProvider extends ContentProvider {
		/**
		 * A row's id is its index plus one. A duplicate path is added again with a new id, but
		 * queries return the id of its first entry.
		 */
		final List<String> paths = new ArrayList<>();

		/**
		 * Creates the provider and registers it for the media store authority, and returns the
		 * instance so a test can read paths.
		 */
		static MediaStoreProvider install() {
			return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores the uri, projection, selection and sort order, and takes args[0] as the
			// path, so null args throws. For example, after "/a" and "/b" are inserted, a query
			// for "/b" gives one row with _ID 2.
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
			if (paths.contains(args[0])) {
				rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
			}
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// For a new path, the size after the add equals indexOf+1, the id a later query will
			// return.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes nothing and reports 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes nothing and reports 0 rows.
			return 0;
		}
	}
}
