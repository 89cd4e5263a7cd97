/*
 * Concrete binding for the category layout, whose single mapped view, slot 0, is the recycler view
 * itself. A dirty word is set to 0x2 by invalidateAll and cleared by executeBindings, and
 * hasPendingBindings reports whether it is nonzero. No observables are registered and
 * executeBindings evaluates no expressions, so a binding pass changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.BackgroundPickerSection;
import com.zennerix.materialfilepicker.ui.view.AutoFitRecyclerView;

public class BackgroundPickerCategoryBindingImpl extends BackgroundPickerCategoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * -1L makes a binding pending from construction until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public BackgroundPickerCategoryBindingImpl(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is requested because the root view is the only bound view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private BackgroundPickerCategoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AutoFitRecyclerView) bindings[0]);
        this.recyclerView.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings true; 0x2 is the only bit used.
            mDirtyFlags = 2L;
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
        // The local field count is 0, so no observable can trigger a change here.
        return false;
    }
    /**
     * The section passed in is neither stored nor flagged dirty, so calling this schedules no
     * rebind.
     */
    @Override
    public void setViewModel(@Nullable BackgroundPickerSection ViewModel) {

    }

    @Override
    protected void executeBindings() {
        // Resets the flags so hasPendingBindings turns false after a pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
