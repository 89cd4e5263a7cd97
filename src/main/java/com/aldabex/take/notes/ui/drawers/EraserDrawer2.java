/*
 * Draws the eraser's current rectangle on the screen canvas as a dashed outline in the theme's
 * accent colour. The constructor builds one paint and one rectangle, sized by screen density. Each
 * drawOnCanvas call maps the eraser rectangle through the viewport's offset and zoom into that
 * shared rectangle and then strokes it, so the rectangle's contents are overwritten on every call.
 */
package com.aldabex.take.notes.ui.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.tools.AbstractEraserTool;
import com.aldabex.take.notes.tools.StrokeEraserTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

import theme.ThemeUtils;

public class EraserDrawer2 extends CanvasOnlyDrawer {

    private final RectF bounds;
    private final Paint dashPaint;
    private final float strokeWidth;

    public EraserDrawer2(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;

        // One density-independent pixel: a density of 2.0 gives a 2-pixel outline, and the dash
        // pattern below scales the same way, to 16 pixels on and 8 off.
        strokeWidth = 1 * density;

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{
                8 * density, 4 * density
        }, 0));
        dashPaint.setColor(ThemeUtils.resolveColor(context, R.attr.colorAccent, Color.BLUE));
        dashPaint.setStrokeWidth(strokeWidth);

        // Reused by every draw so that no rectangle is allocated per frame; its contents are only
        // meaningful until the next call.
        bounds = new RectF();
    }

    @Override
    public void drawOnCanvas(final Drawable drawable, final PageViewport viewport, final Canvas canvas) {
        // Only StrokeEraserTool instances are accepted. Any other drawable, including null, fails
        // fast with IllegalArgumentException.
        if (!(drawable instanceof StrokeEraserTool)) {
            throw new IllegalArgumentException("drawable is not of type StrokeEraserTool");
        }
        AbstractEraserTool eraser = (StrokeEraserTool) drawable;

        final float viewOffsetX = viewport.getOffsetX();
        final float viewOffsetY = viewport.getOffsetY();
        final float viewZoom = viewport.getZoom();

        ToolDrawer.mapRect(bounds, eraser.getEraserRect(), viewOffsetX, viewOffsetY, viewZoom);

        canvas.drawRect(bounds, dashPaint);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
