/*
 * Builds the same layout on every API level: normal alignment, no extra line spacing and font
 * padding included.
 */
package textlayout;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays out text left-aligned and wrapped at a width, for measuring and drawing.
 */
public final class TextLayouts {

    private TextLayouts() {
    }

    public static StaticLayout buildLayout(CharSequence text, TextPaint paint, int width) {
        if (Build.VERSION.SDK_INT >= 23) {
            // setLineSpacing takes the added spacing first and the multiplier second, the reverse
            // of the old constructor, so both calls mean add 0 and multiply by 1.
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(true)
                    .build();
        }
        //noinspection deprecation
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }
}
