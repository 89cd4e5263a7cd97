/*
 * Both getters share one loading step and differ only in the tint applied: either a single colour,
 * or a state list that changes colour with the view's state, such as pressed or selected.
 */
package tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Loads a drawable resource and tints a mutated copy, so other users of the same resource keep
 * their colors.
 */
public final class DrawableTinter {

    private DrawableTinter() {
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int resId, @ColorInt int color) {
        Drawable drawable = load(context, resId);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int resId, ColorStateList colors) {
        Drawable drawable = load(context, resId);
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /**
     * mutate comes before wrap so the tint lands on this drawable's own state, not on the state
     * shared by every drawable loaded from the resource. An unknown id fails here, with the id in
     * the message, rather than as a null later.
     */
    private static Drawable load(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            throw new IllegalArgumentException("No drawable for resource " + resId);
        }
        return DrawableCompat.wrap(drawable.mutate());
    }
}
