/*
 * Binds a ColorPickerViewModel to a row of a previous button, a RangeSliderView and a next button.
 * Button clicks go through ClickListener instances to onClick, which calls selectPrevious or
 * selectNext on the model, and slider moves go through sliderListener to setCurrentIndex. In the
 * other direction, model property changes reach onFieldChange, set dirty bits and schedule
 * executeBindings, which reads getCurrentIndex and moves the slider.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.RangeSliderView;
import com.zennerix.android.common.view.TintedImageView;

import callback.ClickListener;

public class ColorPickerBindingImpl extends AbstractColorPickerBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    private final LinearLayout root;
    private final TintedImageView previousButton;
    private final RangeSliderView slider;
    private final TintedImageView nextButton;

    /**
     * Both listeners wrap this binding with a source id, so a click reaches onClick with id 1 for
     * the previous button and 2 for the next button.
     */
    private final View.OnClickListener previousListener;
    private final View.OnClickListener nextListener;

    // pending binding changes, one bit per dependency
    private long mDirtyFlags = -1L;
    public ColorPickerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: root, previous button, slider and next button in that order; no view is
        // mapped by id, so sViewsWithIds is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ColorPickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: slot 0, the view model.
        super(bindingComponent, root, 1
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.previousButton = (TintedImageView) bindings[1];
        this.previousButton.setTag(null);
        this.slider = (RangeSliderView) bindings[2];
        this.slider.setTag(null);
        this.nextButton = (TintedImageView) bindings[3];
        this.nextButton.setTag(null);
        setRootTag(root);
        // The listeners are created before invalidateAll requests the first rebind, which is the
        // pass that attaches them.
        previousListener = new ClickListener(this, 1);
        nextListener = new ClickListener(this, 2);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x4 is the full refresh: it makes executeBindings attach the click and slider
            // listeners, and through the 0x7 mask it also pushes the current index.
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
        // Only local field 0, the view model, is registered; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ColorPickerViewModel) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ColorPickerViewModel ViewModel, int fieldId) {
        // fieldId 0 sets bit 0x1 and fieldId 9 sets bit 0x2; returning true makes the base class
        // schedule a rebind, and both bits fall under the 0x7 mask, so either one rereads the
        // index.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ColorPickerViewModel ViewModel) {
        // updateRegistration(0, ...) moves the change listener from the old view model to the new
        // one, so onFieldChange hears only the current model.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a change arriving during this pass sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The index defaults to 0, so with a null view model the slider is set to index 0 whenever
        // a view-model bit is dirty.
        int __index = 0;
        ColorPickerViewModel ViewModel = viewModel;
        long viewModelFlags = dirtyFlags & 0x7L;
        if (viewModelFlags != 0 && ViewModel != null) {
            __index = ViewModel.getCurrentIndex();
        }
        // Listeners are wired only on a full refresh; a model change alone (bits 0x1 or 0x2)
        // leaves them in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.previousButton.setOnClickListener(previousListener);
            adapters.BindingAdapters.setOnIndexChangeListener(this.slider
                , null
                , sliderListener);
            this.nextButton.setOnClickListener(nextListener);
        }
        if (viewModelFlags != 0) {
            // Example: a model whose current index is 3, with only bit 0x2 dirty, gives 0x2 & 0x7
            // non-zero, so the slider is set to 3, while 0x2 & 0x4 is 0, so the listeners are not
            // wired again.
            this.slider.setIndex(__index);
        }
    }
    // click callbacks, by listener id
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // Each case reads viewModel at click time, so it acts on whichever model is set then; with
        // no model the click does nothing.
        switch(sourceId) {
            case 1: {
                ColorPickerViewModel ViewModel = viewModel;
                if (ViewModel != null) {
                    ViewModel.selectPrevious();
                }
                break;
            }
            case 2: {
                ColorPickerViewModel ViewModel = viewModel;
                if (ViewModel != null) {
                    ViewModel.selectNext();
                }
                break;
            }
        }
    }
    // writes the slider position back to the view model
    private InverseBindingListener sliderListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The slider index is written into the model; if the model then reports field 0 or 9,
            // the next pass sets that same index back on the slider.
            int sliderGetIndex = slider.getIndex();
            ColorPickerViewModel ViewModel = viewModel;
            if (ViewModel != null) {
                ViewModel.setCurrentIndex(sliderGetIndex);
            }
        }
    };
}
