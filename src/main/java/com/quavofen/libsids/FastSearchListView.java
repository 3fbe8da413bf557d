/*
 * A ListView that draws a touchable index strip along its right edge and scrolls the list from
 * touches on it. Both drawing and touch mapping read the sort mode from shared preferences: the
 * two alphabetical modes draw the adapter's section titles and jump to a section, while the other
 * listed modes draw one triangle and scroll in proportion to the touch height. dispatchDraw paints
 * the strip after the rows, and each draw stores indexX and indexHeight, which the touch handlers
 * then read, so touch geometry always comes from the latest draw. A touch-down in the strip claims
 * the gesture; a section jump shows a bubble with the chosen title centred on the view, and
 * lifting a finger posts a delayed message that hides it after three seconds.
 */
package com.quavofen.libsids;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import com.quavofen.libsids.loader.AppListLoader;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;

public class FastSearchListView extends ListView 
{
    /**
     * Kept for reading preferences, display density and the theme accent during drawing and touch
     * handling.
     */
    private Context context;
	/**
	 * Titles taken from the adapter's SectionIndexer in setAdapter; null until such an adapter is
	 * set.
	 */
	private String[] sections;
	/**
	 * Pixel height of one letter row, set only by SectionPainter as the usable height divided by
	 * the section count; zero before the first letter draw.
	 */
	private int indexHeight;
	/**
	 * Left edge of the strip in view pixels, rewritten by whichever painter runs; touches at or
	 * right of it belong to the index.
	 */
	private float indexX;
	private String selectedSection;
	private boolean touching;
	private boolean overlayVisible = true;
	private OverlayController overlay;
	/**
	 * Created anew on each finger lift; a later section jump clears its pending hide message.
	 */
	private Handler hideHandler;
	
	/**
	 * The mode is stored as an enum ordinal under "keyModeSort" and defaults to AlphaA; it is read
	 * on every draw and touch, so a change shows on the next frame.
	 */
	private AppListLoader.SortOption getSortMode() {
		return AppListLoader.SortOption.fromOrdinal(SharedPrefs.getInt(context, "keyModeSort", 
				AppListLoader.SortOption.AlphaA.ordinal()));
	}
	
	public FastSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FastSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private int getIndexHeight() {
		return indexHeight;
	}
	
	/**
	 * Downward shift of the letters, used only in alphabetical modes: 1.2 rows in landscape, 0.8
	 * in portrait, so with indexHeight 40 it is 48 or 32; every other mode gets 0.
	 */
	private float getScrollBarMargin() {
		float ret = 0;
		switch (getSortMode())
		{
		case AlphaA:						
		case AlphaZ:
			if (AppUtils.isLandscape(context))
				ret = indexHeight * 1.2f;
			else
				ret = indexHeight * 0.8f;
			break;
		}
		return ret;
	}

	private String getSectionSelected() {
		return selectedSection;
	}
	/**
	 * Returns -1 rather than 0 when no sections are set, which getSectionAt uses to return null.
	 */
	private int getSectionSize() {
		if(this.sections == null) 
			return -1;
		else
			return this.sections.length;
	}
	
	private void scrollToTouch(float y) {
		switch (getSortMode())
		{
		case AlphaA:						
		case AlphaZ:
			scrollToSectionIndex(y);			
			break;
		default:
			scrollProportionally(y);
			break;
		}
	}
	
	private void scrollToSectionIndex(float yTouch) {		
		if(getIndexHeight() == 0) return;
		float delta = getScrollBarMargin();
		// Row i's letter is drawn with its baseline at i rows plus the margin, so the touch point is
		// shifted down by one row and up by the margin, then divided into rows: each row's band ends
		// at its letter's baseline. With indexHeight 40, top padding 0 and a portrait margin of 32,
		// a touch at y=100 gives 100+40-32=108, which is floor(2.7), so row 2.
		float y = (yTouch - getPaddingTop() + getIndexHeight()) - delta;
		int sectionIndex = (int) Math.floor(y / getIndexHeight());
		// Touches above the first row or below the last land on the end rows.
		if (sectionIndex < 0) sectionIndex = 0;
		if (sectionIndex >= getSectionSize()) sectionIndex = getSectionSize() -1;
		
		// AlphaZ draws titles in reverse, so the row is mirrored back to a section: with 26
		// sections, row 0 becomes section 25.
		if (getSortMode()==AppListLoader.SortOption.AlphaZ) {
			sectionIndex = getSectionSize() - sectionIndex -1;
		}
		
		// Needs the adapter to be a SectionIndexer; a negative position leaves the selection and
		// bubble unchanged.
		int position = ((SectionIndexer) this.getAdapter())
				.getPositionForSection(sectionIndex);
		if(position >= 0) {
			// Select the item just before the section start
			if (position>0) position--;			
			this.setSelection(position);
			setSectionSelected(getSectionAt(sectionIndex));
			AppUtils.logDebug(getSectionSelected() + " yTouch=" + yTouch + " y=" + y);
			// This shows the bubble again, dropping a hide still pending from an earlier lift.
			// TouchHandler hides it after a finger lifts.
			if (hideHandler != null) hideHandler.removeCallbacksAndMessages(null);
			overlayVisible = true;
		}
	}
	
	/**
	 * Maps the touch to a fraction of the height left after padding and margin: with height 1000,
	 * no padding, margin 0 and 50 items, y=500 gives p=0.5 and position 25, and y=1000 gives 50,
	 * clamped to 49.
	 */
	private void scrollProportionally(float y) {
		final float delta = getPaddingTop() + getPaddingBottom() + getScrollBarMargin();
		final float h = getHeight()-delta;
		final float p = (y-getPaddingTop() + getScrollBarMargin())/h;
		final int cnt = getAdapter().getCount();
		int pos = (int) (cnt*p);
		if (pos>=cnt)
			pos = cnt-1;
		
		// With an empty adapter cnt is 0, so pos becomes -1 above and is raised back to 0 here.
		if (pos<0) pos = 0;
		
		setSelection(pos);
		AppUtils.logDebug("pos=" + pos + "cnt=" + cnt + " rate=" + p) ;
	}
	
	/**
	 * Fills the strip between top and bottom padding with the theme accent at alpha 100 of 255;
	 * nothing is drawn in edit mode.
	 */
	private void drawIndexBackground(Canvas canvas, float x, float size) {
		if (!this.isInEditMode()) {
			int color = ThemeUtils.getThemeAccent(context);
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setAlpha(100);
			canvas.drawRect(x, getPaddingTop(), x + size, this.getHeight() - getPaddingBottom(), paint);
		}
	}
	private void setIndexHeight(int indexHeight) {
		this.indexHeight = indexHeight;
	}
	private void setSectionSelected(String section) {
		this.selectedSection = section;
	}
	/**
	 * Returns null when no sections are set; otherwise the index is not range-checked here.
	 */
	private String getSectionAt(int position) {
		if(this.getSectionSize() < 0) 
			return null;
		else 
			return sections[position];
	}
	private static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * The overlay is only built outside edit mode, so it stays null in a layout preview.
	 */
	private void init(Context context) {
		this.context = context;
		// overlay
		if (!this.isInEditMode()) {	
			this.overlay = new OverlayController();
		}
	}
	
	private void setTouch(boolean touching) {
		this.touching = touching;
	}
	private boolean isTouching() {
		return this.touching;
	}
	
	/**
	 * AlphaA draws titles top-down, AlphaZ bottom-up, the listed size, risk, duration and active
	 * modes draw a triangle, and any other mode falls back to ascending titles.
	 */
	private void drawIndexByMode(Canvas canvas) {
		switch (getSortMode())
		{
		case AlphaA:
			drawSectionLetters(canvas, true);
			break;
		case AlphaZ:
			drawSectionLetters(canvas, false);
			break;
		
		case SizeSmall:
		case RiskLow:
		case DurationShort:
			drawArrows(canvas);
			break;
		
		case SizeBig:
		case RiskHigh:
		case DurationLong:
		case ActiveProc:
		case ActiveService:
			drawArrows(canvas);
			break;
		default:
			drawSectionLetters(canvas, true);
		}
	}
	private void drawSectionLetters(Canvas canvas, boolean ascending) {
		SectionPainter painter = new SectionPainter();		
		painter.drawSections(canvas, ascending, this);
	}
	
	/**
	 * The "small", "low" and "short" modes get an up-pointing triangle; the "big", "high", "long"
	 * and active modes get a down-pointing one.
	 */
	private void drawArrows(Canvas canvas) {
		switch (getSortMode())
		{
		case SizeSmall:
		case RiskLow:
		case DurationShort:			
			(new ArrowPainter()).drawTriangle(canvas, this, true);
			break;
		
		case SizeBig:
		case RiskHigh:
		case DurationLong:
		case ActiveProc:
		case ActiveService:
			(new ArrowPainter()).drawTriangle(canvas, this, false);
			break;
		}
	}
	
	/**
	 * Base class for all shape drawer.
	 */
	class ShapePainter {
		/**
		 * Points are relative to the shape's origin; their largest x and y become the PathShape's
		 * size and the drawable bounds at location use that same size, so the path is drawn
		 * unscaled, shifted by location.
		 */
		void drawPolygon(Canvas canvas, Point location, Point[] points, 
				int fillColor, int fillAlpha) {
			
			Path path = new Path();
			float maxx = 0, maxy = 0;
			for (int i = 0; i<points.length; i++){
				int x = points[i].x, y = points[i].y;
				if (i==0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			
				if (maxx<x) maxx = x;
				if (maxy<y) maxy = y;
			}
			
			path.close();
			
			ShapeDrawable shapeDrawable = new ShapeDrawable(new PathShape(path, maxx, maxy));
			shapeDrawable.getPaint().setColor(fillColor);
			shapeDrawable.getPaint().setAlpha(fillAlpha);
			
			int dx = location.x;
			int dy = location.y;
			
			// the bounds for the shape to be drawn inside
		    shapeDrawable.setBounds(dx, dy, (int)maxx + dx, (int)maxy + dy);
		    // draw the shape
		    shapeDrawable.draw(canvas);
		}
	}
	
	/**
	 * Draws rounded bubble.
	 * 
	 */
	class BubblePainter extends ShapePainter {
		
		/** Canvas*/
		private Canvas canvas;
		/** Bounding rect.*/
		float letterScale = 1.5f, textScale = 2, 
				letterWidth, 
				boxLeft, boxTop, boxRight, boxBottom, 
				centerX, textBaseline;
		/** Padding between bounding rect and letter.*/
		int padding = 5; 
		/** Text size. */
		private int textSize = 35;
		/** Rounded corner.*/
		int roundedCorner = 5;
		/** Shadow offset.*/
		int shadowOffset = 2;
		/** letter color.*/
		int textColor = Color.WHITE, measureColor = Color.LTGRAY;
		/** Shadow color. */
		int shadowColor = Color.BLACK, arrowColor = Color.GRAY;
		/** Alpha */
		private int alpha = 120;
	    
		BubblePainter() {}
		
		/**
		 * Uses the paint passed in by draw, the light gray measuring paint at alpha 120.
		 */
		private void drawBubble(Paint paint) {
			// Draw bubble
			RectF bubbleRect = new RectF(boxLeft, boxTop, boxRight, boxBottom);
			canvas.drawRoundRect(bubbleRect, roundedCorner, roundedCorner, paint);
		}
		
		/**
		 * Same rounded box shifted 2 px right and down, drawn before the bubble so the bubble
		 * covers all but its lower-right edge.
		 */
		private void drawBubbleShadow() {
			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setTextSize(textSize);
			shadowPaint.setColor(shadowColor);
			shadowPaint.setAlpha(alpha);
			
			RectF shadowRect = new RectF(boxLeft + shadowOffset, boxTop + shadowOffset, 
					boxRight + shadowOffset, boxBottom + shadowOffset);
			canvas.drawRoundRect(shadowRect, roundedCorner, roundedCorner, shadowPaint);
		}
		
		/**
		 * A downward triangle hanging from the bubble's bottom edge at its centre: with
		 * letterWidth 60, arrowSize is 30 and the tip sits 15 px below boxBottom.
		 */
		private void drawPointer() {
			// Arrow
			int arrowSize = (int) letterWidth/2;
			int dx = arrowSize / 2;
			Point loc = new Point((int)centerX - dx, (int)boxBottom);
			Point[] points = new Point[] {
					new Point(0, 0), 
					new Point(arrowSize, 0), 
					new Point(dx, dx)
					};
			drawPolygon(canvas, loc, points, arrowColor, alpha);
		}
		
		@SuppressLint("DefaultLocale")
		private void drawLetter() {
			// Relies on selectedSection being non-null, which OverlayController.shouldDraw checks
			// before drawing.
			String letter = getSectionSelected().toUpperCase();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			paint.setAlpha(alpha);
			float w = paint.measureText(letter, 0, letter.length());			
			// Draw letter
			float xx = centerX - w/2f;
			canvas.drawText(letter, xx, textBaseline, paint);
		}
		
		/**
		 * Recomputes geometry on every call: text size 56 raw pixels, box width from a "W" times
		 * 1.5 so every letter gets the same bubble width, and layers drawn shadow, pointer,
		 * bubble, letter so each covers the one before.
		 */
		void draw(Canvas canvas) {
			this.canvas = canvas;
			
			// text
			textSize = (int) (28f * textScale);
			Paint paintForMeasure = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForMeasure.setTextSize(textSize);
			paintForMeasure.setColor(measureColor);
			paintForMeasure.setAlpha(alpha);
			Paint.FontMetrics fm = paintForMeasure.getFontMetrics();			
			// letter size			
			String letter = "W";
			letterWidth = paintForMeasure.measureText(letter, 0, letter.length()) * letterScale;			
			// left edge of the letter area
			float bubbleLeft = FastSearchListView.this.getWidth()/2 - letterWidth/2;
			// Centres the glyph vertically on the view, since ascent is negative: with height 800,
			// ascent -52 and descent 14, the baseline is 400+19=419, boxTop 362 and boxBottom 438.
			textBaseline = FastSearchListView.this.getHeight()/2 - (fm.ascent + fm.descent)/2;
			boxLeft = bubbleLeft - padding;
			boxRight = bubbleLeft + letterWidth + padding;
			boxTop = textBaseline + fm.ascent - padding;
			boxBottom = textBaseline + fm.descent + padding;			
			// Center X
			centerX = (boxLeft + boxRight)/2;
		    // Draw bubble shadow
			drawBubbleShadow();
			// Draw arrow
			drawPointer();
			// Draw bubble
			drawBubble(paintForMeasure);
			// Draw letter
			drawLetter();	    
		}
	}
		
	/**
	 * Draws a triangle for arrow.
	 */
	class ArrowPainter extends ShapePainter {
		
		ArrowPainter() {}
		
		/**
		 * Draws a triangle spanning the full padded height in a 28 dp strip at the right edge,
		 * inset 4 px from its left, at alpha 150 while touching and 90 otherwise; with density 2
		 * the strip is 56 px and the triangle 52 px wide.
		 */
		void drawTriangle(Canvas canvas, View view, boolean isUp) {			
			int alpha;
			
			if (!isTouching()) {
				alpha = 90;
			} else {
				alpha = 150;				
			}
			
			float indexSize = FastSearchListView.getDensity(context) * 28f;
			float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
			indexX = view.getWidth() - view.getPaddingRight() - indexSize;
			int offset = 4; 
			int arrowSize =  (int) indexSize - offset;
			int arrowHeight = (int) viewHeight;			
			
			Point pt = new Point((int)indexX+offset, view.getPaddingTop());

			if (isUp)
			{
				// up arrow
				drawPolygon(canvas, pt, 
						new Point[] {
						// P1
						new Point(arrowSize/2, 0),
						// P2
						new Point(0, arrowHeight),
						// P3
						new Point(arrowSize, arrowHeight)
						}, 
						Color.GRAY, alpha);
			} else {
				// down arrow
				drawPolygon(canvas, pt, 
					new Point[] {
					// P1
					new Point(0, 0),
					// P2
					new Point(arrowSize, 0),
					// P3
					new Point(arrowSize/2, arrowHeight)
					}, 
					Color.GRAY, alpha);
			}
		}
	}
	
	/**
	 * Draws A-Z sections.
	 */
	class SectionPainter {
	
		/**
		 * Titles are gray, opaque while the strip is touched and at alpha 120 otherwise.
		 */
		private Paint createPaint() {
			int textSize = getIndexTextSize();
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			if(isTouching()) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(120);
			}
			return paint;
		}
	
		private float getIndexSize() {
			float density = FastSearchListView.getDensity(context);			
			return 28 * density;
		}
		/**
		 * Half the 28 dp strip width, capped at the row height so many sections on a short view
		 * don't overlap: density 3 gives 42, and 30 px rows cut it to 30.
		 */
		private int getIndexTextSize() {
			float size = getIndexSize();
			return (int) Math.min(size/2, indexHeight);
		}
		
		@SuppressLint("DefaultLocale")
		public void drawSections(Canvas canvas, boolean ascending, View view) {
			float indexSize = this.getIndexSize();			
			indexX = view.getWidth() - view.getPaddingRight() - indexSize;
			drawIndexBackground(canvas, indexX, indexSize);
			int sectionSize = getSectionSize();
			if(sectionSize <= 0) 
				return;
			float viewHeight = view.getHeight() - view.getPaddingTop() - getPaddingBottom();
			// Integer division leaves any remainder below the last row: 1000 px over 26 sections
			// gives 38 px rows.
			int sectionHeight = (int) viewHeight / sectionSize;
			setIndexHeight(sectionHeight);
			float delta = getScrollBarMargin();
			Paint paint = createPaint();
			for(int i = 0; i < sectionSize; i++) {
				int pos = ascending?i:sectionSize-i-1;
				String section = getSectionAt(pos).toUpperCase();
				float width = paint.measureText(section, 0, section.length());
				// Centres each title within the strip width; its baseline is the row top plus the
				// margin.
				float xx = indexX + indexSize/2 - width/2;
				canvas.drawText(section, xx, 
						getPaddingTop() + i * sectionHeight + delta, paint);
			}
			overlay.draw(canvas);
		}
	}
	
	/**
	 * Handles UI drawing overlay.
	 */
	class OverlayController {
		private BubblePainter painter;
		
		OverlayController() {
			painter = new BubblePainter();
		}
		
		/**
		 * Draws only while the visibility flag is set and a non-empty title is selected.
		 */
		private boolean shouldDraw() {			
			if(!overlayVisible) {
				return false;
			}
			if(getSectionSelected() == null) {
				return false;
			}
			
			return !getSectionSelected().equals("");
		}
		
		/**
		 * Draw on canvas.
		 */
		void draw(Canvas canvas) {
			// Check should draw or not
			if(!this.shouldDraw()) {
				return;
			}
			painter.draw(canvas);
		}
	}
		
	/**
	 * Hides the overlay after a delayed touch-up message.
	 */
	@SuppressLint("HandlerLeak")
	private class TouchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The message code is an enum ordinal; only TouchActionUp is acted on, clearing the
			// flag and invalidating so the next draw drops the bubble.
			BaseActivity.MessageType msgType = BaseActivity.MessageType.fromOrdinal(msg.what);
			switch (msgType)
			{
			case TouchActionUp:
				overlayVisible = false;
				invalidate();
				break;
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawIndexByMode(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    boolean handled = false;

	    float x = event.getX();
	    if (event.getAction() == MotionEvent.ACTION_DOWN && x >= indexX) {
	    	setTouch(true);
	        scrollToTouch(event.getY());	        
	        handled = true;
	    }

	    if (handled) {
	        return true;
	    } else {
	        return super.onInterceptTouchEvent(event);
	    }
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouchEvent(MotionEvent event) {
	    boolean handled = false;
	    float x = event.getX();
	    switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: 		
			    break;
			case MotionEvent.ACTION_UP:
				AppUtils.logDebug("ActionUp");
				setTouch(false);			    
				hideHandler = new TouchHandler();
				// The bubble hides 3000 ms after the lift unless a new section jump cancels the
				// message first.
				hideHandler.sendEmptyMessageDelayed(BaseActivity.MessageType.TouchActionUp.ordinal(), 3000);
			    break;
			case MotionEvent.ACTION_MOVE:
		    	if (x >= indexX) {
		    		scrollToTouch(event.getY());
		    		handled = true;
		    	}
		    	break;
			default:
				setTouch(false);			    
				break;
	    }	
	    
	    if (handled) {
	        return true;
	    } else {
	        return super.onTouchEvent(event);
	    }	    
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
	    super.setAdapter(adapter);
	    if(adapter instanceof SectionIndexer) {
			setSections((String[]) ((SectionIndexer)adapter).getSections());
	    }
	}
	
	private void setSections(String[] sections) {
	    this.sections = sections;
	}
	
}
