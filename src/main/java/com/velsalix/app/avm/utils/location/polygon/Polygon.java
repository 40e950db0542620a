package com.velsalix.app.avm.utils.location.polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the plane bounded by its vertices, in order.
 */
public class Polygon {

    private final List<Point> vertices;

    public Polygon(List<Point> vertices) {
        // The list is copied, so later changes to the caller's list do not move the polygon.
        this.vertices = new ArrayList<Point>(vertices);
    }

    /**
     * Ray casting: counts the edges that a ray from the point to the right crosses;
     * the point is inside when the count is odd.
     */
    public boolean contains(Point point) {
        int crossings = 0;
        for (int i = 0; i < vertices.size(); i++) {
            // The modulo closes the outline by pairing the last vertex with the first.
            Point next = vertices.get((i + 1) % vertices.size());
            if (crossesEdge(point, vertices.get(i), next)) {
                crossings++;
            }
        }
        // With no vertices the count stays 0, so no point is inside.
        return crossings % 2 == 1;
    }

    /**
     * @return true if the ray from the point to the right crosses the edge from start to end
     */
    private static boolean crossesEdge(Point point, Point start, Point end) {
        // This also rejects horizontal edges, so the division below never has end.y equal to
        // start.y.
        if ((start.y > point.y) == (end.y > point.y)) {
            // the edge lies wholly on one side of the ray
            return false;
        }
        // This is the x where the edge meets the ray's height. For example, the edge (0,0)-(4,4)
        // at y 1 gives x 1.
        float edgeX = start.x + (point.y - start.y) / (end.y - start.y) * (end.x - start.x);
        return point.x < edgeX;
    }
}
