/*
 * Abstract binding for a tool item layout. It holds the LinearLayout root, a ShadowLayout, undo
 * and redo icons, and the bindings of two included popups, the color picker and the tool picker.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zennerix.android.common.view.ShadowLayout;
import com.zennerix.android.common.view.TintedImageView;

public abstract class ToolItemBinding extends ViewDataBinding {

    /**
     * A nested binding, so its views are reached through this object rather than as direct fields
     * here.
     */
    @NonNull
    public final ColorPickerPopupBinding colorPickerPopup;
    @NonNull
    public final LinearLayout toolbarRoot;
    @NonNull
    public final ShadowLayout shadowLayout;
    @NonNull
    public final TintedImageView redoButton;
    /**
     * Also a nested binding, whose icon is reached through its toolIcon field.
     */
    @NonNull
    public final ActionButtonToolPickerPopupBinding toolPickerPopup;
    /**
     * undoButton may be null, so callers have to check it.
     */
    @Nullable
    public final TintedImageView undoButton;

    protected ToolItemBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout root120
            , ShadowLayout shadowLayout
            , ColorPickerPopupBinding colorPickerPopup
            , TintedImageView toolIcon
            , ActionButtonToolPickerPopupBinding toolPickerPopup
            , TintedImageView toolIconSecondary) {
        super(bindingComponent, root, localFieldCount);
        // The field toolbarRoot takes root120. The root parameter is the binding root passed to the
        // superclass.
        this.toolbarRoot = root120;
        this.shadowLayout = shadowLayout;
        this.colorPickerPopup = colorPickerPopup;
        // The toolIcon parameter becomes redoButton and toolIconSecondary becomes undoButton, so a
        // subclass must pass the redo icon first.
        this.redoButton = toolIcon;
        this.toolPickerPopup = toolPickerPopup;
        this.undoButton = toolIconSecondary;
    }
}
