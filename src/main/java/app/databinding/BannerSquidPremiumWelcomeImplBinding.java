/*
 * Concrete binding for the premium welcome banner. It maps the banner's views into a four-slot
 * array, hands the title and both buttons to the base constructor, and keeps the ShadowLayout
 * root. The layout binds no expressions, so the dirty flags only track whether the initial pass
 * has run, and executeBindings clears them without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.ShadowLayout;

public class BannerSquidPremiumWelcomeImplBinding extends BannerSquidPremiumWelcomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.learn_more, 2);
        sViewsWithIds.put(R.id.dismiss, 3);
    }

    @NonNull
    private final ShadowLayout root;
    /**
     * Starts at -1 so hasPendingBindings is true before the constructor's invalidateAll narrows it
     * to 0x1.
     */
    private long mDirtyFlags = -1L;

    public BannerSquidPremiumWelcomeImplBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private BannerSquidPremiumWelcomeImplBinding(DataBindingComponent bindingComponent,
                                                 View root,
                                                 Object[] bindings) {
        // Zero observable slots, matching onFieldChange rejecting every change.
        super(bindingComponent, root, 0
                , (Button) bindings[3]
                , (Button) bindings[2]
                , (TextView) bindings[1]
        );
        this.root = (ShadowLayout) bindings[0];
        this.root.setTag(null);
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the pending bit; afterwards hasPendingBindings returns false until
        // invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
