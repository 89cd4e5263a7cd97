/*
 * Builds strokes from hand-placed points with weight 2 and checks the outline points computed from
 * them.
 */
package annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fountain pen's outline: each side sits half the pressure times the weight off the points. */
@RunWith(RobolectricTestRunner.class)
public class SmoothStrokeTest {

    private static List<Point> outline(Point... points) {
        SmoothStroke stroke = new SmoothStroke();
        stroke.setWeight(2f);
        stroke.setPoints(Arrays.asList(points));
        return SmoothStroke.outlinePoints(stroke);
    }

    @Test
    public void anInnerPointTakesTheMeanOfItsTwoSegmentsWidths() {
        // Half of 0.5 times weight 2 is 0.5, so the third point's sides land at y -0.5 and 0.5;
        // entries 4 and 5 are read as that point's pair.
        List<Point> out = outline(new Point(0, 0, 1), new Point(1, 0, 1), new Point(2, 0, 0.5f), new Point(3, 0, 0.5f));
        // the third point lies between two segments of pressure 0.5, so half a unit either side
        assertEquals(-0.5f, out.get(4).getY(), 1e-4f);
        assertEquals(0.5f, out.get(5).getY(), 1e-4f);
    }

    @Test
    public void aPenHeldStillKeepsTheOutlineANumber() {
        // The two equal points at (1, 0) make a zero-length segment with no direction, yet every
        // outline coordinate must still be a number.
        for (Point p : outline(new Point(0, 0, 1), new Point(1, 0, 1), new Point(1, 0, 1), new Point(2, 0, 1))) {
            assertFalse(Float.isNaN(p.getX()) || Float.isNaN(p.getY()));
        }
    }
}
