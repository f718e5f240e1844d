/*
 * Tests how AspectRatioImageView measures itself and how ColumnGridLayoutManager picks a span
 * count. The image view is built from attribute sets, shows a 200x100 drawable and is measured at
 * an exact width with a height cap, and the expected sizes are compared as "WxH" strings. The span
 * count is read after a RecyclerView of a given width is added to the activity and laid out, under
 * tablet and phone qualifiers.
 */
package com.mivorio.dev811354.app1058238;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The widgets' rules, AspectRatioImageView's measuring and ColumnGridLayoutManager's span
 * count on tablets.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh activity to use as
	 * context and content view.
	 */
	private final Activity activity = Robolectric.setupActivity(MainActivity.class);

	/** A view with the given attrs showing a 200x100 drawable, measured in the given box. */
	private AspectRatioImageView measure(String flags, String widthRatio, int width, int height, ViewGroup parent) {
		// parentId names @id/recycler, the ancestor whose width the widthRatio fraction is taken
		// from; the second test gives a FrameLayout that id.
		AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.aspectRatio, flags)
				.addAttribute(R.attr.widthRatio, widthRatio)
				.addAttribute(R.attr.parentId, "@id/recycler")
				.build());
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(200);
		drawable.setIntrinsicHeight(100);
		view.setImageDrawable(drawable);
		if (parent != null) {
			parent.addView(view);
		}
		// The width is exact and the height only a cap, so the ratio decides the height up to that
		// cap.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return view;
	}

	private static String size(AspectRatioImageView view) {
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	@Test
	public void aspectRatioImageViewFollowsItsDrawable() {
		// Width flag, 300 wide: height = 300 * 100/200 = 150. Height flag, capped at 100: width =
		// 100 * 200/100 = 200, below the 300 offered. The drawable is scaled up as well: 600 wide
		// gives 600x300.
		assertEquals("300x150", size(measure("width", "1", 300, 1000, null)));
		assertEquals("200x100", size(measure("height", "1", 300, 100, null)));
		assertEquals("300x150", size(measure("width|height", "1", 300, 300, null)));
		assertEquals("600x300", size(measure("width|height", "1", 600, 1000, null)));
	}

	@Test
	public void aspectRatioImageViewIsCappedByAFractionOfItsAncestor() {
		FrameLayout ancestor = new FrameLayout(activity);
		ancestor.setId(R.id.recycler);
		ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		FrameLayout parent = new FrameLayout(activity);
		ancestor.addView(parent);
		// Half the ancestor's 400 wide: the drawable fits 200 wide, not the 400 offered.
		assertEquals("200x100", size(measure("width|height", "0.5", 400, 400, parent)));
		// With a ratio of 1, the full 400 of the ancestor is allowed, giving 400x200.
		assertEquals("400x200", size(measure("width|height", "1", 400, 400, parent)));
	}

	private RecyclerView recycler;
	private ColumnGridLayoutManager manager;

	private int spanCountIn(int recyclerWidth) {
		// Each call builds a new recycler and a new manager that start from three columns. Both
		// are kept in fields so the test can show the same recycler again.
		recycler = new RecyclerView(activity);
		activity.addContentView(recycler, new ViewGroup.LayoutParams(recyclerWidth, 100));
		manager = new ColumnGridLayoutManager(activity, 3);
		recycler.setLayoutManager(manager);
		// Runs the layout during which the span count is worked out.
		shadowOf(Looper.getMainLooper()).idle();
		return manager.getSpanCount();
	}

	@Test
	@Config(qualifiers = "sw600dp-w1200dp-h800dp-mdpi")
	public void onATabletColumnsNearAThirdOfTheScreenWidth() {
		// 1600 / 400: four columns of the 400 that three make on the 1200 wide screen.
		assertEquals(4, spanCountIn(1600));
		// Shown again, the columns are worked out from the starting three once more.
		ViewGroup content = (ViewGroup) recycler.getParent();
		content.removeView(recycler);
		content.addView(recycler);
		assertEquals(4, manager.getSpanCount());
		// A recycler as wide as the 1200 screen keeps the starting three.
		assertEquals(3, spanCountIn(1200));
	}

	@Test
	@Config(qualifiers = "sw360dp-w360dp-h640dp-mdpi")
	public void onAPhoneTheSpanCountStays() {
		// On a phone's 360dp screen, even a 1600-wide recycler keeps the three columns it starts
		// with.
		assertEquals(3, spanCountIn(1600));
	}
}
