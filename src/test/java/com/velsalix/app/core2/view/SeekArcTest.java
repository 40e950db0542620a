/*
 * Builds a SeekArc measured and laid out at 200 x 200 with max 10, and records each listener
 * callback as a string in events. One list thus shows the order of the tracking calls and each
 * progress value with whether a user set it. touch sends a single MotionEvent at the given point
 * through dispatchTouchEvent and then recycles it.
 */
package com.velsalix.app.core2.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The volume arc on a 200 x 200 view: it begins bottom left (135 degrees), runs over the top and ends
 * bottom right (45 degrees), with max 10.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekArcTest {

    private SeekArc arc;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        arc = new SeekArc(RuntimeEnvironment.getApplication());
        // EXACTLY specs force the size to 200 x 200, so the touch points in the tests fall at
        // known places on the arc.
        arc.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 200, 200);
        arc.setMax(10);
        arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                events.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                events.add("stop");
            }
        });
    }

    @Test
    public void touchAlongTheArcSetsTheProgress() {
        // (100, 10) is straight up, the middle of an arc running from 135 degrees over the top to
        // 45, so progress 5 of 10.
        touch(MotionEvent.ACTION_DOWN, 100, 10);   // top: half way
        touch(MotionEvent.ACTION_MOVE, 170, 170);  // bottom right: the end
        touch(MotionEvent.ACTION_UP, 170, 170);

        // The tracking calls wrap the user's progress changes: start comes before the first, stop
        // after the last.
        assertEquals(List.of("start", "5 user", "10 user", "stop"), events);
    }

    @Test
    public void touchInTheGapBelowGoesToTheNearerEnd() {
        // setProgress from code reports fromUser false, hence "5 code" before any touch.
        arc.setProgress(5);
        touch(MotionEvent.ACTION_DOWN, 85, 190);   // nearer the gap's left end (the start)
        touch(MotionEvent.ACTION_MOVE, 110, 190);  // the gap below, nearer its right end
        // ACTION_CANCEL ends tracking like ACTION_UP, so "stop" is still recorded.
        touch(MotionEvent.ACTION_CANCEL, 110, 190);

        assertEquals(List.of("5 code", "start", "0 user", "10 user", "stop"), events);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        arc.dispatchTouchEvent(event);
        event.recycle();
    }
}
