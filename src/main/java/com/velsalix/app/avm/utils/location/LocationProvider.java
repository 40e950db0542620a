/*
 * Process-wide location source on top of Android's LocationManager that merges GPS, network and an
 * optional test provider into one current Location and broadcasts it to subscribers. init creates
 * the singleton, and startUsing registers the GPS and network listeners. Each incoming fix passes
 * a priority filter in the inner Listener (test over GPS over network), then is stored, broadcast
 * and checked against named polygon regions. stopUsing unregisters everything and reports the
 * location as lost, while LocationEmulator drives the package-private test-provider methods.
 */
package com.velsalix.app.avm.utils.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.location.polygon.Point;
import com.velsalix.app.avm.utils.location.polygon.Polygon;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocationProvider {

    /**
     * Created by the first init call and never replaced afterwards.
     */
    private static LocationProvider                instance;

    private int                                    timeIntervalForUpdate                     =
                                                                     DEFAULT_TIME_INTERVAL_FOR_UPDATE;
    private int                                    distanceIntervalForUpdate                 =
                                                                     DEFAULT_DISTANCE_INTERVAL_FOR_UPDATE;

    /**
     * Zero for both means the system delivers updates as often as the provider produces them, with
     * no time or distance throttling.
     */
    private static final int                       DEFAULT_TIME_INTERVAL_FOR_UPDATE          = 0;                          //Enables min time(millisecond) interval between notifications
    private static final int                       DEFAULT_DISTANCE_INTERVAL_FOR_UPDATE      = 0;                          //Enables min distance(meter) interval between notifications

    private LocationManager                        locationManager;
    private Location                               location;

    /**
     * Named polygons checked by calculateRegion. The synchronized wrapper makes single puts and
     * removes atomic, and iteration in calculateRegion locks the map explicitly.
     */
    private final Map<String, Polygon>             listRegion                                =
                                                                     Collections
                                                                             .synchronizedMap(new HashMap<String, Polygon>());
    /**
     * Name of the first region containing the current location, or null when the location lies in
     * none or has been lost.
     */
    private String                                 currentRegionName;
    private final Set<RegionListener>              regionListeners                           =
                                                                     Collections
                                                                             .synchronizedSet(new HashSet<RegionListener>());
    private final Set<LocationListener>            locationListeners                         =
                                                                     Collections
                                                                             .synchronizedSet(new HashSet<LocationListener>());

    //test provider
    private android.location.LocationListener       listenerTest;
    private boolean                                isTestEnabled                             = false;

    //gps provider
    private android.location.LocationListener       listenerGps;
    private boolean                                isGPSEnabled                              = false;
    /**
     * Set once GPS has produced a fix, and while true, network fixes are dropped in
     * Listener.onLocationChanged. It is cleared only when GPS is disabled or stopUsing runs.
     */
    private boolean                                isGPSGettingLocation                      =
                                                                     false;

    //network provider
    private android.location.LocationListener       listenerNetwork;
    private boolean                                isNetworkEnabled                          =
                                                                     false;

    /**
     * The gps and network names match the LocationManager provider constants, and test is the name
     * the mock provider is registered under.
     */
    public enum PROVIDERS {
        TEST("test"), GPS("gps"), NETWORK("network");

        private PROVIDERS(final String name) {
            this.name = name;
        }

        private String name;

        public String getName() {
            return name;
        }
    };

    /**
     * Delegates straight to LocationManager, so startUsing or getLocation must have run first.
     */
    public boolean isProviderEnabled(final String type) {
        return locationManager.isProviderEnabled(type);
    }

    private LocationProvider() {
    }

    public static LocationProvider init() {
        return init(DEFAULT_TIME_INTERVAL_FOR_UPDATE, DEFAULT_DISTANCE_INTERVAL_FOR_UPDATE);
    }

    /**
     * Only the first call configures the intervals; later calls return the existing instance and
     * ignore their arguments.
     */
    public static LocationProvider init(final int intervalForUpdate, final int distanceForUpdate) {
        if (instance != null) {
            return instance;
        }
        instance = new LocationProvider();

        instance.timeIntervalForUpdate = intervalForUpdate;
        instance.distanceIntervalForUpdate = distanceForUpdate;
        return instance;
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "LocationProvider has not been initialized. You must be call init method before call this.");
        }
        return instance;
    }

    /**
     * Does nothing while a manager is held. Listeners are registered for GPS and network even when
     * a provider is currently off, so onProviderEnabled can switch its flag on later.
     * requestLocationUpdates without a Looper argument delivers on the calling thread's Looper, so
     * this needs a Looper thread and location permission.
     */
    public synchronized void startUsing() {
        if (locationManager != null) {
            return;
        }

        locationManager =
                (LocationManager) AVMApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            throw new IllegalStateException("Unable to get LocationManager manager.");
        }

        //gps
        isGPSEnabled = locationManager.isProviderEnabled(PROVIDERS.GPS.getName());
        listenerGps = new Listener(PROVIDERS.GPS);
        locationManager.requestLocationUpdates(PROVIDERS.GPS.getName(),
                                               timeIntervalForUpdate,
                                               distanceIntervalForUpdate,
                                               listenerGps);
        //network
        isNetworkEnabled = locationManager.isProviderEnabled(PROVIDERS.NETWORK.getName());
        listenerNetwork = new Listener(PROVIDERS.NETWORK);
        locationManager.requestLocationUpdates(PROVIDERS.NETWORK.getName(),
                                               timeIntervalForUpdate,
                                               distanceIntervalForUpdate,
                                               listenerNetwork);
    }

    /**
     * Requires startUsing to have set locationManager. The provider is added only if none exists
     * under that name yet, then enabled and subscribed like the real ones. Adding a test provider
     * throws SecurityException unless the app is allowed to mock locations.
     */
    void createTestProvider() {
        if (isTestEnabled) {
            return;
        }

        if (locationManager.getProvider(PROVIDERS.TEST.getName()) == null) {
            locationManager.addTestProvider(PROVIDERS.TEST.getName(),
                                            false,
                                            false,
                                            false,
                                            false,
                                            false,
                                            false,
                                            false,
                                            Criteria.POWER_LOW,
                                            Criteria.ACCURACY_FINE);
        }
        isTestEnabled = true;
        locationManager.setTestProviderEnabled(PROVIDERS.TEST.getName(), true);


        listenerTest = new Listener(PROVIDERS.TEST);
        locationManager.requestLocationUpdates(PROVIDERS.TEST.getName(),
                                               timeIntervalForUpdate,
                                               distanceIntervalForUpdate,
                                               listenerTest);
    }

    /**
     * Builds a fake fix with a fixed 16 m accuracy and zero altitude and bearing, stamped with
     * wall-clock time and, on API 17 and later, elapsed-realtime nanos. It reaches listenerTest
     * through the system like a real fix.
     */
    void pushTestLocation(final double latitude, final double longitude, final float speed) {
        Location newLocation = new Location(PROVIDERS.TEST.getName());
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setAccuracy(16f);
        newLocation.setAltitude(0);
        newLocation.setBearing(0);
        newLocation.setSpeed(speed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newLocation.setTime(System.currentTimeMillis());
            newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // makeComplete is not public API, so it is looked up by reflection. Any failure is
            // only printed and the location is still pushed.
            try {
                Method m = Location.class.getMethod("makeComplete");
                m.invoke(newLocation);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            newLocation.setTime(System.currentTimeMillis());
        }
        locationManager.setTestProviderLocation(PROVIDERS.TEST.getName(), newLocation);
    }

    /**
     * After removing the test listener and provider, reloads the last known GPS or network fix and
     * broadcasts it so subscribers leave the emulated position.
     */
    void destroyTestProvider() {
        if (!isTestEnabled) {
            return;
        }
        locationManager.removeUpdates(listenerTest);
        listenerTest = null;
        isTestEnabled = false;
        locationManager.setTestProviderEnabled(PROVIDERS.TEST.getName(), false);
        locationManager.removeTestProvider(PROVIDERS.TEST.getName());

        getLocation();
        notifyChangeLocation();
    }

    /**
     * Polls last known fixes in the order test, GPS, network and returns the first non-null one
     * after caching it and updating the region. If none exists it returns null and leaves the
     * cached location unchanged. It calls startUsing lazily, and a GPS hit also sets
     * isGPSGettingLocation, which then blocks network callbacks.
     */
    public Location getLocation() {
        if (locationManager == null) {
            startUsing();
        }
        Location result = null;

        if (isTestEnabled) {
            result = locationManager.getLastKnownLocation(PROVIDERS.TEST.getName());

            if (result != null) {
                location = result;
                calculateRegion();
                return location;
            }
        }

        if (isGPSEnabled) {
            result = locationManager.getLastKnownLocation(PROVIDERS.GPS.getName());
            if (result != null) {
                isGPSGettingLocation = true;
                location = result;
                calculateRegion();
                return location;
            }
        }


        if (isNetworkEnabled) {
            // Same provider as PROVIDERS.NETWORK, named through the framework constant.
            result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (result != null) {
                location = result;
                calculateRegion();
                return location;
            }
        }
        return result;
    }

    /**
     * An existing name is replaced, and the new polygon is only applied on the next fix or
     * getLocation call.
     */
    public void addRegion(final String name, final Polygon polygon) {
        listRegion.put(name, polygon);
    }

    public void removeRegion(final String name) {
        listRegion.remove(name);
    }

    public String getCurrentRegionName() {
        return currentRegionName;
    }

    /**
     * With no regions the current name is left as it was. The point is built from coordinates
     * narrowed to float.
     */
    private void calculateRegion() {
        if (listRegion.isEmpty()) {
            return;
        }

        String newNameRegion = null;
        Point point = new Point((float) location.getLatitude(), (float) location.getLongitude());
        synchronized (listRegion) {
            // Takes the first containing polygon in HashMap iteration order, which is unspecified,
            // so with overlapping regions either name may win.
            for (final Iterator<String> i = listRegion.keySet().iterator(); i.hasNext();) {
                String regionName = i.next();
                Polygon region = listRegion.get(regionName);
                if (region.contains(point)) {
                    newNameRegion = regionName;
                    break;
                }
            }
        }

        // Notifies only on a real change, including leaving all regions. With current A and no
        // match, newNameRegion is null and A.equals(null) is false, so listeners receive null.
        // Staying in A, or staying outside every region, sends nothing.
        if ((currentRegionName == null && newNameRegion != null)
                || (currentRegionName != null && !currentRegionName.equals(newNameRegion))) {
            currentRegionName = newNameRegion;
            notifyChangeRegion();
        }
    }

    //Notify locationListeners
    private void notifyChangeLocation() {
        // Iteration holds the set's lock, so another thread's subscribe waits. A listener must not
        // subscribe or unsubscribe from inside its own callback, as that changes the set
        // mid-iteration.
        synchronized (locationListeners) {
            for (final Iterator<LocationListener> i = locationListeners.iterator(); i.hasNext();) {
                i.next().onLocationChanged(location);
            }
        }
    }

    //Notify regionListeners
    private void notifyChangeRegion() {
        synchronized (regionListeners) {
            for (final Iterator<RegionListener> i = regionListeners.iterator(); i.hasNext();) {
                i.next().onRegionChanged(currentRegionName);
            }
        }
    }

    /**
     * Always sends a null region, even when it was already null, before clearing the cached
     * location and calling onLocationLost.
     */
    private void notifyLostLocation() {
        currentRegionName = null;
        notifyChangeRegion();
        synchronized (locationListeners) {
            location = null;
            for (final Iterator<LocationListener> i = locationListeners.iterator(); i.hasNext();) {
                i.next().onLocationLost();
            }
        }
    }

    public void subscribeUpdatesRegion(final RegionListener listener) {
        regionListeners.add(listener);
    }

    public void unSubscribeUpdatesRegion(final RegionListener listener) {
        regionListeners.remove(listener);
    }

    public void subscribeUpdatesLocation(final LocationListener listener) {
        locationListeners.add(listener);
    }

    public void unSubscribeUpdatesLocation(final LocationListener listener) {
        locationListeners.remove(listener);
    }

    /**
     * Nulling the manager last lets a later startUsing or getLocation register everything afresh.
     */
    public synchronized void stopUsing() {
        if (locationManager == null) {
            return;
        }

        // Runs while locationManager is still set, since destroyTestProvider and its getLocation
        // call use it. Its fallback broadcast precedes the loss notice below.
        destroyTestProvider();

        locationManager.removeUpdates(listenerGps);
        listenerGps = null;
        isGPSEnabled = false;
        isGPSGettingLocation = false;

        locationManager.removeUpdates(listenerNetwork);
        listenerNetwork = null;
        isNetworkEnabled = false;
        locationManager = null;

        notifyLostLocation();
    }

    public interface RegionListener {
        public void onRegionChanged(String regionName);
    }

    public interface LocationListener {
        public void onLocationChanged(final Location location);

        public void onLocationLost();
    }

    /**
     * One instance per registered provider. The provider field tells which registration delivered
     * a fix, while the string argument of the enable and disable callbacks decides which flag
     * changes.
     */
    private class Listener implements android.location.LocationListener {
        private PROVIDERS provider;

        public Listener(final PROVIDERS proivder) {
            this.provider = proivder;
        }

        @Override
        public void onProviderEnabled(final String provider) {
            if (provider.equals(PROVIDERS.TEST.getName())) {
                isTestEnabled = true;
            }
            else if (provider.equals(PROVIDERS.GPS.getName())) {
                isGPSEnabled = true;
            }
            else if (provider.equals(PROVIDERS.NETWORK.getName())) {
                isNetworkEnabled = true;
            }
            // Refreshes from last known fixes so subscribers get a position when a provider comes
            // back. The broadcast sends the cached location, which may be unchanged or null if no
            // fix exists yet.
            getLocation();
            notifyChangeLocation();
        }

        @Override
        public void onLocationChanged(final Location location) {
            // Priority filter: while a test provider is active, only test fixes pass. Otherwise
            // GPS fixes always pass and mark GPS as live, and network fixes pass only until GPS
            // has delivered one. For example, a GPS fix followed by a network fix means the
            // network fix is dropped.
            if (isTestEnabled && !this.provider.equals(PROVIDERS.TEST)) {
                return;
            }
            if (this.provider.equals(PROVIDERS.GPS)) {
                isGPSGettingLocation = true;
                LocationProvider.this.location = location;
                // Listeners hear the new location before the region is recalculated, so any region
                // callback for this fix arrives after onLocationChanged.
                notifyChangeLocation();
                calculateRegion();
            }
            else {
                if (isGPSGettingLocation && !this.provider.equals(PROVIDERS.TEST)) {
                    return;
                }
                LocationProvider.this.location = location;
                notifyChangeLocation();
                calculateRegion();
            }
        }

        @Override
        public void onProviderDisabled(final String provider) {
            if (provider.equals(PROVIDERS.TEST.getName())) {
                isTestEnabled = false;
            }
            else if (provider.equals(PROVIDERS.GPS.getName())) {
                // Clearing isGPSGettingLocation lets network fixes through again once GPS is off.
                isGPSGettingLocation = false;
                isGPSEnabled = false;
            }
            else if (provider.equals(PROVIDERS.NETWORK.getName())) {
                isNetworkEnabled = false;
            }

            // Loss is reported only when all three providers are off; losing one leaves the
            // others' fixes flowing.
            if (!isTestEnabled && !isGPSEnabled && !isNetworkEnabled) {
                notifyLostLocation();
            }
        }

        /**
         * Status changes are ignored; only enable, disable and fix callbacks change state.
         */
        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }
    }
}
