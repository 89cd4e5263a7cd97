package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeWrapperHelper {

    /**
     * Values are read by position: index 0 is android:theme and index 1 is the theme attribute.
     */
    private static final int[] themeAttrs = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };
    private static final int[] dialogAttrs = new int[] {
            R.attr.materialThemeOverlay
    };

    /**
     * android:theme wins. The theme attribute is used only when android:theme resolves
     * to 0.
     */
    private static int resolveThemeResId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int theme = a.getResourceId(0, 0);
        int themeAttr = a.getResourceId(1, 0);
        a.recycle();
        if (theme == 0) {
            theme = themeAttr;
        }
        return theme;
    }

    private static int resolveStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The view's default style attribute and resource are passed, so a style or the theme can
        // supply the overlay, not only the layout XML.
        TypedArray a = context.obtainStyledAttributes(attrs, dialogAttrs, defStyleAttr,
                defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();
        return style;
    }

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleResId = resolveStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // A context that is already a ContextThemeWrapper with this same style is not wrapped again, so
        // repeated calls do not stack identical wrappers.
        boolean wrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
        if (styleResId != 0 && !wrapped) {
            Context themedContext = new ContextThemeWrapper(context, styleResId);
            // The theme is read from the original context. It is applied with force set to true
            // after the overlay, so its values override the overlay's.
            int theme = resolveThemeResId(context, attrs);
            if (theme != 0) {
                themedContext.getTheme().applyStyle(theme, true);
            }
            return themedContext;
        }
        // The original context is returned when no overlay resolves or when it is already applied.
        return context;
    }
}
