/*
 * Abstract binding for the color picker popup, holding its FrameLayout and the color swatch view
 * inside it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

public abstract class ColorPickerPopupBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout swatchLayout;
    @Nullable
    public final ColorSwatchCircleView swatch;

    protected ColorPickerPopupBinding(Object bindingComponent, View root, int localFieldCount
            , FrameLayout swatchLayout
            , ColorSwatchCircleView swatch) {
        super(bindingComponent, root, localFieldCount);
        this.swatchLayout = swatchLayout;
        this.swatch = swatch;
    }

    @Nullable
    @Deprecated
    public static ColorPickerPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ColorPickerPopupBinding) ViewDataBinding.inflateInternal(inflater, R.layout.action_button_color_picker_popup, null, false, component);
    }
}
