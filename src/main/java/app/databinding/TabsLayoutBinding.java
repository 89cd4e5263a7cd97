/*
 * Binds one boolean to the tab bar's visibility. setVisible stores the flag and sets bit 0x1,
 * invalidateAll sets bit 0x2, and executeBindings applies the flag to the tabs whenever either bit
 * is pending. No observables are registered, so the flag changes only through setVisible.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.zennerix.android.common.view.ShadowLayout;


public class TabsLayoutBinding extends TabsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The toolbar is found by its id and placed at bindings[2]; the other two views are found
        // by binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.aldabex.take.notes.R.id.toolbar, 2);
    }

    private long mDirtyFlags = -1L;

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No local fields are registered, so no field change ever needs handling.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public TabsLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private TabsLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0. bindings[0] is the shadow layout and bindings[1] is the tabs.
        super(bindingComponent, root, 0
                , (TabLayout) bindings[1]
                , (Toolbar) bindings[2]
                , (ShadowLayout) bindings[0]
        );
        this.tabs.setTag(null);
        this.shadowLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // visible defaults to false, so the first pass hands false to setVisible for the tabs
        // until setVisible is called.
        boolean visible = this.visible;
        if ((dirtyFlags & 0x3L) != 0) {
            adapters.BindingAdapters.setVisible(this.tabs, visible);
        }
    }

}
