/*
 * Draws a 270-degree grey track that runs clockwise from lower left over the top to lower right, a
 * white progress stroke over it from the start, and a filled thumb where that stroke ends.
 * onSizeChanged fixes the center, radius and bounding rect, and onDraw uses them with
 * progressSweep, which is recomputed each time progress or max changes. Touches go through
 * updateOnTouch into updateProgress, which clamps the value, ignores repeats, notifies the
 * listener and redraws. setProgress takes the same path with fromUser false, and the listener
 * hears start on ACTION_DOWN and stop on ACTION_UP or ACTION_CANCEL.
 */
package com.velsalix.app.core2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar of the main screen (volume).
 * Draws an arc open at the bottom with the progress part over it and a thumb at its end.
 * A touch along the arc moves the thumb there and changes the progress.
 */
public class SeekArc extends View {

    /**
     * Where the arc begins, in degrees (0 is 3 o'clock, clockwise).
     */
    private static final float START_ANGLE = 135f;
    /**
     * How far the arc goes from its beginning, in degrees.
     */
    private static final float SWEEP_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * In pixels (8 dp). The same amount is kept between the arc and the padded edge, so the whole
     * thumb fits inside.
     */
    private float thumbRadius;
    private float centerX;
    private float centerY;
    private float arcRadius;

    private int max = 100;
    private int progress;
    /**
     * Degrees of the progress stroke, progress / max * 270; progress 50 of 100 gives 135.
     */
    private float progressSweep;

    private OnSeekArcChangeListener onSeekArcChangeListener;

    public SeekArc(Context context) {
        super(context);
        init(context);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sizes scale with display density, so they look the same on every screen: an 8 dp thumb
     * radius and 4 dp strokes with round caps.
     */
    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.WHITE);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        // Max is kept at least 1 so updateSweep never divides by zero. Progress is cut to the new
        // max without notifying the listener.
        this.max = Math.max(1, max);
        progress = Math.min(progress, this.max);
        updateSweep();
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener onSeekArcChangeListener) {
        this.onSeekArcChangeListener = onSeekArcChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The arc fits the smaller padded side, minus the thumb radius. For example, a 200 x 300
        // view with no padding and a 16 px thumb radius gives radius 100 - 16 = 84.
        float inner = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        arcRadius = Math.max(0f, inner / 2f - thumbRadius);
        arcRect.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        canvas.drawArc(arcRect, START_ANGLE, progressSweep, false, progressPaint);
        // The canvas y axis points down, so angles run clockwise. A sweep of 135 puts the thumb at
        // 270 degrees, straight above the center.
        double thumbAngle = Math.toRadians(START_ANGLE + progressSweep);
        float thumbX = centerX + (float) (arcRadius * Math.cos(thumbAngle));
        float thumbY = centerY + (float) (arcRadius * Math.sin(thumbAngle));
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                updateOnTouch(event);
                stopTracking();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    private void stopTracking() {
        if (onSeekArcChangeListener != null) {
            onSeekArcChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Turns the touched point into progress: the angle from the center along the arc.
     * A touch in the gap below the arc goes to the nearer end.
     */
    private void updateOnTouch(MotionEvent event) {
        // atan2 gives -180..180 clockwise from 3 o'clock, and the double modulo shifts it to
        // 0..360 from the arc's start. A touch at 3 o'clock gives 0, so fromStart is 225 and
        // progress with max 100 is round(83.3) = 83. A touch straight below gives fromStart 315,
        // which is 45 past the end and not under 45, so it drops to 0.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        if (fromStart > SWEEP_ANGLE) {
            fromStart = fromStart - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2f ? SWEEP_ANGLE : 0f;
        }
        updateProgress(Math.round(fromStart / SWEEP_ANGLE * max), true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // The range is 0..max. An unchanged value returns early, so the listener hears only real
        // changes and repeated MOVE events at one spot do nothing.
        progress = Math.max(0, Math.min(progress, max));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        updateSweep();
        if (onSeekArcChangeListener != null) {
            onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    private void updateSweep() {
        // The cast comes before the division; integer division would give 0 for any progress below
        // max.
        progressSweep = (float) progress / max * SWEEP_ANGLE;
    }

    /**
     * Start and stop come only from touches. A touch that lands on the current value still brings
     * start and stop, but no onProgressChanged.
     */
    public interface OnSeekArcChangeListener {

        /**
         * The progress changed, by a touch (fromUser true) or by setProgress (fromUser false).
         */
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }
}
