/*
 * Abstract binding for the edit-text dialog layout, exposing the TextInputEditText and its
 * TextInputLayout; the static bind methods attach it to an already inflated view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.aldabex.take.notes.R;

public abstract class DialogEditTextBinding extends ViewDataBinding {

    @NonNull
    public final TextInputEditText editText;
    @NonNull
    public final TextInputLayout textInputLayout;

    protected DialogEditTextBinding(Object bindingComponent, View root, int localFieldCount
            , TextInputEditText editText
            , TextInputLayout textInputLayout) {
        super(bindingComponent, root, localFieldCount);
        this.editText = editText;
        this.textInputLayout = textInputLayout;
    }

    @Nullable
    public static DialogEditTextBinding bind(@NonNull View root) {
        // Uses the default component from DataBindingUtil.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static DialogEditTextBinding bind(@NonNull View root, @Nullable Object component) {
        // Calls the inherited bind with the dialog_edit_text layout id and casts the result, so a
        // null return passes through as null.
        return (DialogEditTextBinding) bind(component, root, R.layout.dialog_edit_text);
    }
}
