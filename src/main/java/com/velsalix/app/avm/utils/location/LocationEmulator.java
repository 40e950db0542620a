/*
 * Replays a fixed route as fake locations through the shared LocationProvider's test provider,
 * pushing one point per timer tick. A subclass supplies the route with addRoute and optionally an
 * interval. Start, pause, resume and stop then drive a three-state machine. Starting or resuming
 * creates a fresh Timer, pausing drops it but keeps the point index, and stopping resets the index
 * and removes the test provider.
 */
package com.velsalix.app.avm.utils.location;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LocationEmulator {

    private Timer                         timer;
    /**
     * Resolved when the emulator is constructed, so LocationProvider.init must have been called
     * first or construction throws IllegalStateException.
     */
    private LocationProvider              locationProvider = LocationProvider.getInstance();
    /**
     * Milliseconds between pushed points. It is read only when emulate creates the timer, so a
     * change takes effect on the next start or resume.
     */
    private long                          intervalUpdate   = 2000;
    private int                           numberPoint      = 0;
    private Route                         route;
    private STATUS                        status           = STATUS.STOP;

    protected void addRoute(final Route route) {
        if (!route.isValidRoute()) {
            throw new IllegalStateException("Invalid data for the route.");
        }
        this.route = route;
    }

    protected void setIntervalUpdate(final long interval) {
        this.intervalUpdate = interval;
    }

    public void startEmulate() {
        if (status.equals(STATUS.START)) {
            return;
        }
        status = STATUS.START;
        // Starting, even from PAUSE, always replays from the first point, whereas resumeEmulate
        // continues from the saved index.
        numberPoint = 0;
        emulate();
    }

    public void resumeEmulate() {
        if (!status.equals(STATUS.PAUSE)) {
            return;
        }
        status = STATUS.START;
        emulate();
    }

    public synchronized void pauseEmulate() {
        if (!status.equals(STATUS.START)) {
            return;
        }
        // Cancelling stops future ticks. This method and the task both lock the same emulator, so
        // a tick either finishes before the pause or afterwards sees PAUSE and returns.
        timer.cancel();
        timer.purge();
        timer = null;
        status = STATUS.PAUSE;
    }

    public synchronized void stopEmulate() {
        if (status.equals(STATUS.STOP)) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        status = STATUS.STOP;
        numberPoint = 0;
        // Removing the test provider makes LocationProvider fall back to real GPS or network fixes
        // and rebroadcast them.
        locationProvider.destroyTestProvider();
    }

    private void emulate() {

        locationProvider.createTestProvider();
        timer = new Timer();

        // The first point is pushed immediately, then one every intervalUpdate milliseconds after
        // the previous run, on the timer's background thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (LocationEmulator.this) {
                    if (!status.equals(STATUS.START)) {
                        return;
                    }
                    // Wrapping makes the route loop: with three points the ticks use indices 0, 1
                    // and 2, then 3 is reset to 0.
                    if (numberPoint >= route.listLatitude.size()) {
                        numberPoint = 0;
                    }

                    double latitude = route.listLatitude.get(numberPoint);
                    double longitude = route.listLongitude.get(numberPoint);
                    float speed = 0f;
                    if (route.listSpeed != null) {
                        speed = route.listSpeed.get(numberPoint);
                    }
                    locationProvider.pushTestLocation(latitude, longitude, speed);
                    numberPoint++;
                }
            }

        }, 0, intervalUpdate);

    }

    /**
     * Parallel lists where index i of each list forms point i. Speed is optional and a point's
     * speed is pushed as 0 when the list is absent.
     */
    public class Route {

        private List<Double> listLatitude;
        private List<Double> listLongitude;
        private List<Float>  listSpeed;

        public Route(final List<Double> listLatitude, final List<Double> listLongitude) {
            this.listLatitude = listLatitude;
            this.listLongitude = listLongitude;
        }

        public Route(final List<Double> listLatitude, final List<Double> listLongitude,
                final List<Float> listSpeed) {
            this(listLatitude, listLongitude);
            this.listSpeed = listSpeed;
        }

        /**
         * A route needs non-empty latitude and longitude lists of equal length, plus a speed list
         * of that same length if one is given. For example, 5 latitudes, 5 longitudes and 4 speeds
         * is rejected.
         */
        private boolean isValidRoute() {
            return (listLatitude != null && listLongitude != null)
                    && !listLatitude.isEmpty()
                    && listLatitude.size() == listLongitude.size()
                    && (listSpeed == null || listLatitude.size() == listSpeed.size());
        }
    }

    private enum STATUS {
        START, PAUSE, STOP
    }

}
