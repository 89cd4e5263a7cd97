/*
 * A mutable point with x, y and pressure, where pressure defaults to 1. It converts to and from
 * PointProto, can be mapped through an android Matrix, and compares coordinates within a fixed
 * 1e-7 tolerance rather than by exact float equality.
 */
package annotation;

import android.graphics.Matrix;

import com.aldabex.notes.data.proto.PointProto;
import com.squareup.wire.Wire;

/**
 * A Point represents a mutable 2d point with a pressure attribute.
 */
public class Point {

    private static final float[] mapBuffer = new float[2];
    float x,y, pressure = 1.0f;

    public void reset() {
        set(0.0f, 0.0f, 1.0f);
    }

    /** Map this point by a matrix type */
    public static void transform(Point p, Matrix type) {
        // mapPoints works on float arrays, so the coordinates pass through the static two-element
        // buffer and back, and pressure is left unchanged.
        mapBuffer[0] = p.x;
        mapBuffer[1] = p.y;
        type.mapPoints(mapBuffer);
        p.x = mapBuffer[0];
        p.y = mapBuffer[1];
    }

    public static Point fromProto(PointProto pt) {
        Point p = new Point(Wire.get(pt.x, PointProto.DEFAULT_X),
                            Wire.get(pt.y, PointProto.DEFAULT_Y),
                            Wire.get(pt.pressure, PointProto.DEFAULT_PRESSURE));
        return p;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    // Copy constructor
    public Point(Point point) {
        super();
        this.set(point);
    }

    /**
     * Pressure keeps its field initializer value of 1.
     */
    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float pressure) {
        this(x,y);
        this.pressure = pressure;
    }

    public Point() {
        x =0.0f;
        y = 0.0f;
        pressure = 1.0f;
    }

    public void set(Point p) {
        // A null source resets the point to (0, 0) with pressure 1 instead of throwing.
        if( p == null) {
            reset();
        }
        else
            set(p.x, p.y, p.pressure);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float pressure){
        set(x,y);
        this.pressure = pressure;
    }

    public float getX () {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Unlike equals, this ignores pressure, so (1, 2, 0.5) is near (1, 2, 1.0) but not equal to
     * it.
     */
    public boolean isNear(Point p) {
        return Math.abs(x - p.x) < 0.0000001f
               && Math.abs(y - p.y) < 0.0000001f;
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public boolean equals(Object p) {
        if (p instanceof Point) {
            Point pt = (Point) p;
            return  Math.abs(x -pt.x) < 0.0000001f  &&
                    Math.abs(y - pt.y) < 0.0000001f  &&
                    Math.abs(pressure - pt.pressure) < 0.0000001f;
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Each field is divided by the tolerance and truncated to an int, so x = 0.5 contributes
        // 5,000,000, and values beyond the int range saturate under Java's float-to-int
        // conversion.
        result = 31 * result + (int) (this.x/0.0000001f);
        result = 31 * result + (int) (this.y/0.0000001f);
        result = 31 * result + (int) (this.pressure/0.0000001f);

        return result;
    }

    public PointProto toProto() {
        // A pressure equal to the default is written as null so that the proto field stays unset,
        // and fromProto restores it through Wire.get with the same default.
        Float saved_pressure = pressure == PointProto.DEFAULT_PRESSURE
                                   ? null : pressure;
        return new PointProto(x,y, saved_pressure);
    }

    @Override
    public String toString(){
        return String.format("(%ff, %ff, %ff)",
                x,y, pressure);
    }
}
