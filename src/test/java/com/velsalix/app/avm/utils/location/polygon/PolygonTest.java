/*
 * One test of Polygon.contains on a concave L-shaped polygon, with points in each arm, in the
 * cut-out corner and to the left of the shape.
 */
package com.velsalix.app.avm.utils.location.polygon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PolygonTest {

    @Test
    public void containsOnlyPointsInsideItsEdges() {
        // an L: the square 0..4 without its upper right quarter 2..4 x 2..4
        Polygon region = new Polygon(Arrays.asList(new Point(0, 0), new Point(4, 0), new Point(4, 2),
                new Point(2, 2), new Point(2, 4), new Point(0, 4)));

        assertTrue(region.contains(new Point(1, 1)));
        assertTrue(region.contains(new Point(3, 1)));
        assertTrue(region.contains(new Point(1, 3)));
        // (3,3) lies within the 0..4 bounding square but in the removed quarter, so a bounding-box
        // check alone would accept it.
        assertFalse(region.contains(new Point(3, 3)));
        assertFalse(region.contains(new Point(-1, 3)));
    }
}
