/*
 * Serves files bundled in the app's assets through a content URI whose path, without its leading
 * slash, names the asset. Writes do nothing, and getType always reports JPEG. Both open methods
 * hand back an asset descriptor and turn IO errors into FileNotFoundException. query returns one
 * row with a display name, MIME type and data value, plus a size column only when a length could
 * be read.
 */
package com.mivorio.dev811354.app1058238;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that serves files from the application's assets.
 */
public class FileAssetProvider extends ContentProvider {
	private static final String CONTENT_TYPE = "image/jpeg";
	private AssetManager assetManager;

	/**
	 * Builds the error text from a string resource through the application instance.
	 */
	private static String createFileNotFoundMessage(Uri uri) {
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	public int delete(Uri uri, String where, String whereArgs[]) {
		return 0;
	}

	public String getType(Uri uri) {
		return CONTENT_TYPE;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public boolean onCreate() {
		Context context = getContext();
		// Set here; every open and query method depends on it.
		assetManager = context.getAssets();
		return true;
	}

	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath();
		final String file = path.substring(1);
		if (file == null) {
			throw new FileNotFoundException(createFileNotFoundMessage(uri));
		}
		try {
			// openFd gives a descriptor only for uncompressed assets; a compressed one raises
			// IOException and ends up as FileNotFoundException.
			return assetManager.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(createFileNotFoundMessage(uri));
		}
	}

	/**
	 * Returns null; reads are served through openAssetFile instead.
	 */
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mode, Bundle opts) throws FileNotFoundException {
		String path = uri.getPath();
		final String file = path.substring(1);
		if (file == null) {
			throw new FileNotFoundException(createFileNotFoundMessage(uri));
		}try {
			return assetManager.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException(createFileNotFoundMessage(uri));
		}
	}

	public Cursor query(Uri uri, String projection[], String whereClause, String whereArgs[], String sortOrder) {
		long fileLength = 0L;
		String file = uri.getPath().substring(1);
		try {
			if (file != null) {
				AssetFileDescriptor assetFd = assetManager.openFd(file);
				if (assetFd != null) {
					fileLength = assetFd.getLength();
					try {
						// A close failure is ignored because the length has already been read.
						assetFd.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
			// A failed open counts as length 0, the same as an empty asset.
			fileLength = 0L;
		}

		String[] columns = null;
		// With length 0 the SIZE column is left out instead of reported as 0; each row's values
		// follow the column order.
		if (fileLength == 0L) columns = new String[] {
				OpenableColumns.DISPLAY_NAME,
				MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA
		};
		else columns = new String[]{
				OpenableColumns.DISPLAY_NAME,
				OpenableColumns.SIZE,
				MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA
		};
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(fileLength == 0L ? new Object[]{
				uri.getLastPathSegment(),
				CONTENT_TYPE,
				uri.getLastPathSegment()
		} : new Object[]{
				uri.getLastPathSegment(),
				Long.valueOf(fileLength),
				CONTENT_TYPE,
				uri.getLastPathSegment()
		});
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String where, String whereArgs[]) {
		return 0;
	}

}
