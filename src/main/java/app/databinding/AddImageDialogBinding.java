/*
 * Abstract binding for the dialog_add_image layout that exposes its two text views as final fields
 * filled by a subclass through the protected constructor. inflate passes the default component to
 * inflateWithBindingComponent, which inflates the layout without a parent and casts the result to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class AddImageDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView primaryText;
    @NonNull
    public final TextView secondaryText;

    protected AddImageDialogBinding(Object _bindingComponent, View _root,
        int _localFieldCount, TextView primaryText,
        TextView secondaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
    @NonNull
    public static AddImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithBindingComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AddImageDialogBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater,
         Object component) {
        // No parent is given, so the inflated root gets no container layout params until the
        // caller attaches it.
        return (AddImageDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_add_image, null, false, component);
    }
}
