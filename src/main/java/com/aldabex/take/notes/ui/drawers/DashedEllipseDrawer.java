/*
 * Draws an EllipseTool's oval on the canvas, then a dashed rectangle around it. Both passes share
 * one Paint and one RectF held by the instance. The oval pass sets the tool's colour and a
 * zoom-scaled stroke width. The boundary pass switches on the dash effect and a 1 px width, and
 * clears the effect afterwards so the next oval is drawn solid.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.aldabex.take.notes.tools.EllipseTool;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

/**
 * Class for drawing both the shape and the dashed selection boundary
 */
public class DashedEllipseDrawer extends CanvasOnlyDrawer {
    // used to draw the dash boundary around circle shapes:
    // 10 px on, 5 px off
    private static final PathEffect dashEffect = new DashPathEffect(new float[]{10, 5}, 0);

    private final Paint paint;
    private final RectF bounds;

    public DashedEllipseDrawer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
    }
    public float getDefaultWidth() { return 1; }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof EllipseTool)) {
            throw new IllegalArgumentException("drawable is not of type EllipseTool");
        }
        EllipseTool tool = (EllipseTool) drawable;
        paint.setColor(tool.getColor());
        float strokeWidthPixels = DisplayUnits.cmToPixels(tool.getStrokeWidth(), viewport.getZoom());
        paint.setStrokeWidth(strokeWidthPixels);

        // The tool's bounds are in centimetres; mapRect turns them into canvas pixels with the
        // viewport's offset and zoom.
        ToolDrawer.mapRect(bounds, tool.getBounds(), viewport.getOffsetX(), viewport.getOffsetY(), viewport.getZoom());

        canvas.drawOval(bounds, paint);

        paint.setPathEffect(dashEffect);
        paint.setStrokeWidth(1);

        // Add insets to compensate for half drawn stroke width from actual shape bounds
        float strokeInset = strokeWidthPixels / 2;
        // A 6 px stroke gives an inset of 3 px, so a 100×50 px oval gets a 106×56 px rectangle
        // along the stroke's outer edge.
        bounds.set(
                bounds.left - strokeInset,
                bounds.top - strokeInset,
                bounds.right + strokeInset,
                bounds.bottom + strokeInset
        );
        canvas.drawRect(bounds, paint);
        paint.setPathEffect(null);
    }
}
