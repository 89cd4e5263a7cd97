/*
 * Checks PointReducer.reduce on three-point strokes with a tolerance of 0.004. A middle point that
 * is barely off the line is dropped, leaving the two ends. A middle point that makes a corner is
 * kept. A middle point on a straight line is also kept when its pressure rises to 1.5 or falls to
 * 0.5, and it comes back as the same object.
 */
package tormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import annotation.Point;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Point reduction on commit: straight runs collapse, corners and pressure changes stay. */
@RunWith(RobolectricTestRunner.class)
public class PointReducerTest {

    @Test
    public void straightEvenRunKeepsEndsWhileCornerAndPressureRiseStay() {
        Point a = new Point(0f, 0f, 1f), b = new Point(1f, 0.001f, 1f), c = new Point(2f, 0f, 1f);
        List<Point> straight = PointReducer.reduce(Arrays.asList(a, b, c), 0.004f);
        // b is only 0.001 off the line from a to c, within the 0.004 tolerance, so only the end
        // points remain, in their original order.
        assertEquals(Arrays.asList(a, c), straight);

        Point corner = new Point(1f, 1f, 1f);
        assertEquals(3, PointReducer.reduce(Arrays.asList(a, corner, c), 0.004f).size());

        // on a straight line a pressure peak above 0.01 is a point worth keeping
        Point pressed = new Point(1f, 0f, 1.5f);
        // assertSame checks that the kept point is the very input object, not a copy.
        assertSame(pressed, PointReducer.reduce(Arrays.asList(a, pressed, c), 0.004f).get(1));
    }

    @Test
    public void aPressureDipOnAStraightRunIsKept() {
        Point a = new Point(0f, 0f, 1f), light = new Point(1f, 0f, 0.5f), c = new Point(2f, 0f, 1f);
        assertSame(light, PointReducer.reduce(Arrays.asList(a, light, c), 0.004f).get(1));
    }
}
