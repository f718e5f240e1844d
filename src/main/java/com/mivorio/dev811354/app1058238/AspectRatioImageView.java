/*
 * Sizes an ImageView from its drawable's intrinsic proportions, using options read once from
 * styled attributes in the constructor. Before any ratio math, onMeasure can shrink the available
 * content box to a fraction of a chosen ancestor's size. It then passes EXACTLY specs to ImageView
 * for the derived dimension or dimensions. With no drawable, no ratio flag, or no intrinsic size,
 * it falls back to ImageView's normal measuring.
 */
package com.mivorio.dev811354.app1058238;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	/**
	 * Fractions of the ancestor's width and height that bound the content box; both default to 1,
	 * and when both are exactly 1 the ancestor search is skipped.
	 */
	private final double widthRatio;
	private final double heightRatio;
	/**
	 * Resource id of the ancestor to search for; -1 when the attribute is absent, which turns the
	 * cap off.
	 */
	private final int parentId;
	private static final int ASPECT_WIDTH = 0x01;
	private static final int ASPECT_HEIGHT = 0x02;
	private final boolean useWidthRatio;
	private final boolean useHeightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// aspectRatio is a bit set: 0x01 keeps width and derives height, 0x02 keeps height and
		// derives width, and both together fit the drawable inside the available box.
		useWidthRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectRatio, 0) & ASPECT_WIDTH) == ASPECT_WIDTH;
		useHeightRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectRatio, 0) & ASPECT_HEIGHT) == ASPECT_HEIGHT;
		parentId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		// Working content box: the spec sizes minus padding, later capped by the ancestor and
		// rescaled by the drawable.
		double heightNoPadding = heightSize - verticalPadding;
		double widthNoPadding = widthSize - horizontalPadding;
		if (parentId != -1) {
			if (widthRatio != 1 || heightRatio != 1) {
				ViewParent parent = getParent();
				// Climbs the parent chain until a view's id matches, stopping when a parent is not
				// a View.
				while (parent != null && parent instanceof View) {
					View parentView = (View)parent;
					if (parentView.getId() == parentId) {
						ViewGroup.LayoutParams params = parentView.getLayoutParams();
						if (params != null) {
							// A positive layout-param size is used as given; MATCH_PARENT and
							// WRAP_CONTENT are negative, so the measured size is used instead. For
							// example, params.width 400, widthRatio 0.5 and padding 20 give
							// rectWidth 180.
							double pViewWidth = params.width > 0 ? params.width :
									parentView.getMeasuredWidth();
							double rectWidth = pViewWidth * widthRatio - horizontalPadding;
							double rectHeight;
							if (params.height > 0) {
								rectHeight = params.height * heightRatio - verticalPadding;
							} else {
								rectHeight = parentView.getMeasuredHeight() * heightRatio -
										verticalPadding;
							}
							// The cap only shrinks the box and ignores non-positive limits; with
							// rectWidth 180 and widthNoPadding 300, the width becomes 180.
							if (rectWidth > 0 && widthNoPadding > rectWidth)
								widthNoPadding = rectWidth;
							if (rectHeight > 0 && heightNoPadding > rectHeight)
								heightNoPadding = rectHeight;
						}
						break;
					} else {
						parent = parentView.getParent();
					}
				}
			}
		}
		Drawable d = getDrawable();

		if (d != null) {
			if (useWidthRatio && useHeightRatio) { // check intrinsic dimensions
				double iW = d.getIntrinsicWidth();
				double iH = d.getIntrinsicHeight();
				if (iW > 0 && iH > 0) {
					// Takes the smaller scale so the drawable fits both ways: a 300x200 box and a
					// 100x50 drawable give scales 3 and 4, so 3 is used and the result is 300x150;
					// adding 0.5 before the int cast rounds to the nearest pixel.
					double newRatio = Math.min(Math.abs(widthNoPadding / iW),
							Math.abs(heightNoPadding / iH));
					widthNoPadding = iW * newRatio;
					heightNoPadding = iH * newRatio;
					super.onMeasure(MeasureSpec.makeMeasureSpec((int)(widthNoPadding + 0.5D) +
							horizontalPadding, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int)(heightNoPadding + 0.5D) +
									verticalPadding, MeasureSpec.EXACTLY));
				} else {
					// Drawables without an intrinsic size report -1, so no ratio can be derived.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (useWidthRatio) { // calculate height from width and drawable dimensions
				double iW = d.getIntrinsicWidth();
				if (iW > 0) {
					// Width stays as the parent gave it; a 300 box and a 200x100 drawable give a
					// height of 150, and the padding is added back.
					double scaledHeight = widthNoPadding * d.getIntrinsicHeight() / iW;
					super.onMeasure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec((int)(0.5D + scaledHeight) +
									verticalPadding, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (useHeightRatio) { // calculate width from height and drawable dimensions
				double iH = d.getIntrinsicHeight();
				if (iH > 0) {
					// Mirror of the width case: a 150 height and a 200x100 drawable give a width
					// of 300.
					double scaledWidth = heightNoPadding * d.getIntrinsicWidth() / iH;
					super.onMeasure(MeasureSpec.makeMeasureSpec((int)(0.5D + scaledWidth) +
							horizontalPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

}
