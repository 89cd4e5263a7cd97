/*
 * Converts Android Rect and RectF values to and from proto messages, one pair of methods per type.
 * The readers write into a rectangle the caller supplies, and a private overload unboxes each
 * field.
 */
package com.aldabex.take.notes.utils;

import android.graphics.Rect;
import android.graphics.RectF;

import com.aldabex.notes.data.proto.RectFProto;
import com.aldabex.notes.data.proto.RectProto;

/**
 * Rectangles to and from their proto messages. A missing message leaves the rectangle as it is;
 * a missing field reads as 0.
 */
public final class RectProtoUtils {

    private RectProtoUtils() {
    }

    /**
     * This writes into the caller's rect instead of returning a new one. With a null message, the
     * out rect keeps whatever values it already had.
     */
    public static void rectFFromProto(RectFProto proto, RectF out) {
        if (proto == null) {
            return;
        }
        out.set(orZero(proto.left), orZero(proto.top), orZero(proto.right), orZero(proto.bottom));
    }

    /**
     * This builds a fresh message on each call from the four float edges and only reads the rect.
     */
    public static RectFProto rectFToProto(RectF rect) {
        return new RectFProto(rect.left, rect.right, rect.top, rect.bottom);
    }

    public static void rectFromProto(RectProto proto, Rect out) {
        if (proto == null) {
            return;
        }
        out.set(orZero(proto.left), orZero(proto.top), orZero(proto.right), orZero(proto.bottom));
    }

    /**
     * This is the integer counterpart of rectFToProto and builds a new message from the rect's int
     * edges.
     */
    public static RectProto rectToProto(Rect rect) {
        return new RectProto(rect.left, rect.right, rect.top, rect.bottom);
    }

    private static float orZero(Float value) {
        return value != null ? value : 0f;
    }

    /**
     * Java picks this overload or the Float one by the boxed type of the proto field passed in.
     */
    private static int orZero(Integer value) {
        return value != null ? value : 0;
    }
}
