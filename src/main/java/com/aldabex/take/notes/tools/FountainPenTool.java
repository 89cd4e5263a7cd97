/*
 * Draws a smooth stroke whose width follows drawing speed instead of device pressure, which onMove
 * ignores. onMove drops points too close to the last accepted one and holds back points arriving
 * less than 32 time units after it. It passes the rest to addPoint, which turns speed into a
 * smoothed value and maps it through pressureCurve into the point's pressure. commit adds any
 * held-back point, gives a lone point full pressure, clears the speed state and then calls the
 * base commit. lastX3, lastY3, lastTime2 and smoothedPressure carry state from one point to the
 * next.
 */
package com.aldabex.take.notes.tools;

import android.util.Log;
import android.view.animation.Interpolator;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.FountainPenDrawer;
import com.aldabex.take.notes.utils.DebugFlags;

import annotation.Point;
import annotation.SmoothStroke;
import annotation.Stroke;

/**
 * Speed is the determiner of pressure for this particular tool. The
 * customizable interpolator is used to customize how pressure is
 * increased or decreased over speed.
 */

public class FountainPenTool extends AbstractPenTool {
    private static final FountainPenDrawer drawer = new FountainPenDrawer();
    /**
     * Shared by all instances and public.
     */
    public static final Interpolator pressureCurve =
            new PressureInterpolator(0.25f, 0.25f, 0.5f);
    /**
     * Time of the last accepted point; 0 means none yet.
     */
    private long lastTime2 = 0;
    private float smoothedPressure = 0;
    /**
     * Latest held-back point; pendingTime 0 means none is held.
     */
    private float pendingX;
    private float pendingY;
    private long pendingTime;

    public FountainPenTool() {
        super(ToolType.FOUNTAIN_PEN);
    }

    private static float computeSpeed(float lastX, float lastY, long lastTime,
                                      float x, float y, long time, float zoom) {
        // Speed is distance per time unit scaled by zoom; a zero timeDelta makes this double
        // division give Infinity or NaN, which addPoint replaces.
        double distance = Math.hypot(x - lastX, y - lastY);
        long timeDelta = time - lastTime;

        return (float) (distance / timeDelta * zoom);
    }

    private boolean addPoint(float x, float y, long time) {
        float pressure;

        if (currentStroke.getPointCount() == 0) {
            // The first point gets a raw value of about 0.00667, two thirds of the 0.01 cap.
            pressure = 0.01f * (2f / 3f);
        } else {
            float zoom = document.getMetadata().getZoom();
            float speed = computeSpeed(lastX3, lastY3, lastTime2, x, y, time, zoom);
            // Speed is capped at 0.01 and blended 1:3 with the previous value; for example
            // smoothed 0.004 and speed 0.02 give 0.01*0.25 + 0.004*0.75 = 0.0055.
            pressure = Math.min(Float.isNaN(speed) || Float.isInfinite(speed) ?
                                smoothedPressure :
                                speed, 0.01f) * 0.25f + smoothedPressure * 0.75f;
        }

        // Dividing by 0.01 scales the value to 0..1; the curve is inverted so faster gives
        // thinner, then clamped to 0.25..1. The first point's 0.667 maps to 1.5*0.667 - 0.5 = 0.5,
        // giving pressure 0.5.
        float curvedPressure = Math.min(Math.max(1 - pressureCurve.getInterpolation(
                pressure / 0.01f), 0.25f), 1f);

        currentStroke.addPoint(new Point(x, y, curvedPressure));

        // Repaint area is the whole stroke's bounds.
        strokeBounds.set(currentStroke.getBounds());

        lastX3 = x;
        lastY3 = y;
        lastTime2 = time;
        smoothedPressure = pressure;

        if (DebugFlags.debugEnabled) {
            Log.d("Pressure", "(" + x + ", " + y + ") has pressure " + curvedPressure);
        }

        invalidate(strokeBounds);

        return true;
    }

    @Override
    protected void reducePoints() {
        // Empty, replacing the inherited behaviour.
        return;
    }

    @Override
    public boolean commit() {
        long time = pendingTime;

        if (time > 0) {
            // Adds the last held-back position so the stroke ends where the pointer stopped.
            addPoint(pendingX, pendingY, time);
        }

        // A single-point stroke, such as a tap, gets full pressure; markDirty flags the stroke
        // after its point was changed in place.
        if (currentStroke.getPointCount() == 1) {
            ((Point) currentStroke.getPoints().get(0)).setPressure(1f);
            currentStroke.markDirty();
        }

        // Clears all speed state so the next stroke starts fresh.
        pendingX = 0;
        pendingY = 0;
        pendingTime = 0;
        lastTime2 = 0;
        smoothedPressure = 0;

        return super.commit();
    }

    @Override
    public boolean onMove(float x, float y, float pressure, long time) {
        x -= startX;
        y -= startY;

        int pointCount = currentStroke.getPointCount();

        if (pointCount > 0) {
            // Closeness threshold is the full weight while there is one point and half the weight
            // after; a move is dropped only when it is within the threshold on both axes.
            float weight = pointCount > 1 ?
                    currentStroke.getWeight() / 2 :
                    currentStroke.getWeight();

            if (Math.abs(lastX3 - x) < weight && Math.abs(lastY3 - y) < weight) {
                return false;
            }

            // Points arriving too soon are held back until a later move or the commit
            if (time - lastTime2 < 32) {
                pendingX = x;
                pendingY = y;
                pendingTime = time;
                return false;
            }

            // An accepted point supersedes any held-back one, so that one is discarded.
            if (pendingTime > 0) {
                pendingX = 0;
                pendingY = 0;
                pendingTime = 0;
            }
        } else {
            // A new stroke starts with no held-back point and no smoothing history.
            pendingX = 0;
            pendingY = 0;
            pendingTime = 0;
            lastTime2 = 0;
            smoothedPressure = 0;
        }

        return addPoint(x, y, time);
    }

    @Override
    public Stroke createStroke() {
        return new SmoothStroke();
    }

    @Override
    public FountainPenDrawer getDrawer() {
        return drawer;
    }

    public SmoothStroke getStroke() {
        return (SmoothStroke) super.getCurrentStroke();
    }

    /**
     * Piecewise curve: rises linearly from 0 to easeStart below easeMid, stays at easeStart up to
     * easeEnd, then rises linearly to 1 at input 1. With (0.25, 0.25, 0.5), input 0.1 gives 0.1,
     * 0.3 gives 0.25 and 0.75 gives 0.625.
     */
    public static class PressureInterpolator implements Interpolator {
        private final float easeStart;
        private final float easeMid;
        private final float easeEnd;

        public PressureInterpolator(float easeStart, float easeMid, float easeEnd) {
            this.easeStart = easeStart;
            this.easeMid = easeMid;
            this.easeEnd = easeEnd;
        }

        @Override
        public float getInterpolation(float input) {
            if (input < easeMid) {
                return input * (easeStart / easeMid);
            }

            if (input > easeEnd) {
                // k makes the line pass through (easeEnd, easeStart) and (1, 1); here k = 0.75 /
                // 0.5 = 1.5.
                float k = (1f - easeStart) / (1f - easeEnd);
                return k * input - k + 1f;
            }

            return easeStart;
        }
    }
}
