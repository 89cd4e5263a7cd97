/*
 * Shows two strings in two TextViews inside a LinearLayout, without any observable model.
 * setTextOne and setTextTwo store the value, mark a dirty bit and request a rebind;
 * executeBindings then writes only the text views whose bits are set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class TwoTextBinding extends StringValueBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    private final LinearLayout root;
    private final TextView firstView;
    private final TextView secondView;

    // pending binding changes, one bit per dependency
    private long mDirtyFlags = -1L;
    public TwoTextBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: root layout, first text view and second text view; no id map is needed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TwoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, so onFieldChange always returns false and updates come only
        // through the setters.
        super(bindingComponent, root, 0
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.firstView = (TextView) bindings[1];
        this.firstView.setTag(null);
        this.secondView = (TextView) bindings[2];
        this.secondView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-refresh bit and is part of both masks, so it rewrites both texts.
            mDirtyFlags = 0x4L;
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
    public void setTextOne(String TextOne) {
        // Bit 0x2 set here reaches secondView through the 0x6 mask, while setTextTwo's bit 0x1
        // reaches firstView through the 0x5 mask.
        this.mTextOne = TextOne;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setTextTwo(String TextTwo) {
        this.mTextTwo = TextTwo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock keeps setter calls made during this pass for the
            // next one.
            mDirtyFlags = 0;
        }
        String TextTwo = mTextTwo;
        String TextOne = mTextOne;
        // Example: after setTextTwo("a") alone the flags are 0x1, so 0x1 & 0x5 is non-zero and
        // firstView gets "a", while 0x1 & 0x6 is 0 and secondView keeps its text.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstView, TextTwo);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondView, TextOne);
        }
    }
}
