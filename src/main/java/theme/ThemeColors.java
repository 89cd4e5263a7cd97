/*
 * Looks up the two border colours straight from the context's theme, each through a single
 * attribute read that falls back to zero. The selected and unselected getters differ only in which
 * attribute they pass.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;

/** Border colours of the picker's round images, from the current theme. */
public final class ThemeColors {
    private ThemeColors() {
    }

    /** The border of a selected image: the theme's accent colour. */
    public static int getBorderColor(Context context) {
        return resolve(context, android.R.attr.colorAccent);
    }

    /** The border of an image that isn't selected: the theme's secondary text colour. */
    public static int getDefaultBorderColor(Context context) {
        return resolve(context, android.R.attr.textColorSecondary);
    }

    private static int resolve(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // A theme without the attribute yields 0, which as an ARGB int is a fully transparent
            // colour.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
