/*
 * Wraps single-attribute theme lookups. Each method asks the context for a one-element styled
 * attribute array, reads index 0 with the caller's fallback, and recycles the array in a finally
 * block, so it is handed back even when the read throws.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Reads values of the current theme's attributes, with a fallback when the theme lacks one.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean resolveBoolean(Context context, @AttrRes int attr, boolean defaultValue) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @ColorInt int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList resolveColorStateList(Context context, @AttrRes int attr, @ColorInt int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            ColorStateList colors = a.getColorStateList(0);
            // getColorStateList gives null when the theme has no value, so the fallback is wrapped
            // as a list holding that one colour for every state.
            return colors != null ? colors : ColorStateList.valueOf(defaultColor);
        } finally {
            a.recycle();
        }
    }
}
