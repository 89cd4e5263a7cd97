/*
 * Binds a color picker view model to a scrolling layout that holds four included picker bindings
 * and an empty-state text. The model is observed in slot 3. The model's selectedColor list is
 * observed in slot 4, which is registered again on each pass, so adding or removing a color sets
 * bit 0x10 and reruns only the text visibility. Replacing the model sets 0x8 and also hands the
 * model to every child. Each child keeps its own dirty flags and is executed at the end of every
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;


import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

/**
 * Binds a ColorPickerViewModel to the color picker layout. The model goes to the four included
 * pickers, and emptyText visibility follows the size of the model's selectedColor list.
 */
public class ColorPickerBinding5 extends ColorPickerBinding4 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // Seven slots in all: 0 is the scroll view root, 1 the content layout, 2 the text, and 3
        // to 6 the includes.
        INCLUDES = new ViewDataBinding.IncludedLayouts(7);
        // Four includes sit under the view at index 1 and fill slots 3 to 6 of the 7-slot bindings
        // array. The constructor casts rely on this order: 3 is the layout binding, 4 the slider,
        // 5 the grid, 6 the recent colors.
        INCLUDES.setIncludes(1, 
            new String[] {"colors_standard_6x3", "colors_standard_slider", "colors_common_6x1", "colors_recent_6x2"},
            new int[] {3, 4, 5, 6},
            new int[] {com.aldabex.take.notes.R.layout.colors_standard_6x3,
                com.aldabex.take.notes.R.layout.colors_standard_slider,
                com.aldabex.take.notes.R.layout.colors_common_6x1,
                com.aldabex.take.notes.R.layout.colors_recent_6x2});
        // No view needs an id lookup, so no id map is passed to mapBindings.
        VIEWS_WITH_IDS = null;
    }
    /**
     * Starts with every bit set so nothing counts as bound yet; the constructor's invalidateAll
     * then replaces this with 0x20.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final LinearLayout content;
    /**
     * The slider include from slot 4. It is kept here, while the includes in slots 3, 5 and 6 are
     * passed to the superclass.
     */
    @Nullable
    private final AbstractColorPickerBinding colorSlider;
    /**
     * Shown only while the model's selectedColor list has items; see executeBindings.
     */
    @NonNull
    private final TextView emptyText;

    public ColorPickerBinding5(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, VIEWS_WITH_IDS));
    }
    /**
     * Slots 3, 5 and 6 go to the superclass constructor; slots 0, 1, 2 and 4 are cast and stored
     * here.
     */
    private ColorPickerBinding5(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are five observable slots, 0 to 4, one for each case in onFieldChange.
        super(bindingComponent, root, 5
            , (ColorGridBinding) bindings[5]
            , (ColorPickerBinding6) bindings[6]
            , (AbstractColorPickerLayoutBinding) bindings[3]
            );
        // Every include, whichever field holds it, is registered as a child before the first
        // invalidateAll, which then invalidates them all.
        setContainedBinding(this.blue);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.content = (LinearLayout) bindings[1];
        this.content.setTag(null);
        this.colorSlider = (AbstractColorPickerBinding) bindings[4];
        setContainedBinding(this.colorSlider);
        this.emptyText = (TextView) bindings[2];
        this.emptyText.setTag(null);
        setContainedBinding(this.green);
        setContainedBinding(this.red);
        // Links the root view back to this binding, so the binding can be found from the view.
        setRootTag(root);
        // Schedules the first pass with every section enabled.
        invalidateAll();
    }

    /**
     * Only fieldId 0, a change of the whole object, marks this binding dirty; specific property
     * ids are ignored and report no change.
     */
    private boolean onChangeStandardGrid(ColorGridBinding StandardGrid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStandardSlider(ColorPickerBinding6 StandardSlider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCommonGrid(AbstractColorPickerLayoutBinding CommonGrid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Case 3 is the model set in setModel. A whole-object change sets 0x8, the same bit as
     * replacing the model, so the children get the model again and the text visibility is
     * recomputed.
     */
    private boolean onChangeViewModel(ColorPickerViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Case 4 receives the list registered at slot 4 in executeBindings, which is the model's
     * selectedColor. A fieldId 0 report sets 0x10, which only the 0x38 sections test, so the
     * children are not handed the model again.
     */
    private boolean onChangeRecentColors(ObservableList<Integer> RecentColors, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Included children keep their own dirty state, so this binding counts as pending while
        // any of them is, even when its own flags are clear.
        if (red.hasPendingBindings()) {
            return true;
        }
        // colorSlider is the stored slot-4 include; red, blue and green are fields of the
        // superclass.
        if (colorSlider.hasPendingBindings()) {
            return true;
        }
        if (blue.hasPendingBindings()) {
            return true;
        }
        if (green.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is the full-refresh bit and is part of both masks in executeBindings: 0x28 is
            // 0x20 or 0x08, and 0x38 adds 0x10.
            mDirtyFlags = 0x20L;
        }
        // Children are invalidated along with this binding, so the next pass rebinds them fully.
        red.invalidateAll();
        colorSlider.invalidateAll();
        blue.invalidateAll();
        green.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 4 match the five observable slots passed to the superclass; an unknown id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeStandardGrid((ColorGridBinding) object, fieldId);
            case 1 :
                return onChangeStandardSlider((ColorPickerBinding6) object, fieldId);
            case 2 :
                return onChangeCommonGrid((AbstractColorPickerLayoutBinding) object, fieldId);
            case 3 :
                return onChangeViewModel((ColorPickerViewModel) object, fieldId);
            case 4 :
                // Unchecked cast: slot 4 is registered only in executeBindings, with the model's
                // selectedColor list.
                return onChangeRecentColors((ObservableList<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setModel(@Nullable ColorPickerViewModel Model) {
        // Slot 3 pairs with case 3 in onFieldChange, so later changes to the model also set bit
        // 0x8.
        updateRegistration(3, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    /**
     * Reads this.mModel once into a local, so every section of the pass works on the same model.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock. A change that arrives while binding
            // sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // model.selectedColor
        ObservableList<Integer> modelSelectedColor = null;
        // model
        ColorPickerViewModel model = this.mModel;
        // model.selectedColor.size()
        int modelSelectedColorSize = 0;
        // model.selectedColor.size() > 0
        boolean modelSelectedColorSizeInt0 = false;



        // Runs on a new model (0x8), a changed selected-color list (0x10) or a full refresh.
        if ((dirtyFlags & 0x38L) != 0) {



                if (model != null) {
                    // read model.selectedColor
                    modelSelectedColor = model.selectedColor;
                }
                // Slot 4 is re-registered on each pass, including with null, so it tracks the list
                // of the current model.
                updateRegistration(4, modelSelectedColor);


                if (modelSelectedColor != null) {
                    // read model.selectedColor.size()
                    modelSelectedColorSize = modelSelectedColor.size();
                }
            // A null model or list counts as size 0, so the flag is false. A list of 2 colors
            // gives true.
            modelSelectedColorSizeInt0 = (modelSelectedColorSize) > (0);
        }
        // Children get the model only when it is replaced or on a full refresh, not when only the
        // list changes.
        if ((dirtyFlags & 0x28L) != 0) {

            // The same model object, possibly null, is passed unchanged to all four children.
            this.blue.setViewModel(model);
            this.colorSlider.setViewModel(model);
            this.green.setViewModel(model);
            this.red.setViewModel(model);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // Visible when at least one color is selected. With none, setVisible makes the text
            // GONE, so it takes no space.
            adapters.BindingAdapters.setVisible(this.emptyText, modelSelectedColorSizeInt0);
        }
        // Runs on every pass; each child rebinds only what its own flags mark.
        executeBindingsOn(red);
        executeBindingsOn(colorSlider);
        executeBindingsOn(blue);
        executeBindingsOn(green);
    }
}
