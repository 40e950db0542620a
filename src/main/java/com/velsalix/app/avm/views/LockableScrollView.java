/*
 * A vertical scroll view that lets mostly horizontal drags pass to its children. While deciding
 * whether to intercept, it sums the absolute horizontal and vertical movement since the last touch
 * down, and it declines the gesture whenever the horizontal total is larger. A GestureDetector is
 * created in init with a listener whose onFling returns false. Every event that dispatchTouchEvent
 * receives is fed to this detector, and onTouchEvent returns the detector's answer instead of the
 * ScrollView's.
 */
package com.velsalix.app.avm.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView implements View.OnTouchListener {

    private android.view.GestureDetector gestureDetector;
    private OnTouchListener gestureListener;
    
    private float xDistance, yDistance, lastX, lastY;

    public LockableScrollView(Context context) {
        super(context);
        init(context, null, null);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void init(Context context, AttributeSet attrs, Integer defStyle) {
        setLockableGestureListeners(context);
    }

	private void setLockableGestureListeners(Context ctx) {
        // The detector is created only here, and onTouchEvent, onTouch and dispatchTouchEvent all
        // dereference it, so every constructor must reach init.
        gestureDetector = new android.view.GestureDetector(ctx, new GestureListener());
        gestureListener = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ScrollView still scrolls, but its return value is dropped.
        super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer events match no case and go straight to
        // the superclass.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart with each new gesture.
                yDistance = xDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Example: moves of (+5, +2) and then (+4, -3) give xDistance 9 and yDistance 5,
                // so the second move returns false and the child keeps the gesture.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // Mostly horizontal movement: leave the event to the children
                if (xDistance > yDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        gestureDetector.onTouchEvent(me);
        super.dispatchTouchEvent(me);
        // Returns true whatever the superclass did, so this view keeps receiving the rest of every
        // gesture.
        return true;
    }
    
    private OnTouchListener getGestureListener() {
        return gestureListener;
    }
    
    private android.view.GestureDetector getGestureDetector() {
        return gestureDetector;
    }
    
    private static class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
