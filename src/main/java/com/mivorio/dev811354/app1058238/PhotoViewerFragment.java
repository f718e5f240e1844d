/*
 * Builds one viewer page from its arguments bundle: the title and caption text, their visibility,
 * and the photo. The photo comes from ImageCache, or on a miss from an ImageLoadTask that fills
 * the view later. The bundle doubles as the page's state: setCaptionsVisible writes into it, and
 * onCreateView reads it back whenever the page is rebuilt. The photo view is registered for the
 * host activity's context menu.
 */
package com.mivorio.dev811354.app1058238;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption. Long-press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_FILE_NAME = "fileName";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Null until onCreateView has run; setCaptionsVisible checks titleView to decide whether there
	 * is a view to update.
	 */
	private TextView titleView;
	private TextView captionView;

	/**
	 * The arguments carry what survives recreation; the cache is the app's one instance, found
	 * again when the page's view is made.
	 */
	public static PhotoViewerFragment newInstance(String fileName, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
		Bundle args = new Bundle();
		args.putString(ARG_FILE_NAME, fileName);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View page = inflater.inflate(R.layout.photo_page, container, false);
		titleView = page.findViewById(R.id.photo_title);
		captionView = page.findViewById(R.id.photo_caption);
		titleView.setText(args.getString(ARG_TITLE));
		captionView.setText(args.getString(ARG_CAPTION));
		// animate is false because the page is being built, not toggled.
		setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

		ImageView photo = page.findViewById(R.id.photo);
		String fileName = args.getString(ARG_FILE_NAME);
		// The tag is set before asking the cache, so an ImageLoadTask that finishes later can tell
		// that the view still wants this file.
		photo.setTag(fileName);
		BitmapDrawable cachedImage = ImageCache.getInstance(getActivity()).getDrawable(fileName, new ImageLoadTask(photo, fileName));
		if (cachedImage != null) {
			photo.setImageDrawable(cachedImage);
			// On a hit the view is filled at once, and clearing the tag stops any pending load,
			// from this binding or an earlier one, from setting it.
			photo.setTag(null);
		}
		getActivity().registerForContextMenu(photo);
		return page;
	}

	/**
	 * Shows or hides the title and caption, fading them when animate is set. Before the page has
	 * a view, the state is kept for it.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Writes into the arguments bundle, which exists for pages made through newInstance.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (titleView != null) {
			show(titleView, visible, animate);
			show(captionView, visible, animate);
		}
	}

	private static void show(View view, boolean visible, boolean animate) {
		// GONE rather than INVISIBLE, so hidden text takes no space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate) {
			// Runs alpha 0 to 1 when showing and 1 to 0 when hiding, for 300 ms, after the
			// visibility has already been set.
			AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
			fade.setDuration(300);
			view.startAnimation(fade);
		}
	}
}
