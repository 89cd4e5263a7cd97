/*
 * Binds a page-config layout that includes the toolbar_with_tabs layout as a child binding, and
 * sets from one editable flag whether that toolbar is visible and how high the container's
 * elevation is. The child binding is registered as local field 0, so its changes arrive through
 * onFieldChange. invalidateAll, hasPendingBindings and executeBindings each also pass through to
 * the child.
 */
package app.databinding;

import android.view.View;

public class ToolbarTabsLayoutBinding extends PageConfigBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are three binding slots: the included toolbar_with_tabs layout sits under the root
        // at index 0, and its binding is stored in slot 2, which the constructor passes up as the
        // toolbar.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_with_tabs"},
            new int[] {2},
            new int[] {com.aldabex.take.notes.R.layout.toolbar_with_tabs});
        sViewsWithIds = null;
    }
    // views
    private final android.widget.FrameLayout container2;

    public ToolbarTabsLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ToolbarTabsLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (app.databinding.TabsBinding) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            );
        // Makes the toolbar a contained binding, so its rebinds run as part of this binding's
        // rebind.
        setContainedBinding(this.toolbar);
        this.container.setTag(null);
        this.container2 = (android.widget.FrameLayout) bindings[0];
        this.container2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Invalidating the child as well means a full rebind here also refreshes every
                // toolbar view.
                mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending here, because executeBindings runs the
        // toolbar's bindings.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setEditable(boolean Editable) {
        this.mEditable = Editable;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((app.databinding.TabsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(app.databinding.TabsBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean editable = mEditable;
        float dimensionDimen = 0f;

        if ((dirtyFlags & 0x6L) != 0) {
            if ((dirtyFlags & 0x6L) != 0) {
                // The 0x8 and 0x10 bits only record which branch editable took for this pass, and
                // nothing below reads them.
                dirtyFlags |= editable ? 0x10L : 0x8L;
            }
            // Example: editable true sets the elevation to the tab_height dimension and passes
            // true to the toolbar's setVisible. Editable false keeps the elevation at 0 and passes
            // false.
            if (editable) {
                dimensionDimen = this.container.getResources().getDimension(com.aldabex.take.notes.R.dimen.tab_height);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.toolbar.setVisible(editable);
            adapters.BindingAdapters.setElevation(this.container, dimensionDimen);
        }
        // This runs on every pass, even when only bit 0x1 changed, since that bit lies outside the
        // 0x6 mask and would otherwise refresh nothing.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): editable
        flag 2 (0x4L): null
        flag 3 (0x8L): editable ? false
        flag 4 (0x10L): editable ? true
    flag mapping end*/
}
