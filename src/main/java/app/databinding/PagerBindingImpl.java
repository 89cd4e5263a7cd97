/*
 * Concrete binding whose only view is the ViewPager. It observes one local field, slot 0, where a
 * change to field 0 sets bit 0x1 and schedules a rebind; executeBindings only clears the flags and
 * never updates the pager from data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.aldabex.take.notes.binding.viewmodel.BackgroundPicker;

public class PagerBindingImpl extends PagerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }

    // pending binding changes
    private long mDirtyFlags = -1L;
    public PagerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot: the ViewPager sits in slot 0 and is handed to the base class.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private PagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, typed as a BackgroundPicker in onFieldChange.
        super(bindingComponent, root, 1
            , (ViewPager) bindings[0]
            );
        this.pager.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the full-refresh bit and 0x1 the model-change bit; executeBindings clears
            // both together.
            mDirtyFlags = 0x2L;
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((BackgroundPicker) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(BackgroundPicker ViewModel, int fieldId) {
        // Any field id other than 0 returns false, so those changes schedule no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    @Override
    public void setViewModel(BackgroundPicker ViewModel) {
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, so hasPendingBindings turns false until the
            // next invalidateAll or model change.
            mDirtyFlags = 0;
        }
    }
}
