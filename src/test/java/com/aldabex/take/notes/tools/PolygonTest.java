/*
 * Builds a Polygon from three points and checks the per-edge line values and bounds used by lasso
 * selection. Edge i runs from point i - 1 to point i, wrapping so edge 0 joins the last point to
 * the first. Slope and intercept give x from y, and the bounds span only the points.
 */
package com.aldabex.take.notes.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lasso's polygon: the edge lines and bounds that lasso selection tests points against. */
@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

    @Test
    public void edgesRunFromThePreviousPointAndBoundsHoldOnlyThePoints() {
        Polygon p = new Polygon(Arrays.asList(new Point(10f, 10f), new Point(12f, 14f), new Point(14f, 10f)));

        // edge 1 runs (10,10) -> (12,14): x = 0.5 y + 5
        assertEquals(0.5f, p.getSlopes().get(1), 1e-6f);
        // Intercept worked: x = 10 at y = 10 with slope 0.5 gives 10 - 0.5 * 10 = 5.
        assertEquals(5f, p.getIntercepts().get(1), 1e-5f);
        // edge 0 runs from the last point (14,10) to the first (10,10): horizontal, slope 0
        assertEquals(0f, p.getSlopes().get(0), 0f);
        // the origin is not in the bounds
        assertEquals(new RectF(10f, 10f, 14f, 14f), p.getBounds());
    }
}
