/*
 * Outlines an eraser's rectangle on the screen canvas in the theme's accent colour, with
 * Color.BLUE passed as the fallback. The Paint and the scratch RectF are built once in the
 * constructor. Each draw only maps the eraser rectangle from centimetres to pixels and strokes it.
 */
package com.aldabex.take.notes.ui.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.tools.AbstractEraserTool;
import com.aldabex.take.notes.tools.TrueEraserTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

import theme.ThemeUtils;

public class EraserDrawer extends CanvasOnlyDrawer {
    private final float strokeWidth;
    private final Paint paint;
    private final RectF bounds;

    public EraserDrawer(Context context) {
        // The width is density × 1 px and is never scaled by zoom: at density 2 the outline stays
        // 2 px wide at every zoom.
        strokeWidth = context.getResources().getDisplayMetrics().density * 1.0F;
        int accentColor = ThemeUtils.resolveColor(context, R.attr.colorAccent, Color.BLUE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(accentColor);
        paint.setStrokeWidth(strokeWidth);
        bounds = new RectF();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }


    // Implementations of ToolDrawer methods
    /**
     * Draws the outline of the eraser's rectangle.
     */
    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        // Only TrueEraserTool is accepted; other AbstractEraserTool types are rejected here.
        if (!(drawable instanceof TrueEraserTool)) {
            throw new IllegalArgumentException("drawable is not of type TrueEraserTool");
        }
        AbstractEraserTool tool = (TrueEraserTool) drawable;
        float xOffset = viewport.getOffsetX();
        float yOffset = viewport.getOffsetY();
        float zoom = viewport.getZoom();

        ToolDrawer.mapRect(bounds, tool.getEraserRect(), xOffset, yOffset, zoom);

        canvas.drawRect(bounds, paint);
    }
}
