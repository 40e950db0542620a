package com.velsalix.app.avm.utils.location.polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the plane bounded by its vertices, in order.
 */
public class Polygon {

    private final List<Point> vertices;

    public Polygon(List<Point> vertices) {
        this.vertices = new ArrayList<Point>(vertices);
    }

    /**
     * Ray casting: counts the edges that a ray from the point to the right crosses;
     * the point is inside when the count is odd.
     */
    public boolean contains(Point point) {
        boolean inside = false;
        int count = vertices.size();
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Point a = vertices.get(i);
            Point b = vertices.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
