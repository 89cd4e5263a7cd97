/*
 * Binds a two-view layout, a LinearLayout root holding one TextView, and fills the TextView with a
 * formatted version string. The constructor maps both views, clears their tags and calls
 * invalidateAll, which sets one dirty bit and requests a rebind. executeBindings later reads and
 * clears that bit under the instance lock. When the bit was set, it formats the
 * about_dialog_version resource and hands the text to the TextView adapter. No observable is
 * registered, so the text is rewritten only after invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.aldabex.take.notes.R;

public class AboutVersionBinding extends DialogAboutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts as all ones, so hasPendingBindings reports true before the first pass; 0x1 is the
     * only bit executeBindings tests.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public AboutVersionBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Exactly 2 slots are mapped: slot 0 is the root LinearLayout and slot 1 the TextView,
        // cast in that order by the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AboutVersionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields, so nothing can reach onFieldChange.
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Written under the lock because executeBindings reads and clears the same word.
            mDirtyFlags = 1L;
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
        // Always false because no observable is ever registered here.
        return false;
    }
        @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy-then-clear under the lock means a bit set during binding survives for the next pass
        // instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String mboundView1MboundView1AndroidStringAboutDialogVers = null;

        if ((dirtyFlags & 0x1L) != 0) {
            // The format resource receives the literal string as its only argument.
            mboundView1MboundView1AndroidStringAboutDialogVers = this.mboundView1.getResources().getString(R.string.about_dialog_version,"3.9.3.3");            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, mboundView1MboundView1AndroidStringAboutDialogVers);
        }
    }
}
