/*
 * Draws a row of filled circles, one per item: the one at the current position is white and the
 * rest are grey. setSize and SetRadiusSize request a new layout because the measured size depends
 * on the count, the radius and the spacing.
 */
package com.ixvitor.maplelive.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots under a gallery: one dot per item, the one at the current position lit.
 */
public class GalleryNavigator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSize = 0;
	private int mPosition = 0;
	private int mRadius = 5;
	private int mSpacing = 5;

	public GalleryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		mSize = size;
		requestLayout();
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * radius of a dot and the gap between two dots, in pixels.
	 */
	public void SetRadiusSize(int radius, int spacing) {
		mRadius = radius;
		mSpacing = spacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is every diameter plus the gaps between neighbours: 3 dots of radius 5 with
		// spacing 5 give 3·10 + 2·5 = 40. The max keeps zero items at width 0 instead of −5.
		int width = mSize * mRadius * 2 + Math.max(mSize - 1, 0) * mSpacing;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mRadius * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mSize; i++) {
			mPaint.setColor(i == mPosition ? 0xFFFFFFFF : 0xFF808080);
			// Centres step by one diameter plus one gap from the first centre at mRadius. Dot 2,
			// with radius 5 and spacing 5, sits at 5 + 2·15 = 35.
			canvas.drawCircle(mRadius + i * (mRadius * 2 + mSpacing), mRadius, mRadius, mPaint);
		}
	}
}
