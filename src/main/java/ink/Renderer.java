/*
 * InkView passes its bitmap canvas and the buffer's two lists, and copies to the surface only the
 * returned rectangle.
 */
package ink;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * Draws the newest part of a stroke. pointsToDraw holds the points already on screen and
 * pointsToUndraw the new ones; the returned rectangle is the area touched.
 */
public interface Renderer {
    Rect draw(Canvas canvas, List<StrokePoint> pointsToDraw, List<StrokePoint> pointsToUndraw);
}
