/*
 * Draws the newest piece of a pen or highlighter stroke onto a canvas. It returns a rectangle
 * covering the pixels it touched, which the caller can use to redraw just that area. setTool
 * copies the tool's colour and width into one of two reusable paints, converting the width from
 * centimetres to pixels at the viewport's zoom at that moment. draw then picks the pen or
 * highlighter routine by the tool's type. Both paints use SRC mode, so drawn pixels replace what
 * lies below instead of blending with it.
 */
package ink;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.aldabex.take.notes.tools.BaseTool;
import com.aldabex.take.notes.tools.HighlighterTool;
import com.aldabex.take.notes.tools.PenTool;
import com.aldabex.take.notes.ui.drawers.StrokeDrawer;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import java.util.List;

public class InkRenderer implements Renderer {

    private final PageViewport canvasView;

    private final Paint penPaint;
    private final Paint highlighterPaint;

    /**
     * Null until setTool is called; draw returns an empty rect while it is null.
     */
    private BaseTool tool;

    public InkRenderer(PageViewport canvasView) {
        this.canvasView = canvasView;

        penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);

        highlighterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlighterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        highlighterPaint.setStyle(Paint.Style.STROKE);
        highlighterPaint.setStrokeJoin(Paint.Join.ROUND);
        highlighterPaint.setStrokeCap(Paint.Cap.BUTT);
    }


    /**
     * Builds one path that starts at the last one or two points of pointsToDraw, or at the first
     * point of pointsToUndraw when pointsToDraw is empty. The path then runs through every point
     * of pointsToUndraw. At least one list must be non-empty, or get(0) throws.
     */
    private Rect drawHighlighter(Canvas canvas, List<StrokePoint> pointsToDraw, List<StrokePoint> pointsToUndraw) {
        float beginX, beginY;
        Rect rect;

        Path path = new Path();

        if (pointsToDraw.size() > 1) {
            StrokePoint p = pointsToDraw.get(pointsToDraw.size() - 2);
            beginX = p.x;
            beginY = p.y;
            path.moveTo(beginX, beginY);
            rect = new Rect((int) p.x, (int) p.y, (int) p.x, (int) p.y);

            p = pointsToDraw.get(pointsToDraw.size() - 1);
            path.lineTo(p.x, p.y);
            rect.union((int) p.x, (int) p.y);
        } else if (pointsToDraw.size() > 0) {
            StrokePoint p = pointsToDraw.get(pointsToDraw.size() - 1);
            beginX = p.x;
            beginY = p.y;
            path.moveTo(beginX, beginY);
            rect = new Rect((int) p.x, (int) p.y, (int) p.x, (int) p.y);
        } else {
            StrokePoint p = pointsToUndraw.get(0);
            beginX = p.x;
            beginY = p.y;
            path.moveTo(beginX, beginY);
            rect = new Rect((int) p.x, (int) p.y, (int) p.x, (int) p.y);
        }

        for (StrokePoint p : pointsToUndraw) {
            path.lineTo(p.x, p.y);
            rect.union((int) p.x, (int) p.y);
        }

        canvas.drawPath(path, highlighterPaint);

        // The negative inset grows the rect on each side by the stroke width rounded up, plus one
        // pixel; a width of 4.3 gives a padding of -6. Point coordinates were truncated to int
        // when the rect was built.
        int padding = -((int) Math.ceil(highlighterPaint.getStrokeWidth()) + 1);
        rect.inset(padding, padding);
        return rect;
    }

    /**
     * Joins pressure-weighted segments from the last point of pointsToDraw, or the first point of
     * pointsToUndraw, through pointsToUndraw. StrokeDrawer draws each segment from its two end
     * pressures.
     */
    private Rect drawPen(Canvas canvas, List<StrokePoint> pointsToDraw, List<StrokePoint> pointsToUndraw) {

        Paint paint = penPaint;
        StrokePoint prevSP;

        //dot
        if (pointsToDraw.isEmpty() && pointsToUndraw.size() == 1) {

            prevSP = pointsToUndraw.get(pointsToUndraw.size() - 1);
            float strokeWidth = paint.getStrokeWidth();

            paint.setStrokeWidth(strokeWidth * prevSP.pressure);
            canvas.drawPoint(prevSP.x, prevSP.y, paint);

            paint.setStrokeWidth(strokeWidth);

            Rect rect = new Rect((int) prevSP.x, (int) prevSP.y, (int) prevSP.x, (int) prevSP.y);
            int padding = -((int) Math.ceil(strokeWidth) + 1);
            rect.inset(padding, padding);
            return rect;
        }

        if (pointsToDraw.isEmpty()) {
            prevSP = pointsToUndraw.get(0);
        } else {
            prevSP = pointsToDraw.get(pointsToDraw.size() - 1);
        }

        Rect rect = new Rect((int) prevSP.x, (int) prevSP.y, (int) prevSP.x, (int) prevSP.y);

        for (StrokePoint p : pointsToUndraw) {

            // This is a reference comparison. It skips the starting point when that point came
            // from pointsToUndraw, so no zero-length segment is drawn.
            if (prevSP == p)
                continue;

            StrokePoint currSP = p;
            float strokeWidth = paint.getStrokeWidth();
            StrokeDrawer.drawStrokePoints(prevSP.x, prevSP.y, prevSP.pressure, currSP.x, currSP.y, currSP.pressure, strokeWidth, canvas, paint);
            // Restoring the width after each call keeps the base width for the next segment and
            // for the padding, whatever StrokeDrawer leaves on the paint.
            paint.setStrokeWidth(strokeWidth);
            rect.union((int) currSP.x, (int) currSP.y);

            prevSP = currSP;
        }

        int padding = -((int) Math.ceil(paint.getStrokeWidth()) + 1);

        rect.inset(padding, padding);
        return rect;
    }

    @Override
    public Rect draw(Canvas canvas, List<StrokePoint> pointsToDraw, List<StrokePoint> pointsToUndraw) {
        if (tool == null) {
            return new Rect();
        }

        // Tool types other than PEN and HIGHLIGHTER draw nothing and return an empty rect.
        switch (tool.getToolType()) {
            case PEN:
                return drawPen(canvas, pointsToDraw, pointsToUndraw);
            case HIGHLIGHTER:
                return drawHighlighter(canvas, pointsToDraw, pointsToUndraw);
            default:
                return new Rect();
        }
    }

    /**
     * Only PenTool and HighlighterTool update a paint; any other tool is stored with both paints
     * unchanged. The zoom is read only here, so after a zoom change setTool must be called again
     * for stroke widths to follow it.
     */
    public void setTool(BaseTool tool) {
        this.tool = tool;
        if (tool instanceof PenTool) {
            penPaint.setColor(((PenTool) tool).getCurrentStroke().getColor());
            float width = ((PenTool) tool).getCurrentStroke().getWeight();
            penPaint.setStrokeWidth(DisplayUnits.cmToPixels(width, canvasView.getZoom()));

        } else if (tool instanceof HighlighterTool) {
            highlighterPaint.setColor(((HighlighterTool) tool).getStroke().getColor());
            float width = ((HighlighterTool) tool).getStroke().getWeight();
            highlighterPaint.setStrokeWidth(DisplayUnits.cmToPixels(width, canvasView.getZoom()));
        }
    }
}
