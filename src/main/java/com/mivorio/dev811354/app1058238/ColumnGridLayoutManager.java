/*
 * Picks a grid's column count from the RecyclerView's width once the manager is attached.
 * onAttachedToWindow keeps a weak reference and recalculates the count. If the view has no width
 * yet, a one-shot global layout listener repeats the calculation after layout. On tablets it
 * searches for the count whose column width is nearest the screen width divided by the default
 * count; elsewhere the default is kept.
 */
package com.mivorio.dev811354.app1058238;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Held weakly and cleared on detach, so calculateSpanCount returns the default while no view
	 * is attached.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
	protected int spanCount;
	private final int defaultSpanCount;

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		this.defaultSpanCount = spanCount;
	}

	protected final int calculateSpanCount(int defaultSpanCount)
	{
		int bestSpanCount = defaultSpanCount;
		RecyclerView recycler = recyclerViewRef.get();
		if (recycler == null)
			return bestSpanCount;
		if (recycler.getWidth() == 0) {
			recycler.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recycler));
			return bestSpanCount;
		}
		Context context = recycler.getContext();
		boolean isTablet = ScreenUtils.isTablet(context);
		int width = recycler.getWidth();
		if (isTablet) {
			// Example: screen 1200 and default 3 give an optimal width of 400. On a 1000-wide
			// list, 3 columns give a diff of 67 and 4 give 150, which is larger than the previous
			// diff, so the loop stops and keeps 3.
			int optimalWidth = ScreenUtils.getScreenWidth(context) / defaultSpanCount;
			int bestDiff = Integer.MAX_VALUE;
			int previousDiff = Integer.MAX_VALUE;
			// try up to nine extra columns, stopping once the difference starts growing
			for (int i= 0; i < 9; i++) {
				int spanCount = defaultSpanCount + i;
				int diff = Math.abs((width / spanCount) - optimalWidth);
				if (diff < bestDiff) {
					bestDiff = diff;
					bestSpanCount = spanCount;
				} else if (diff > previousDiff) {
					break;
				}
				previousDiff = diff;
			}
		}
		return bestSpanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		this.recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
		this.setSpanCount(calculateSpanCount(defaultSpanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// Keeps the last value passed here. Recalculations start from the constructor's count.
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;
		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}
		@Override
		public void onGlobalLayout() {
			// Removes itself before recalculating so it runs once; before Jelly Bean only the
			// older method name exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// The count is applied to whatever manager the view holds at that time, which must be
			// a GridLayoutManager for the cast to succeed.
			GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
			manager.setSpanCount(calculateSpanCount(defaultSpanCount));
		}
	}
}
