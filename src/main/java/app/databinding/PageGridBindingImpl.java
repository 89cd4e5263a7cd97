/*
 * Concrete binding for the page grid, whose root view is the recycler view at mapped slot 0. It
 * declares no variables or observables, so its dirty word only tracks whether a pass is
 * outstanding. invalidateAll sets 0x1 and requests a rebind, executeBindings clears the word, and
 * hasPendingBindings reports whether it is nonzero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zennerix.materialfilepicker.ui.view.AutoFitRecyclerView;

public class PageGridBindingImpl extends PageGridBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * -1L keeps the binding pending from construction until the first pass.
     */
    private long mDirtyFlags = -1L;

    public PageGridBindingImpl(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is requested because the root is the only mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private PageGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AutoFitRecyclerView) bindings[0]);
        this.recyclerView.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used; any nonzero value counts as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable can reach this.
        return false;
    }
        @Override
    protected void executeBindings() {
        // Clearing is all a pass does here, since no expressions are evaluated.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
