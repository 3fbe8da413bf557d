package com.quavofen.libsids;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;
	private Paint linePaint;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ArrayIds.flowLayoutStyleable);
		try {
			horizontalSpacing = a.getDimensionPixelSize(
					ArrayIds.horizontalSpacingAttr, 0);
			verticalSpacing = a.getDimensionPixelSize(
					ArrayIds.verticalSpacingAttr, 0);
		} finally {
			a.recycle();
		}
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(2f);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other params types keeps the casts in onMeasure, onLayout and drawChild valid.
		return p instanceof LayoutParams;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// The gap is drawn as a red bracket: two 8 px ticks joined by a line across the gap at
		// mid-height.
		if (lp.gap > 0) {
			// draw a gap
			float x = child.getRight();
			float y = child.getTop() + child.getHeight()/2f;
			float delta = 4;
			canvas.drawLine(x, y-delta, x, y+delta, linePaint);
			canvas.drawLine(x, y, x + lp.gap, y, linePaint);
			canvas.drawLine(x + lp.gap, y-delta, x + lp.gap, y+delta, linePaint);
		}
		// The marker is a small red L, 6 px down and 6 px right from the child's right edge.
		if (lp.hasMarker) {
			float x = child.getRight();
			float y = child.getTop() + child.getHeight()/2f;
			canvas.drawLine(x, y, x, y + 6, linePaint);
			canvas.drawLine(x, y + 6, x+6, y + 6, linePaint);
		}
		return more;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();					
			// onLayout only places children at the x/y stored by onMeasure, so a measure pass must
			// come first.
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
					lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the right padding is subtracted here. The left padding is covered by starting x at
		// getPaddingLeft.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		boolean growHeight = widthMode != MeasureSpec.UNSPECIFIED;
		int width = 0;
		int lineHeight = 0;
		int x = getPaddingLeft();
		int y = getPaddingTop();

		final int count = getChildCount();
		// horizontal gap to the next child element
		int hGap = 0;
		// whether the previous child ends its line with a marker
		boolean eol = false;
		LayoutParams lp;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			lp = (LayoutParams) child.getLayoutParams();

			// A new line starts when the previous child has a marker, or when this child would
			// pass the right edge. With UNSPECIFIED width, nothing ever wraps. hGap is still the
			// previous child's gap, which ends the line.
			if (growHeight && (eol || (x + child.getMeasuredWidth() > widthSize)) ) {
				y += lineHeight + verticalSpacing;
				width = Math.max(width, x - hGap);
				x = getPaddingLeft();
				lineHeight = 0;
			}
			
			// Get horizontal gap			
			hGap = horizontalSpacing;			
			// A gap of -1, the default, means horizontalSpacing is used. 0 or more overrides it
			// for the space after this child.
			if (lp.gap>=0) hGap = lp.gap;
			
			// Layout the child in this line
			lp.x = x;
			lp.y = y;
			x += child.getMeasuredWidth() + hGap;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());

			// A marker forces the next visible child onto a new line.
			eol = lp.hasMarker;
		}
		
		// add the last line, also when its only child started it
		y += lineHeight;
		width = Math.max(width, x - hGap); // delete the hGap for the last item
		
		width += getPaddingRight();
		int height = y + getPaddingBottom();
		
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * The horizontal gap (px) to the next element; -1 when not set.
		 */
		public int gap = -1;
		int x;
		int y;
		public boolean hasMarker;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs,
					ArrayIds.flowLayoutParamsStyleable);
			try {
				// -1 marks the gap as not set.
				this.gap = a.getDimensionPixelSize(
						ArrayIds.gapAttr, -1);				
				this.hasMarker = a.getBoolean(ArrayIds.lineEndAttr, false);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
