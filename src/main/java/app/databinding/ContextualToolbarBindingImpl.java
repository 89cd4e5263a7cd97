/*
 * Concrete binding for the contextual toolbar layout with no bound variables: the constructor maps
 * the view tree into three slots, passes them to the base class and marks everything dirty, while
 * executeBindings only clears the flags because nothing is written to views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.widget.ContextualActionBar;
import com.zennerix.android.common.view.ShadowLayout;

public class ContextualToolbarBindingImpl extends ContextualToolbarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        INCLUDES = null;
        // Slot 0 is the root view itself; these entries put the toolbar in slot 1 and the action
        // bar in slot 2, matching the casts in the private constructor.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(com.aldabex.take.notes.R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(com.aldabex.take.notes.R.id.cab, 2);
    }
    /**
     * Starts with all bits set, so the binding reports pending work even before invalidateAll
     * runs.
     */
    private long mDirtyFlags = -1L;

    public ContextualToolbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
    }
    private ContextualToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ContextualActionBar) bindings[2]
            , (Toolbar) bindings[1]
            , (ShadowLayout) bindings[0]
            );
        // Clears the tag the root carried from the inflated layout before setRootTag attaches this
        // binding to it.
        this.toolbarShadow.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs, because with no variables a single bit is all the state
            // there is.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
