/*
 * Abstract base for the tool picker popup binding, exposing its single TintedImageView so callers
 * can reach the icon without a view lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

public abstract class ActionButtonToolPickerPopupBinding extends ViewDataBinding {

    @NonNull
    public final TintedImageView toolIcon;

    protected ActionButtonToolPickerPopupBinding(Object bindingComponent, View root, int localFieldCount
            , TintedImageView toolIcon) {
        super(bindingComponent, root, localFieldCount);
        this.toolIcon = toolIcon;
    }

    @Nullable
    @Deprecated
    public static ActionButtonToolPickerPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActionButtonToolPickerPopupBinding) ViewDataBinding.inflateInternal(inflater, R.layout.action_button_tool_picker_popup, null, false, component);
    }
}
