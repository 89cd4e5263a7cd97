/*
 * Works out which way a SurfaceView's content is rotated, and applies rotations to canvases,
 * rectangles and surface buffers. getDisplayRotation uses the surface's transform hint when it
 * recognises it and otherwise the display rotation. Both results then pass through
 * normalizeRotation, which reads a system property once when the class loads. buildRotationMatrix
 * backs both applyRotation and rotateRect, so a canvas and its dirty rectangles rotate the same
 * way. Surface methods outside the public SDK are reached by reflection. The supports* probes
 * report whether those methods exist, and the setters return false when a method is missing or
 * fails.
 */
package ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayRotation {

    /**
     * Read once when the class loads. If android.os.SystemProperties can't be reached,
     * getSystemProperty yields "ORIENTATION_0", which leaves rotations unchanged.
     */
    private static String orientationProperty = getSystemProperty("ro.surface_flinger.primary_display_orientation","ORIENTATION_0");

    /**
     * Transform-hint values. mapTransformHint reads hintFlipA, hintFlipB and hintFlipC as
     * ROTATION_90, ROTATION_180 and ROTATION_270. setRotation writes them for ROTATION_270,
     * ROTATION_180 and ROTATION_90 respectively.
     */
    private static int hintFlipA = 4;
    private static int hintFlipB = 3;
    private static int hintFlipC = 7;

    // Adjusts a rotation by the primary display's native orientation
    private static int normalizeRotation(int rot) {
        // Each case adds a fixed number of quarter turns, modulo four: ORIENTATION_90 adds one,
        // ORIENTATION_180 two and ORIENTATION_270 three. For example, under ORIENTATION_90,
        // ROTATION_270 wraps round to ROTATION_0. Property values not listed here, and rotations
        // outside the four Surface constants, come back unchanged.
        switch (orientationProperty) {
            case "ORIENTATION_0":
                return rot;
            case "ORIENTATION_270":
                switch (rot) {
                    case Surface.ROTATION_0:
                        return Surface.ROTATION_270;
                    case Surface.ROTATION_90:
                        return Surface.ROTATION_0;
                    case Surface.ROTATION_180:
                        return Surface.ROTATION_90;
                    case Surface.ROTATION_270:
                        return Surface.ROTATION_180;
                    default:
                        return rot;
                }
            case "ORIENTATION_180":
                switch (rot) {
                    case Surface.ROTATION_0:
                        return Surface.ROTATION_180;
                    case Surface.ROTATION_90:
                        return Surface.ROTATION_270;
                    case Surface.ROTATION_180:
                        return Surface.ROTATION_0;
                    case Surface.ROTATION_270:
                        return Surface.ROTATION_90;
                    default:
                        return rot;
                }
            case "ORIENTATION_90":
                switch (rot) {
                    case Surface.ROTATION_0:
                        return Surface.ROTATION_90;
                    case Surface.ROTATION_90:
                        return Surface.ROTATION_180;
                    case Surface.ROTATION_180:
                        return Surface.ROTATION_270;
                    case Surface.ROTATION_270:
                        return Surface.ROTATION_0;
                    default:
                        return rot;
                }
            default:
                return rot;
        }
    }

    /**
     * Returns one of the Surface.ROTATION_* constants for the view's current surface. The fallback
     * branch dereferences view.getDisplay(), which Android returns as null for a view that is not
     * attached to a window.
     */
    public static int getDisplayRotation(SurfaceView view) {

        int transform = getTransformHint(view.getHolder().getSurface());

        // Only 0 and the three hint fields are used directly. Any other hint, including the -1
        // that getTransformHint returns when the method is missing or fails, falls through to the
        // display's own rotation.
        if (transform == 0 || transform == hintFlipA || transform == hintFlipB || transform == hintFlipC)
            return normalizeRotation(mapTransformHint(transform));
        else
            return normalizeRotation(view.getDisplay().getRotation());
    }

    /**
     * Rotates about the origin, then shifts the result back into positive coordinates. For
     * ROTATION_90 a point (x, y) becomes (height - y, x), so an area of width 100 and height 50
     * lands on x 0..50 and y 0..100. ROTATION_180 gives (width - x, height - y) and ROTATION_270
     * gives (y, width - x). Any other value returns the identity matrix.
     */
    private static Matrix buildRotationMatrix(int rotation, int width, int height) {
        Matrix matrix = new Matrix();

        if (rotation == Surface.ROTATION_90) {
            matrix.setRotate(90);
            matrix.postTranslate(height, 0);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.setRotate(180);
            matrix.postTranslate(width, height);
        } else if (rotation == Surface.ROTATION_270) {
            matrix.setRotate(270);
            matrix.postTranslate(0, width);
        }

        return matrix;
    }

    /**
     * Reaches SystemProperties.get through reflection. Any of the four reflective failures returns
     * defaultValue instead of throwing.
     */
    private static String getSystemProperty(String property, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get", String.class, String.class);
            return (String) getter.invoke(null, property, defaultValue);
        } catch (ClassNotFoundException e) {
            return defaultValue;
        } catch (NoSuchMethodException e) {
            return defaultValue;
        } catch (InvocationTargetException e) {
            return defaultValue;
        } catch (IllegalAccessException e) {
            return defaultValue;
        }
    }

    /**
     * Returns -1 when Surface has no public getTransformHint or the call fails.
     */
    private static int getTransformHint(Surface surface) {
        try {
            Method getter = Surface.class.getMethod("getTransformHint");
            return (Integer) getter.invoke(surface);
        } catch (NoSuchMethodException e) {
            return -1;
        } catch (InvocationTargetException e) {
            return -1;
        } catch (IllegalAccessException e) {
            return -1;
        }
    }

    /**
     * Any value other than 0 and the three hint fields maps to ROTATION_0, though
     * getDisplayRotation only passes those four values.
     */
    private static int mapTransformHint(int transform) {
        if (transform == 0)
            return Surface.ROTATION_0;
        if (transform == hintFlipA)
            return Surface.ROTATION_90;
        if (transform == hintFlipB)
            return Surface.ROTATION_180;
        if (transform == hintFlipC)
            return Surface.ROTATION_270;

        return Surface.ROTATION_0;
    }

    /**
     * This probe and the two below only check that a public method with that signature exists on
     * Surface; they never call it.
     */
    private static boolean supportsBuffersDimensions() {
        try {
            Surface.class.getMethod("setBuffersDimensions", new Class[]{int.class, int.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean supportsBuffersTransform() {
        try {
            Surface.class.getMethod("setBuffersTransform", new Class[]{int.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean supportsSharedBufferMode() {
        try {
            Surface.class.getMethod("setSharedBufferMode", new Class[]{boolean.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Reports true only on devices that declare the "org.chromium.arc" system feature and whose
     * Surface has setSharedBufferMode.
     */
    public static boolean supportsSharedBuffers(Context context) {
        return isArcDevice(context) && supportsSharedBufferMode();
    }

    /**
     * Requires shared-buffer support plus both buffer setters that setRotation calls.
     */
    public static boolean supportsBufferTransforms(Context context) {
        return supportsSharedBuffers(context) && supportsBuffersTransform() && supportsBuffersDimensions();
    }

    /**
     * setMatrix replaces the canvas's whole matrix rather than concatenating, so any transform set
     * earlier on the canvas is discarded.
     */
    public static void applyRotation(Canvas canvas, int rotation, int width, int height) {
        Matrix matrix = buildRotationMatrix(rotation, width, height);
        canvas.setMatrix(matrix);
    }

    /**
     * roundOut pushes fractional mapped edges outward, so the returned rect covers the whole
     * rotated input.
     */
    public static Rect rotateRect(Rect rect, int rotation, int width, int height) {
        Matrix matrix = buildRotationMatrix(rotation, width, height);
        RectF rectF = new RectF(rect);
        matrix.mapRect(rectF);
        Rect out = new Rect();
        rectF.roundOut(out);

        return out;
    }

    private static boolean isArcDevice(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc");
    }

    /**
     * For quarter turns the buffers take the view's height and width swapped, so a 1080x1920 view
     * gets 1920x1080 buffers. The transform is set on every call, using 0 for ROTATION_0 or any
     * unknown value. The boolean results of both setters are ignored.
     */
    public static void setRotation(SurfaceView surfaceView, int rotation) {
        Surface surface = surfaceView.getHolder().getSurface();
        int height = surfaceView.getHeight();
        int width = surfaceView.getWidth();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setBuffersDimensions(surface, height, width);
        }

        int transform = 0;
        if (rotation == Surface.ROTATION_0) {
            transform = 0;
        } else if (rotation == Surface.ROTATION_90) {
            transform = hintFlipC;
        } else if (rotation == Surface.ROTATION_180) {
            transform = hintFlipB;
        } else if (rotation == Surface.ROTATION_270) {
            transform = hintFlipA;
        }

        setBuffersTransform(surface, transform);
    }

    /**
     * Returns true only when the reflected call returns 0. A nonzero status or any reflective
     * failure returns false, and setBuffersTransform and setSharedBufferMode follow the same rule.
     */
    private static boolean setBuffersDimensions(Surface surface, int width, int height) {
        try {
            Method m = Surface.class.getMethod("setBuffersDimensions", new Class[]{int.class, int.class});

            int error = (Integer) m.invoke(surface, width, height);
            if (error == 0) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }

        return false;
    }

    private static boolean setBuffersTransform(Surface surface, int transform) {
        try {
            Method m = Surface.class.getMethod("setBuffersTransform", new Class[]{int.class});

            int error = (Integer) m.invoke(surface, transform);
            if (error == 0) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }

        return false;
    }

    /**
     * Callers can check supportsSharedBuffers first; without that check, a missing method just
     * makes this return false.
     */
    public static boolean setSharedBufferMode(Surface surface, boolean enable) {
        try {
            Method m = Surface.class.getMethod("setSharedBufferMode", new Class[]{boolean.class});

            int error = (Integer) m.invoke(surface, enable);
            if (error == 0) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }

        return false;
    }
}
