/*
 * Holds a ShapeDrawable together with x and y offsets that start at zero and are only stored here.
 * Width, height and resizing are passed to the drawable's Shape. applyPaint ignores its argument,
 * so the drawable's own paint is never replaced here.
 */
package com.aldabex.take.notes.ui.widget;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder {

    private float offsetX = 0;
    private float offsetY = 0;
    private ShapeDrawable shape;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }

    public float getHeight2() {
        // Reads the size from the Shape, not from the drawable's bounds.
        return shape.getShape().getHeight();
    }
    public ShapeDrawable getShape() {
        return shape;
    }
    public float getWidth2() {
        return shape.getShape().getWidth();
    }
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void resize2(float width, float height) {
        shape.getShape().resize(width, height);
    }

    public void setOffsetX(float value) {
        offsetX = value;
    }

    public void setOffsetY(float value) {
        offsetY = value;
    }

    public void applyPaint(Paint newPaint) {
        // no-op
    }
}
