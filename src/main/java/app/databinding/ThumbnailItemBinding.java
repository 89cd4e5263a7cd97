/*
 * Binds a header whose branding is fixed at bind time. On each full invalidation it shows the two
 * icons when AppUtils.useImageBranding() returns true, and the text label when it returns false.
 * There are no bindable variables or observables, so invalidateAll is the only source of dirty
 * bits and the branding choice is re-read only then.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.utils.AppUtils;


public class ThumbnailItemBinding extends DrawerMainHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final ImageView iconPrimary;
    @NonNull
    private final ImageView iconSecondary;
    @NonNull
    private final TextView label;

    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public ThumbnailItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Looks up four views: 0 the root frame, 1 and 2 the icons, and 3 the label.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ThumbnailItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The frame goes to the base constructor and is reached afterwards as this.root.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
        );
        this.root.setTag(null);
        this.iconPrimary = (ImageView) bindings[1];
        this.iconPrimary.setTag(null);
        this.iconSecondary = (ImageView) bindings[2];
        this.iconSecondary.setTag(null);
        this.label = (TextView) bindings[3];
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Nothing is registered, so there is no field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // useImageBranding is called once for each view, and the label gets the negated
            // result, so the label's visibility is the opposite of the icons'.
            adapters.BindingAdapters.setVisible(this.iconPrimary, AppUtils.useImageBranding());
            adapters.BindingAdapters.setVisible(this.iconSecondary, AppUtils.useImageBranding());
            adapters.BindingAdapters.setVisible(this.label, !AppUtils.useImageBranding());
        }
    }

}
