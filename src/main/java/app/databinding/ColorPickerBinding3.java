/*
 * Binds a scroll-view layout that includes the advanced color picker layout, and forwards its own
 * ColorPickerViewModel into that included binding. setViewModel registers the model for change
 * callbacks, and onFieldChange, setViewModel and invalidateAll each set bits in mDirtyFlags before
 * a rebind is requested. executeBindings takes and clears those bits under the lock, hands the
 * model to the include when needed, and finally runs the include's own pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public class ColorPickerBinding3 extends ColorPickerBaseBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Two binding slots: the view in slot 0 holds one include of color_picker_advanced_config,
        // and that include's binding is stored in slot 1.
        sIncludes = new IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[]{"color_picker_advanced_config"}, new int[]{1},
                new int[]{com.aldabex.take.notes.R.layout.color_picker_advanced_config});
        sViewsWithIds = null;
    }

    private final ScrollView scrollView;

    /**
     * Bits follow the flag mapping at the end of the class: 0x1 is an included-binding change, 0x2
     * a view model change and 0x4 a full refresh. The invalidateAll call in the constructor
     * replaces this initial -1 with 4.
     */
    private long mDirtyFlags = -1;

    public ColorPickerBinding3(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ColorPickerBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves two observable slots, slot 0 for the included binding and slot 1 for the view
        // model, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , null, (ColorPickerAdvancedBinding) bindings[1]
            );
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Registers the include as a child binding so it is rebound together with this one.
        setContainedBinding(this.advancedConfig);
        setRootTag(root);
        invalidateAll();
    }

    @Override
        public boolean hasPendingBindings() {
            synchronized (this) {
                if (mDirtyFlags != 0) {
                        return true;
                    }
                }
            // Work queued in the included layout also counts as pending here.
            if (advancedConfig.hasPendingBindings()) {
                    return true;
                }
            return false;
        }

    @Override
        public void invalidateAll() {
            synchronized(this) {
                    // Assigns rather than ORs. 4 is the full-refresh bit, which the 0x6 mask in
                    // executeBindings accepts, so the next pass hands the model over again.
                    mDirtyFlags = 4;
                }
            advancedConfig.invalidateAll();
            requestRebind();
        }

    @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeIncludedPicker((ColorPickerAdvancedBinding) object, fieldId);
                case 1 :
                    return onChangeModel((ColorPickerViewModel) object, fieldId);
            }
            return false;
        }
    private boolean onChangeIncludedPicker(ColorPickerAdvancedBinding advancedConfig, int fieldId) {
        // Only a notification with field id 0 marks the bit; any other id is reported as
        // unhandled.
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        return false;
    }
    private boolean onChangeModel(ColorPickerViewModel model, int fieldId) {
        if (fieldId == 0
            ) {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        return false;
    }

    @Override
        public void setViewModel(ColorPickerViewModel ViewModel) {
        // Moves the change listener in slot 1 to the new model, so its later property
        // notifications reach onChangeModel.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(40);
            super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
                // Snapshots and clears the flags inside the lock, so a change arriving during
                // binding sets fresh bits for the next pass instead of being lost.
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
        com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel viewModel = this.mViewModel;

        // Mask 0x6 covers the model bit and the full-refresh bit, so a change reported only by the
        // included binding (0x1) does not hand the model over again.
        if ((dirtyFlags & 0x6L) != 0) {

                // read viewModel
                this.advancedConfig.setModel(viewModel);
            }
        // Runs last so the model just handed over is applied in this same pass.
        ViewDataBinding.executeBindingsOn(this.advancedConfig);
    }

    /* flag mapping
            flag 0 (0x1L): advancedConfig
            flag 1 (0x2L): viewModel
            flag 2 (0x4L): null
        flag mapping end*/
}
