/*
 * Concrete binding for the text input dialog. It maps two slots, passes the edit text found by id
 * and the TextInputLayout root to the base class, and binds no expressions, so executeBindings
 * only clears the pending flag set by invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.aldabex.take.notes.R;

public class DialogTextInputBinding extends DialogEditTextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // R.id.text fills slot 1, which becomes editText; slot 0 is the TextInputLayout root.
        sViewsWithIds.put(R.id.text, 1);
    }

    /**
     * Starts at -1 so a pending pass is reported before invalidateAll sets the single 0x1 bit.
     */
    private long mDirtyFlags = -1L;

    public DialogTextInputBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private DialogTextInputBinding(DataBindingComponent bindingComponent,
                                   View root,
                                   Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputEditText) bindings[1]
                , (TextInputLayout) bindings[0]
        );
        this.textInputLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // No observable slots exist, so every field change is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Consumes the flag under the lock; hasPendingBindings is false afterwards until the next
        // invalidateAll.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
