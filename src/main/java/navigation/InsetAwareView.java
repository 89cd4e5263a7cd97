/*
 * Every window insets dispatch to this view reaches subclasses through applyInsets.
 */
package navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Vertical container that hands the window insets it receives to {@link #applyInsets} and draws
 * itself (subclasses paint behind the insets).
 */
public abstract class InsetAwareView extends LinearLayout {

    public InsetAwareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw when it has no background; this turns drawing back on.
        setWillNotDraw(false);
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            applyInsets(insets);
            // Returned unconsumed, so the insets still reach the children.
            return insets;
        });
    }

    protected abstract void applyInsets(WindowInsetsCompat insets);
}
