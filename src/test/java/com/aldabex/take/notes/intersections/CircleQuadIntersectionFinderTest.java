package com.aldabex.take.notes.intersections;

import static org.junit.Assert.assertEquals;

import annotation.Point;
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
        assertEquals(1.5f, first.getX(), 0.001f);
        assertEquals(1.377f, first.getY(), 0.001f);
    }
}
