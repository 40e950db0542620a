package com.velsalix.app.avm.utils.location.polygon;

/**
 * A point of the plane (for a location: x is the latitude, y the longitude).
 */
public class Point {

    /**
     * Both coordinates are final, so a point never changes after construction.
     */
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
