/*
 * Tints colors that equal the theme's surface color toward the theme's elevation overlay color, by
 * an amount that grows with a pixel height. The constructor reads the overlay switch, the overlay
 * color, the surface color and the screen density once. apply checks the switch and the surface
 * match, then blend turns the height into a ratio through computeRatio and layers the overlay
 * color at that ratio while keeping the input's alpha.
 */
package evretia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorBooster {

    private final float density;
    private final int targetColor;
    private final int blendColor;
    private final boolean enabled;

    public ColorBooster(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.blendColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.targetColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        this.density = metrics.density;
    }

    private boolean matchesTarget(int color) {
        // Alpha is forced to 255, so a translucent copy of the surface color still matches.
        int opaqueColor = ColorUtils.setAlphaComponent(color, 255);
        return opaqueColor == this.targetColor;
    }

    public float computeRatio(float pixels) {
        if ((density <= 0f) || (pixels <= 0f)) {
            return 0f;
        }

        // Example: 16 px at density 2 is 8 dp, log1p gives about 2.197, amount is about 11.89 and
        // the ratio about 0.119.
        float dpi = pixels / density;
        float log = (float) Math.log1p(dpi);
        float amount = 2f + log * 4.5f;
        float percentage = amount / 100f;
        return Math.min(percentage, 1f);
    }

    public int blend(int color, float pixels) {
        float ratio = computeRatio(pixels);
        int originalAlpha = Color.alpha(color);
        // Layering works on the opaque color and the original alpha is put back afterwards, so
        // only the RGB channels change.
        int opaqueColor = ColorUtils.setAlphaComponent(color, 255);
        int blended = MaterialColors.layer(opaqueColor, blendColor, ratio);
        return ColorUtils.setAlphaComponent(blended, originalAlpha);
    }

    public int apply(int color, float pixels) {
        if (!enabled || !matchesTarget(color)) {
            return color;
        }
        return blend(color, pixels);
    }



    public boolean isEnabled() {
        return enabled;
    }
}
