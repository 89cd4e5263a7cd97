/*
 * View binding for a divider layout whose root is a FrameLayout. It is built either from an
 * existing view through bind or by inflating list_divider_light.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.take.notes.R;

public final class ListDividerLightBinding {
    @NonNull
    private final FrameLayout root;

    private ListDividerLightBinding(@NonNull FrameLayout rootView120) {
        this.root = rootView120;
    }

    @NonNull
    public static ListDividerLightBinding bind(@NonNull View rootView) {
        // Fails fast with a NullPointerException naming the parameter; a view that is not a
        // FrameLayout fails the cast below instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ListDividerLightBinding((FrameLayout) rootView);
    }

    @NonNull
    public static ListDividerLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListDividerLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params; the view is
        // added to the parent afterwards when requested.
        View view = inflater.inflate(R.layout.list_divider_light, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
