/*
 * Draws a fixed 200 by 200 color wheel: a ring painted with a sweep gradient around a filled
 * center circle that shows the current color. Touches on the ring set the center color from the
 * touch angle. A press that starts and ends inside the center circle reports that color to the
 * ColorChangeListener. onDraw and onTouchEvent share the pressed and highlighted flags and the
 * center paint's color, and both work from the same center point at 100,100.
 */
package com.quavofen.mylib.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Basic color picker using a sweep gradient to choose color and a
 * color swatch showing the currently selected color.
 *
 * Usage:
 * <pre><code>
 * // assume picker is a ColorPickerView
 * ColorPickerView picker = ...;
 * View swatch = ...;
 * picker.setColorChangedListener(new ColorPickerView.ColorChangeListener() {
 *     public void onColorChanged(int color) {
 *         swatch.setBackgroundColor(color);
 *     }
 *
 *     public void onTouch(MotionEvent ev) {
 *     }
 * });
 * </code></pre>
 *
 */
public class ColorPickerView extends View {
    /**
     * The first and last entries are equal, so both the gradient and the interpolation join
     * without a seam at angle 0.
     */
    private final int sweepColors[] = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };
    /**
     * Laid out around the canvas origin, which onDraw moves to the view center before drawing.
     */
    private RectF ringBounds;
    private Paint ringPaint;
    private Paint centerPaint;
    /**
     * Set while a touch that began in the center circle is still inside it; this picks the halo's
     * alpha.
     */
    private boolean highlighted;
    /**
     * True only for a touch that began inside the center circle.
     */
    private boolean pressed;
    private ColorChangeListener colorListener;

    public static interface ColorChangeListener {
        public void onColorChanged(int color);

        public void onTouch(MotionEvent ev);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(Color.RED);
    }

    /**
     * Rounds to the nearest integer, so each channel stays within 0..255 when a and b do.
     */
    private int lerp(int a, int b, float point) {
        return a + Math.round(point * (b - a));
    }

    private int interpolateColor(int[] colors, float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Spreads unit over the length-1 gaps between colors. With seven colors, unit 0.25 gives
        // point 1.5, which is index 1 with a 0.5 blend toward index 2. Because unit is below 1
        // here, index+1 stays in range.
        float point = unit * (colors.length - 1);
        int index = (int) point;
        point -= index;
        int c0 = colors[index];
        int c1 = colors[index + 1];
        return Color.argb(lerp(Color.alpha(c0), Color.alpha(c1), point),
                lerp(Color.red(c0), Color.red(c1), point),
                lerp(Color.green(c0), Color.green(c1), point),
                lerp(Color.blue(c0), Color.blue(c1), point));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float center = 100;
        canvas.translate(center, center);
        canvas.drawOval(ringBounds, this.ringPaint);
        canvas.drawCircle(0, 0, 32, this.centerPaint);
        // While pressed, a halo is drawn with the same paint in stroke style, just outside the
        // circle. Style and color are restored afterward because setAlpha changed the paint's
        // color.
        if (this.pressed) {
            int centerColor = this.centerPaint.getColor();
            this.centerPaint.setStyle(Paint.Style.STROKE);
            if (highlighted) {
                centerPaint.setAlpha(0xFF);
            } else {
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                    32 + this.centerPaint.getStrokeWidth(),
                    centerPaint);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(centerColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's spec, because every drawing and touch constant assumes this 200 by
        // 200 size.
        setMeasuredDimension(200, 200);
    }

    private void initPaints(int centerColor) {
        colorListener = null;
        SweepGradient gradient = new SweepGradient(0, 0, sweepColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(gradient);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(centerColor);
        centerPaint.setStrokeWidth(5);

        // The stroke is centered on the oval edge, so radius 84 with width 32 fills from 68 out to
        // exactly 100, the view's edge.
        float radiusx = 100 - (ringPaint.getStrokeWidth() * 0.5f);
        ringBounds = new RectF(-radiusx, -radiusx, radiusx, radiusx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       // The listener sees every raw event before any hit testing.
       if (colorListener != null) {
            colorListener.onTouch(ev);
        }

        boolean insideCircle = false;
        float dx = ev.getX() - 100;
        float dy = ev.getY() - 100;
        double dist = Math.sqrt((dx * dx) + (dy * dy));
        if (dist <= 32) {
            insideCircle = true;
        }

        // A touch that starts in the center circle and is released inside it
        // reports the shown color to the listener. A touch that starts outside
        // the circle picks the ring's color at the touch angle while it moves.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.pressed = insideCircle;
                if (insideCircle) {
                    this.highlighted = true;
                    invalidate();
                    break;
                }
                // a touch outside the center circle picks a color right away
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.pressed) {
                    if (this.highlighted != insideCircle) {
                        this.highlighted = insideCircle;
                        invalidate();
                    }
                } else {
                    // In y-down coordinates atan2 grows clockwise from the positive x axis, as the
                    // sweep gradient does, so the picked color matches the ring under the finger.
                    // Negative angles are wrapped so unit spans 0..1.
                    double angle = Math.atan2(dy, dx);
                    float unit = (float) angle / (2 * (float) Math.PI);
                    if (unit < 0) {
                        unit += 1;
                    }
                    this.centerPaint.setColor(interpolateColor(sweepColors, unit));
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (this.pressed) {
                    if (insideCircle && (this.colorListener != null)) {
                        this.colorListener.onColorChanged(this.centerPaint.getColor());
                    }
                    this.pressed = false;
                    // Click dispatch happens only for presses that began in the center circle.
                    performClick();
                    invalidate();
                }
                break;
            }
        }
        // Always claims the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Changes only the shown color; the listener is not notified.
     */
    public void setColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setColorChangedListener(ColorChangeListener listener) {
        this.colorListener = listener;
    }
}
