/*
 * Checks two eraser geometry results against numbers worked by hand. The first is how many points
 * a stroke segment shares with the eraser's quadrilateral, and where the first of them lies. The
 * second is the angles at which the quad cuts an elliptical arc.
 */
package com.aldabex.take.notes.intersections;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import annotation.Ellipse;
import annotation.Point;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The true eraser's crossing of a stroke segment with the eraser's travel quad. */
@RunWith(RobolectricTestRunner.class)
public class CircleQuadIntersectionFinderTest {

    @Test
    public void aCrossingOnlyTheNearestCandidateFindsIsStillTheFirstPoint() {
        // the segment enters the quad through its left edge at (1.5, 1.377); float rounding puts
        // the computed crossing a hair off that edge, so only the fallback finds it
        Quadrilateral quad = new Quadrilateral(new Point(1.5f, 1.1f, 1f), new Point(3f, 1.1f, 1f),
                new Point(1.5f, 2.1f, 1f), new Point(3f, 2.1f, 1f));
        Point first = new Point(), second = new Point();
        assertEquals(1, CircleQuadIntersectionFinder.countIntersections(quad,
                new Point(0.7f, 0.7f, 1f), new Point(2f, 1.8f, 1f), first, second));
        // The segment from (0.7, 0.7) to (2, 1.8) rises 1.1 over 1.3, so at the edge x = 1.5,
        // which is 0.8 across, y = 0.7 + 0.8 × 1.1 / 1.3 ≈ 1.377.
        assertEquals(1.5f, first.getX(), 0.001f);
        assertEquals(1.377f, first.getY(), 0.001f);
    }

    @Test
    public void anArcFromZeroDegreesKeepsItsPiecesEitherSideOfTheEraser() {
        Ellipse arc = new Ellipse();
        arc.setOval(new RectF(-10f, -10f, 10f, 10f));
        arc.setAngles(0f, 180f);
        Quadrilateral quad = new Quadrilateral(new Point(-5f, -20f, 1f), new Point(5f, -20f, 1f),
                new Point(-5f, 20f, 1f), new Point(5f, 20f, 1f));
        List<Float> pieces = IntersectionFinder.getQuadrilateralIntersectionPoints(arc, quad);
        // On the radius-10 oval, x = 10 cos θ meets the quad's sides x = 5 and x = −5 at 60° and
        // 120°, so with the arc's ends at 0° and 180° four angles come back.
        assertEquals(4, pieces.size());
        assertEquals(0f, pieces.get(0), 0.01f);
        assertEquals(60f, pieces.get(1), 0.01f);
    }
}
