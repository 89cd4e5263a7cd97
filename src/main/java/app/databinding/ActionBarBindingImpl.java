/*
 * Concrete binding for an action bar layout whose root is a ShadowLayout holding a toolbar and a
 * contextual action bar. It has no variables, so its dirty-flag cycle only sets and clears one
 * bit: invalidateAll marks it and requests a rebind, and executeBindings clears it without
 * touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.ContextualActionBar;
import com.zennerix.android.common.view.ShadowLayout;

public class ActionBarBindingImpl extends ActionBarBinding2  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array: the toolbar goes to slot 1 and the contextual
     * action bar to slot 2, leaving slot 0 for the shadow layout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.cab, 2);
    }

    // pending binding changes
    private long mDirtyFlags = -1L;
    public ActionBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the shadow layout plus the two id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActionBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ContextualActionBar) bindings[2]
            , (Toolbar) bindings[1]
            , (ShadowLayout) bindings[0]
            );
        this.shadowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound from data, so this only clears the pending flag, and
            // hasPendingBindings returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
