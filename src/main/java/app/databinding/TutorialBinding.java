/*
 * Binding for a layout whose ShadowLayout root holds two buttons. It observes nothing and binds no
 * variables, so it only hands the buttons to the superclass and keeps the minimal dirty-flag
 * bookkeeping that the data-binding base expects.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.ShadowLayout;

public class TutorialBinding extends WelcomeBannerGridItemBinding  {

    private static final IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS;

    static {
        VIEW_IDS = new SparseIntArray();
        // These views are found by view id rather than binding tag: tutorial goes to slot 1,
        // dismiss to slot 2, and the root is slot 0.
        VIEW_IDS.put(R.id.tutorial, 1);
        VIEW_IDS.put(R.id.dismiss, 2);
    }


    // views
    private final ShadowLayout shadowLayout;

    // dirty flag
    private long dirtyFlags = -1;

    public TutorialBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEW_IDS));
    }

    private TutorialBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are zero observable slots. Slot 2 (dismiss) is passed before slot 1 (tutorial), so
        // the superclass parameter order decides which field receives which button.
        super(bindingComponent, root, 0
            , (Button) bindings[2]
            , (Button) bindings[1]
        );
        this.shadowLayout = (ShadowLayout) bindings[0];
        this.shadowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 only marks the binding as pending; executeBindings has nothing to apply.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is ever registered, so no change is handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings return false after the first pass.
            this.dirtyFlags = 0;
        }
    }
}
