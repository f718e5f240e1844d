/*
 * Connects ImageCache and Glide. start() records the cache and asks Glide for the asset as a
 * bitmap, with this object as the target. onResourceReady stores the result and sets it on the
 * view. The view's tag is the handshake: the caller sets it to the file name before asking the
 * cache.
 */
package com.mivorio.dev811354.app1058238;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes one asset with Glide, off the main thread, into the cache. The result is set on the
 * view only while the view's tag still names that file, since a recycled view may wait for
 * another one by then.
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {
	private final ImageView imageView;
	private final String fileName;
	/**
	 * Assigned in start(), so onResourceReady depends on start having run first.
	 */
	private ImageCache cache;

	public ImageLoadTask(ImageView imageView, String fileName) {
		this.imageView = imageView;
		this.fileName = fileName;
	}

	void start(ImageCache cache) {
		this.cache = cache;
		// Uses the application context, so the request follows the application's lifecycle and not
		// the view's activity.
		Glide.with(imageView.getContext().getApplicationContext())
				.load(Uri.parse("file:///android_asset/" + fileName))
				.asBitmap()
				.into(this);
	}

	@Override
	public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
		// Wrapping with the view's resources gives the drawable that display's density.
		BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		cache.put(fileName, drawable);
		if (fileName.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			// Clearing the tag marks the view as filled, so a later result for the same file does
			// not set it again.
			imageView.setTag(null);
		}
	}
}
