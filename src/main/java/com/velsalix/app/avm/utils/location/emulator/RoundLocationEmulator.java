/*
 * Builds one emulated route whose points lie on concentric circles around the given coordinate and
 * registers it with the base emulator in the constructor. The interval constructor first builds
 * that route, then sets the update interval.
 */
package com.velsalix.app.avm.utils.location.emulator;

import com.velsalix.app.avm.utils.location.LocationEmulator;

import java.util.ArrayList;
import java.util.List;

/**
 * Special emulator that generates pairs of coordinates, which around a point presented as circular waves.
 */
public class RoundLocationEmulator extends LocationEmulator {

    /* CONSTRUCTOR */

    public RoundLocationEmulator(final double lat, final double lng) {
        addRoute(createRoute(lat, lng));
    }

    public RoundLocationEmulator(final long intervalUpdate, final double lat, final double lng) {
        this(lat, lng);
        setIntervalUpdate(intervalUpdate);
    }

    /* CREATE */

    private Route createRoute(final double lat, final double lng) {
        final List<Double> latList = new ArrayList<>();
        final List<Double> lngList = new ArrayList<>();
        final double step = 0.2;

        // Rings grow outward by 0.001 in the units of lat and lng, stopping just below 0.01, so
        // the route spirals out ring by ring from the centre.
        for (double radius = 0.001; radius < 0.01; radius += 0.001) {
            // A step of 0.2 radians gives 32 points per ring (t = 0, 0.2, …, 6.2), because 6.4
            // exceeds 2π.
            for (double t = 0; t < Math.PI * 2; t += step) {
                // Cosine goes to latitude and sine to longitude, so each ring starts at (lat +
                // radius, lng); for radius 0.001 and t = 0 the point is (lat + 0.001, lng).
                latList.add(Math.cos(t) * radius + lat);
                lngList.add(Math.sin(t) * radius + lng);
            }
        }

        return new Route(latList, lngList);
    }
}
