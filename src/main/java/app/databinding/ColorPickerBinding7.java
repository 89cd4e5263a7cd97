/*
 * Binds a ColorPickerViewModel's observable color list to twelve ColorSwatchCircleView children of
 * the color grid, one swatch for each list index from 0 to 11. Changes reach the views through the
 * mDirtyFlags word: bit 1 marks a changed list, bit 2 a new or changed view model, and bit 4 a
 * full invalidation. onFieldChange, setViewModel and invalidateAll set those bits and request a
 * rebind. executeBindings then takes and clears the word under the lock, re-registers the list,
 * reads each color, and shows a swatch only when the list reaches its index.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

public class ColorPickerBinding7 extends ColorPickerBinding6  {

    /**
     * This layout has neither included layouts nor id-only views, so both lookup tables passed to
     * mapBindings are null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * The swatch numbering differs from the list index: swatch1 sits in binding slot 1 and shows
     * color 0, while swatch2 sits in slot 10 and shows color 9. In general, slot n shows list
     * index n - 1; for example, swatch12 in slot 9 shows color 8.
     */
    private final ColorSwatchCircleView swatch1;
    private final ColorSwatchCircleView swatch2;
    private final ColorSwatchCircleView swatch3;
    private final ColorSwatchCircleView swatch4;
    private final ColorSwatchCircleView swatch5;
    private final ColorSwatchCircleView swatch6;
    private final ColorSwatchCircleView swatch7;
    private final ColorSwatchCircleView swatch8;
    private final ColorSwatchCircleView swatch9;
    private final ColorSwatchCircleView swatch10;
    private final ColorSwatchCircleView swatch11;
    private final ColorSwatchCircleView swatch12;

    /**
     * Starts at -1 so that every bit is set and hasPendingBindings reports work at once; the
     * constructor's invalidateAll then replaces it with bit 4.
     */
    private long mDirtyFlags = -1L;

    public ColorPickerBinding7(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and returns 13 views: the grid at index 0 and the twelve
        // swatches at indexes 1 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ColorPickerBinding7(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 2 reserves two observation slots: slot 0 for the colors list and slot 1
        // for the view model, matching the ids handled in onFieldChange.
        super(bindingComponent, root, 2
                , (androidx.gridlayout.widget.GridLayout) bindings[0]
        );

        // Each mapped view's tag is cleared once the view has been captured in a field.
        this.colorGrid.setTag(null);
        this.swatch1 = (ColorSwatchCircleView) bindings[1];
        this.swatch1.setTag(null);
        this.swatch2 = (ColorSwatchCircleView) bindings[10];
        this.swatch2.setTag(null);
        this.swatch3 = (ColorSwatchCircleView) bindings[11];
        this.swatch3.setTag(null);
        this.swatch4 = (ColorSwatchCircleView) bindings[12];
        this.swatch4.setTag(null);
        this.swatch5 = (ColorSwatchCircleView) bindings[2];
        this.swatch5.setTag(null);
        this.swatch6 = (ColorSwatchCircleView) bindings[3];
        this.swatch6.setTag(null);
        this.swatch7 = (ColorSwatchCircleView) bindings[4];
        this.swatch7.setTag(null);
        this.swatch8 = (ColorSwatchCircleView) bindings[5];
        this.swatch8.setTag(null);
        this.swatch9 = (ColorSwatchCircleView) bindings[6];
        this.swatch9.setTag(null);
        this.swatch10 = (ColorSwatchCircleView) bindings[7];
        this.swatch10.setTag(null);
        this.swatch11 = (ColorSwatchCircleView) bindings[8];
        this.swatch11.setTag(null);
        this.swatch12 = (ColorSwatchCircleView) bindings[9];
        this.swatch12.setTag(null);
        // setRootTag associates this binding with the root view; invalidateAll then sets bit 4 and
        // schedules the first full binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means executeBindings still has work to do.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning instead of OR-ing replaces any earlier bits with bit 4 alone. That bit is
            // enough to pass the mask of 7 in executeBindings, so every swatch is rebound.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is the colors list registered in
        // executeBindings and 1 is the view model registered in setViewModel. Any other slot
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelColors((androidx.databinding.ObservableList<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelColors(androidx.databinding.ObservableList<java.lang.Integer> ViewModelColors, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the list dirty; any other property id returns false, so no
            // rebind is scheduled for it.
            case 0: {
                synchronized(this) {
                    this.mDirtyFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Same rule as for the list, but this sets bit 2, so the next pass reads
            // viewModel.colors again from the model.
            case 0: {
                synchronized(this) {
                    this.mDirtyFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel ViewModel) {
        // Registering the model in slot 1 routes its change notifications to onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 2 makes the next executeBindings read the colors list from the new model, even
            // if the list itself never fired a change.
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags inside the lock means a change that arrives during
            // binding sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ColorPickerViewModel viewModel = this.viewModel;
        // Masking with 7 keeps the three input bits, so a list change, a view model change or an
        // invalidation each rebinds all twelve swatches together.
        long colorsDirty = dirtyFlags & 7L;
        java.lang.Integer color0;
        java.lang.Integer color1;
        java.lang.Integer color2;
        java.lang.Integer color3;
        java.lang.Integer color4;
        java.lang.Integer color5;
        java.lang.Integer color6;
        java.lang.Integer color7;
        java.lang.Integer color8;
        java.lang.Integer color9;
        java.lang.Integer color10;
        java.lang.Integer color11;
        boolean color0Null;
        boolean color1Null;
        boolean color2Null;
        boolean color3Null;
        boolean color4Null;
        boolean color5Null;
        boolean color6Null;
        boolean color7Null;
        boolean color8Null;
        boolean color9Null;
        boolean color10Null;
        boolean color11Null;
        boolean hasColor0;
        boolean hasColor1;
        boolean hasColor2;
        boolean hasColor3;
        boolean hasColor4;
        boolean hasColor5;
        boolean hasColor6;
        boolean hasColor7;
        boolean hasColor8;
        boolean hasColor9;
        boolean hasColor10;
        boolean hasColor11;
        if (colorsDirty != 0L) {
            androidx.databinding.ObservableList<java.lang.Integer> viewModelColors;
            if (viewModel != null) {
                viewModelColors = viewModel.colors;
            } else {
                viewModelColors = null;
            }
            // Re-registering slot 0 on every pass makes the binding follow whichever list the
            // current model holds; with a null model, slot 0 is registered with a null list.
            updateRegistration(0, viewModelColors);
            int colorsSize;
            if (viewModelColors != null) {
                // getFromList yields null for an index past the end of the list. For example, with
                // 5 colors, color5 through color11 are null.
                color11 = ViewDataBinding.getFromList(viewModelColors, 11);
                color3 = ViewDataBinding.getFromList(viewModelColors, 3);
                color6 = ViewDataBinding.getFromList(viewModelColors, 6);
                color10 = ViewDataBinding.getFromList(viewModelColors, 10);
                color0 = ViewDataBinding.getFromList(viewModelColors, 0);
                color4 = ViewDataBinding.getFromList(viewModelColors, 4);
                color7 = ViewDataBinding.getFromList(viewModelColors, 7);
                colorsSize = viewModelColors.size();
                color1 = ViewDataBinding.getFromList(viewModelColors, 1);
                color8 = ViewDataBinding.getFromList(viewModelColors, 8);
                color5 = ViewDataBinding.getFromList(viewModelColors, 5);
                color9 = ViewDataBinding.getFromList(viewModelColors, 9);
                color2 = ViewDataBinding.getFromList(viewModelColors, 2);
            } else {
                color2 = null;
                // A null list counts as size 0, so every hasColor flag below is false and all
                // twelve swatches are hidden.
                colorsSize = 0;
                color11 = null;
                color3 = null;
                color6 = null;
                color10 = null;
                color0 = null;
                color4 = null;
                color7 = null;
                color1 = null;
                color8 = null;
                color5 = null;
                color9 = null;
            }
            color11Null = color11 == null;
            color3Null = color3 == null;
            color6Null = color6 == null;
            color10Null = color10 == null;
            color0Null = color0 == null;
            color4Null = color4 == null;
            color7Null = color7 == null;
            // a swatch is only shown when the list reaches its index
            hasColor0 = colorsSize > 0;
            // Worked case: with 5 colors, hasColor0 through hasColor4 are true because 5 exceeds 0
            // through 4, while hasColor5 onward are false, so only five swatches appear.
            hasColor3 = colorsSize > 3;
            hasColor7 = colorsSize > 7;
            hasColor10 = colorsSize > 10;
            hasColor1 = colorsSize > 1;
            hasColor4 = colorsSize > 4;
            hasColor8 = colorsSize > 8;
            hasColor9 = colorsSize > 9;
            hasColor2 = colorsSize > 2;
            hasColor5 = colorsSize > 5;
            hasColor11 = colorsSize > 11;
            hasColor6 = colorsSize > 6;
            color1Null = color1 == null;
            color8Null = color8 == null;
            color5Null = color5 == null;
            color9Null = color9 == null;
            color2Null = color2 == null;
            if (colorsDirty != 0L) {
                dirtyFlags |= color11Null ? 4096L : 2048L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color3Null ? 64L : 32L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color6Null ? 256L : 128L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color10Null ? 1024L : 512L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color0Null ? 262144L : 131072L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color4Null ? 67108864L : 33554432L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color7Null ? 16L : 8L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color1Null ? 4194304L : 2097152L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color8Null ? 16777216L : 8388608L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color5Null ? 1048576L : 524288L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color9Null ? 65536L : 32768L;
            }
            if ((dirtyFlags & 7L) != 0L) {
                dirtyFlags |= color2Null ? 16384L : 8192L;
            }
        } else {
            // When no input bit is set, these defaults keep every local assigned. None of them
            // reaches a view, because the view updates below use the same mask.
            color2 = null;
            hasColor10 = false;
            hasColor6 = false;
            hasColor3 = false;
            hasColor11 = false;
            hasColor2 = false;
            hasColor9 = false;
            color7 = null;
            hasColor4 = false;
            color1Null = false;
            hasColor5 = false;
            hasColor0 = false;
            hasColor1 = false;
            color11 = null;
            hasColor8 = false;
            hasColor7 = false;
            color2Null = false;
            color3 = null;
            color6 = null;
            color10 = null;
            color0 = null;
            color4 = null;
            color11Null = false;
            color1 = null;
            color8 = null;
            color5 = null;
            color9 = null;
            color3Null = false;
            color6Null = false;
            color10Null = false;
            color0Null = false;
            color4Null = false;
            color7Null = false;
            color8Null = false;
            color5Null = false;
            color9Null = false;
        }
        long bindDirty = dirtyFlags & 7L;
        int colorValue0;
        int colorValue1;
        int colorValue2;
        int colorValue3;
        int colorValue4;
        int colorValue5;
        int colorValue6;
        int colorValue7;
        int colorValue8;
        int colorValue9;
        int colorValue10;
        int colorValue11;
        if (bindDirty != 0L) {
            // A null element becomes color 0 but keeps its visibility. For example, a 3-element
            // list with null at index 1 gives colorValue1 = 0 while hasColor1 is true, so that
            // swatch is shown with color 0.
            colorValue7 = color7Null ? 0 : color7.intValue();
            colorValue3 = color3Null ? 0 : color3.intValue();
            colorValue6 = color6Null ? 0 : color6.intValue();
            colorValue10 = color10Null ? 0 : color10.intValue();
            colorValue11 = color11Null ? 0 : color11.intValue();
            colorValue2 = color2Null ? 0 : color2.intValue();
            colorValue9 = color9Null ? 0 : color9.intValue();
            colorValue0 = color0Null ? 0 : color0.intValue();
            colorValue5 = color5Null ? 0 : color5.intValue();
            colorValue1 = color1Null ? 0 : color1.intValue();
            colorValue8 = color8Null ? 0 : color8.intValue();
            colorValue4 = color4Null ? 0 : color4.intValue();
        } else {
            colorValue0 = 0;
            colorValue9 = 0;
            colorValue10 = 0;
            colorValue2 = 0;
            colorValue11 = 0;
            colorValue4 = 0;
            colorValue1 = 0;
            colorValue3 = 0;
            colorValue5 = 0;
            colorValue6 = 0;
            colorValue7 = 0;
            colorValue8 = 0;
        }
        if (bindDirty != 0L) {
            // Views are written only when an input bit was set; each swatch gets its color and
            // then its visibility through the project's BindingAdapters.setVisible.
            this.swatch1.setColor(colorValue0);
            adapters.BindingAdapters.setVisible(this.swatch1, hasColor0);
            this.swatch2.setColor(colorValue9);
            adapters.BindingAdapters.setVisible(this.swatch2, hasColor9);
            this.swatch3.setColor(colorValue10);
            adapters.BindingAdapters.setVisible(this.swatch3, hasColor10);
            this.swatch4.setColor(colorValue11);
            adapters.BindingAdapters.setVisible(this.swatch4, hasColor11);
            this.swatch5.setColor(colorValue1);
            adapters.BindingAdapters.setVisible(this.swatch5, hasColor1);
            this.swatch6.setColor(colorValue2);
            adapters.BindingAdapters.setVisible(this.swatch6, hasColor2);
            this.swatch7.setColor(colorValue3);
            adapters.BindingAdapters.setVisible(this.swatch7, hasColor3);
            this.swatch8.setColor(colorValue4);
            adapters.BindingAdapters.setVisible(this.swatch8, hasColor4);
            this.swatch9.setColor(colorValue5);
            adapters.BindingAdapters.setVisible(this.swatch9, hasColor5);
            this.swatch10.setColor(colorValue6);
            adapters.BindingAdapters.setVisible(this.swatch10, hasColor6);
            this.swatch11.setColor(colorValue7);
            adapters.BindingAdapters.setVisible(this.swatch11, hasColor7);
            this.swatch12.setColor(colorValue8);
            adapters.BindingAdapters.setVisible(this.swatch12, hasColor8);
        }
    }
}
