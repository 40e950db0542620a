package com.velsalix.app.core2.service;

import android.os.Handler;
import android.util.Log;

import com.velsalix.R;
import com.velsalix.app.avm.utils.DateUtils;
import com.velsalix.app.core2.core.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Controls the remaining time for the user while playing music on the light version.
 * Time is counted down and listeners are notified when the counter finishes.
 */
public class LiteTimeManager {
    private Application application = Application.getInstance();
    private List<OnLiteTimeListener> liteTimeListeners = new ArrayList<OnLiteTimeListener>();
    /**
     * Binds to the Looper of the thread that builds this manager, and every tick runs on that
     * thread.
     */
    private Handler liteTimeHandler = new Handler();
    private static final long period = 1000L;

    private final long defaultTime = DateUtils.dateFromString(application.getString(R.string.default_time), "mm:ss").getTimeInMillis();
    private long startTime;
    private long currentTime = defaultTime;
    private long lightLastTime;
    private final Runnable liteTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // A late tick, more than one period after the last reference, takes off exactly one
            // period and moves the reference. Otherwise the real gap is taken off and the
            // reference stays put. The first tick always counts as late because lightLastTime
            // starts at 0.
            if (Calendar.getInstance().getTimeInMillis() - lightLastTime > period) {
                lightLastTime = Calendar.getInstance().getTimeInMillis();
                currentTime -= period;
            } else currentTime -= Calendar.getInstance().getTimeInMillis() - lightLastTime;
            Log.i("TEST", "currentTime " + currentTime);
            notifyTimeChangedListeners();
            // Finish fires only below zero, not at zero. The counter is then reset and no tick is
            // posted, so nothing runs until the next startTimer.
            if (currentTime < 0) {
                notifyFinishListeners();
                currentTime = defaultTime;
            } else restartLightHandler();
        }

        private void restartLightHandler() {
            liteTimeHandler.removeCallbacks(this);
            liteTimeHandler.postDelayed(this, period);
        }
    };

    private void notifyFinishListeners() {
        for (OnLiteTimeListener listener : liteTimeListeners) {
            listener.onTimeFinish();
        }
    }

    private void notifyTimeChangedListeners() {
        for (OnLiteTimeListener listener : liteTimeListeners) {
            listener.onTimeChanged(currentTime);
        }
    }

    /**
     * Add lite system time listener
     *
     * @param listener listener for system time
     */
    public void addListener(OnLiteTimeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per event.
        liteTimeListeners.add(listener);
    }

    /**
     * Remove lite system time listener
     *
     * @param listener listener for system time
     */
    public void removeListener(OnLiteTimeListener listener) {
        liteTimeListeners.remove(listener);
    }

    /**
     * Start timer for user on light version
     */
    public void startTimer() {
        startTime = Calendar.getInstance().getTimeInMillis();
        // Clearing the pending tick first keeps a single tick chain, and the immediate run
        // notifies listeners at once. currentTime is not reset here, so the time left carries over
        // between stop and start.
        liteTimeHandler.removeCallbacks(liteTimeRunnable);
        liteTimeRunnable.run();
    }

    /**
     * Stop timer for user on light version
     */
    public void stopTimer() {
        liteTimeHandler.removeCallbacks(liteTimeRunnable);
    }

    /**
     * Lite system time listener to notify whenever time changed or time finished.
     */
    public interface OnLiteTimeListener {
        /**
         * Lite time was changed an interval of period
         * @param time time in ms
         */
        void onTimeChanged(long time);

        /**
         * Lite time was finished
         */
        void onTimeFinish();
    }
}
