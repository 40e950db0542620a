/*
 * Tests the LocationProvider singleton. It delivers locations from the GPS and from the emulator's
 * test provider to listeners, and reports a region change when a location falls in another
 * polygon. On stop it reports loss and clears the region. It still pushes test locations when
 * Location.makeComplete can't be called. A shadow of LocationManager routes test-provider
 * locations through the main looper. Each test restarts the shared instance with stopUsing then
 * startUsing, and unsubscribes its listeners at the end.
 */
package com.velsalix.app.avm.utils.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.velsalix.app.AppHost;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.location.emulator.RoundLocationEmulator;
import com.velsalix.app.avm.utils.location.polygon.Point;
import com.velsalix.app.avm.utils.location.polygon.Polygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationProviderTest.ShadowTestProviderLocationManager.class)
public class LocationProviderTest {

    /**
     * The device's location service for test providers: their locations go to the provider's listeners, handed to
     * the main thread first, as the emulator pushes from its timer's thread.
     */
    @Implements(LocationManager.class)
    public static class ShadowTestProviderLocationManager extends ShadowLocationManager {

        /**
         * Posting instead of delivering directly makes listeners run on the main thread, even when
         * the call comes from the emulator's timer thread.
         */
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            new Handler(Looper.getMainLooper()).post(() -> simulateLocation(provider, location));
        }
    }

    /** A platform where the hidden call that completes a location can't be made. */
    @Implements(Location.class)
    public static class ShadowLocationWithoutMakeComplete {

        @Implementation
        protected void makeComplete() {
            // Throws as a platform would that blocks this hidden call.
            throw new SecurityException("hidden");
        }
    }

    /**
     * The centre point; both regions are squares that meet at this latitude.
     */
    private static final double LAT = 45.46;
    private static final double LNG = 9.19;

    @Test
    public void deliversEmulatedLocationsTellsRegionChangesAndStops() throws Exception {
        final List<Location> locations = new ArrayList<>();
        final List<String> regions = new ArrayList<>();
        // A one-element array so the anonymous listener can increment the count.
        final int[] lost = {0};
        LocationProvider provider = LocationProvider.init();
        // Stopping first clears whatever state earlier tests left in the shared instance.
        provider.stopUsing();
        provider.startUsing();
        // north spans LAT..LAT+0.02 and south LAT-0.02..LAT, both across LNG±0.02.
        provider.addRegion("north", square(LAT, LAT + 0.02));
        provider.addRegion("south", square(LAT - 0.02, LAT));
        LocationProvider.RegionListener regionListener = new LocationProvider.RegionListener() {
            @Override
            public void onRegionChanged(String regionName) {
                regions.add(regionName);
            }
        };
        LocationProvider.LocationListener locationListener = new LocationProvider.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locations.add(location);
            }

            @Override
            public void onLocationLost() {
                lost[0]++;
            }
        };
        provider.subscribeUpdatesRegion(regionListener);
        provider.subscribeUpdatesLocation(locationListener);

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(LAT + 0.005);
        gps.setLongitude(LNG);
        // A GPS fix at LAT+0.005 lies inside north, so the first region reported is "north".
        shadowOf((LocationManager) AVMApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, locations.size());
        assertEquals(LAT + 0.005, locations.get(0).getLatitude(), 1e-9);
        assertEquals(Arrays.asList("north"), regions);

        // the emulator's test provider goes before the GPS; it pushes its first point, north of the centre, at once
        // and the next one only after a minute
        RoundLocationEmulator emulator = new RoundLocationEmulator(60000, LAT, LNG);
        emulator.startEmulate();
        // The first point comes from the emulator's timer thread, so runUntil must see it arrive
        // within 10000 ms, that is, 2 locations in all.
        assertTrue(AppHost.runUntil(() -> locations.size() == 2, 10000));
        Location first = locations.get(1);
        assertEquals("test", first.getProvider());
        // The first point is 0.001 north of the centre, on the same longitude, still in north.
        assertEquals(LAT + 0.001, first.getLatitude(), 1e-9);
        assertEquals(LNG, first.getLongitude(), 1e-9);
        // its route goes round the centre: on the far side the region changes
        provider.pushTestLocation(LAT - 0.001, LNG, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAT - 0.001, locations.get(2).getLatitude(), 1e-9);
        // LAT-0.001 lies in south, so the region changes once more.
        assertEquals(Arrays.asList("north", "south"), regions);
        emulator.stopEmulate();

        provider.stopUsing();
        // Stopping reports the loss to the location listener exactly once and clears the current
        // region, which reaches the region listener as null.
        assertEquals(1, lost[0]);
        assertNull(provider.getCurrentRegionName());
        assertNull(regions.get(regions.size() - 1));
        provider.unSubscribeUpdatesRegion(regionListener);
        provider.unSubscribeUpdatesLocation(locationListener);
        provider.removeRegion("north");
        provider.removeRegion("south");
    }

    @Test
    @Config(shadows = ShadowLocationWithoutMakeComplete.class)
    public void pushesTimedTestLocationsWithoutTheHiddenCall() {
        List<Location> locations = new ArrayList<>();
        LocationProvider.LocationListener listener = collect(locations);
        LocationProvider provider = LocationProvider.init();
        provider.stopUsing();
        provider.startUsing();
        provider.subscribeUpdatesLocation(listener);
        // No emulator is running here, so the test provider is created explicitly before pushing.
        provider.createTestProvider();
        provider.pushTestLocation(LAT, LNG, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        Location pushed = locations.get(0);
        assertEquals("test", pushed.getProvider());
        assertTrue(pushed.getTime() > 0 && pushed.getElapsedRealtimeNanos() > 0);
        provider.unSubscribeUpdatesLocation(listener);
        provider.stopUsing();
    }

    private static LocationProvider.LocationListener collect(final List<Location> locations) {
        return new LocationProvider.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locations.add(location);
            }

            @Override
            public void onLocationLost() {
            }
        };
    }

    /**
     * A square from fromLat to toLat in latitude and LNG±0.02 in longitude. Coordinates are cast
     * to float for Point.
     */
    private static Polygon square(double fromLat, double toLat) {
        return new Polygon(Arrays.asList(new Point((float) fromLat, (float) (LNG - 0.02)), new Point((float) toLat, (float) (LNG - 0.02)),
                new Point((float) toLat, (float) (LNG + 0.02)), new Point((float) fromLat, (float) (LNG + 0.02))));
    }
}
