/*
 * Binds a color picker view model to six circular swatches. Each swatch takes its color from one
 * ObservableInt on the view model and is marked selected when that color equals the view model's
 * slider value. setViewModel and the observables' listeners set bits in mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits under the lock and updates only the
 * swatches whose inputs changed. Seven local fields are observed: the six colors and the view
 * model itself, each routed by id through onFieldChange to its onChange method.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

public class ColorPickerGridBinding extends ColorGridBinding  {

    /**
     * With no included layouts and no id map, mapBindings finds all seven views through their
     * binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The swatches do not follow the order of the colors on the view model: firstSwatch shows
     * white, secondSwatch red, thirdSwatch yellow, fourthSwatch green, fifthSwatch blue and
     * sixthSwatch black.
     */
    @NonNull
    private final ColorSwatchCircleView firstSwatch;
    @NonNull
    private final ColorSwatchCircleView secondSwatch;
    @NonNull
    private final ColorSwatchCircleView thirdSwatch;
    @NonNull
    private final ColorSwatchCircleView fourthSwatch;
    @NonNull
    private final ColorSwatchCircleView fifthSwatch;
    @NonNull
    private final ColorSwatchCircleView sixthSwatch;

    /**
     * These are the pending-change bits: 0x1 white, 0x2 yellow, 0x4 view model, 0x8 red, 0x10
     * blue, 0x20 green, 0x40 black, 0x80 view model property 3, and 0x100 invalidateAll. The field
     * starts with all bits set, and the constructor's invalidateAll replaces that with 0x100.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void setViewModel(@Nullable ColorPickerViewModel viewModel) {
        // Moves the listener for local field 2 to the new view model, so that its later
        // notifications reach onChangeViewModel; passing null only detaches the old listener.
        updateRegistration(2, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x4 is in every color and selection mask, so a new view model refreshes all six
            // swatches.
            mDirtyFlags |= 4L;
        }
        // Notifies observers of bindable property 40, then schedules executeBindings instead of
        // running it immediately.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Dispatches on the local field id given to updateRegistration: 0 white, 1 yellow, 2 view
        // model, 3 red, 4 blue, 5 green, 6 black. The handler names follow these ids, not the
        // colors; for example, swatchRed at id 3 goes to onChangeFourthColor.
        switch (localFieldId) {
            case 0:
                return onChangeFirstColor((ObservableInt) object, fieldId);
            case 1:
                return onChangeSecondColor((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModel((ColorPickerViewModel) object, fieldId);
            case 3:
                return onChangeFourthColor((ObservableInt) object, fieldId);
            case 4:
                return onChangeFifthColor((ObservableInt) object, fieldId);
            case 5:
                return onChangeSixthColor((ObservableInt) object, fieldId);
            case 6:
                return onChangeSeventhColor((ObservableInt) object, fieldId);
        }
        // Unknown ids report no change, so no rebind follows.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs: 0x100 on its own matches every mask in
            // executeBindings, so every color and selection is re-read.
            mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings clears the flags, and the constructor's
            // invalidateAll makes a new binding pending at once.
            return mDirtyFlags != 0;
        }
    }

    public ColorPickerGridBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Looks up seven views under the root: index 0 is the grid and indexes 1 to 6 are the
        // swatches.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ColorPickerGridBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 7 sizes the listener slots for the updateRegistration ids 0 to 6.
        super(bindingComponent, root, 7
                , (GridLayout) bindings[0]
        );
        // Each view's binding tag is cleared once the view is captured; setRootTag then links the
        // root view to this binding.
        this.colorGrid.setTag(null);
        this.firstSwatch = (ColorSwatchCircleView) bindings[1];
        this.firstSwatch.setTag(null);
        this.secondSwatch = (ColorSwatchCircleView) bindings[2];
        this.secondSwatch.setTag(null);
        this.thirdSwatch = (ColorSwatchCircleView) bindings[3];
        this.thirdSwatch.setTag(null);
        this.fourthSwatch = (ColorSwatchCircleView) bindings[4];
        this.fourthSwatch.setTag(null);
        this.fifthSwatch = (ColorSwatchCircleView) bindings[5];
        this.fifthSwatch.setTag(null);
        this.sixthSwatch = (ColorSwatchCircleView) bindings[6];
        this.sixthSwatch.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills in every swatch.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change arriving during binding
            // sets new bits and requests another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorPickerViewModel viewModel = this.viewModel;
        int viewModelSwatchWhite;
        boolean firstSwatchIsSelected;
        int viewModelSwatchYellow;
        boolean thirdSwatchIsSelected;
        int viewModelSwatchRed;
        boolean secondSwatchIsSelected;
        int viewModelSwatchBlue;
        boolean fifthSwatchIsSelected;
        int viewModelSwatchGreen;
        boolean fourthSwatchIsSelected;
        int viewModelSwatchBlack;
        boolean sixthSwatchIsSelected;

        // 0x1ff covers every bit this class sets, so this branch runs whenever anything is
        // pending.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // read viewModel.getSliderValue()
            int viewModelGetSliderValue = (viewModel != null) ? viewModel.getSliderValue() : 0;

            // 0x185 is invalidate 0x100, view model property 0x80, view model 0x4 and white 0x1.
            // Each mask below follows the same pattern with its own color bit, for example 0x18c
            // for red's 0x8.
            if ((dirtyFlags & 0x185L) != 0) {
                // read viewModel.swatchWhite
                ObservableInt swatchWhite = (viewModel != null) ? viewModel.swatchWhite : null;
                // Re-registers local field 0 on the current swatchWhite, or detaches it when that
                // is null, so a replaced view model stops feeding its old observable.
                updateRegistration(0, swatchWhite);
                // read viewModel.swatchWhite.get()
                viewModelSwatchWhite = (swatchWhite != null) ? swatchWhite.get() : 0;
                // For example, if swatchWhite holds 5 and the slider returns 5, firstSwatch is
                // selected. With a null view model both read 0, which also selects it.
                firstSwatchIsSelected = viewModelSwatchWhite == viewModelGetSliderValue;
            } else {
                // These placeholders are never applied, because the matching setColor and
                // setSelected masks below fail whenever this mask fails.
                viewModelSwatchWhite = 0;
                firstSwatchIsSelected = false;
            }
            if ((dirtyFlags & 0x186L) != 0) {
                // read viewModel.swatchYellow
                ObservableInt swatchYellow = (viewModel != null) ? viewModel.swatchYellow : null;
                updateRegistration(1, swatchYellow);
                // read viewModel.swatchYellow.get()
                viewModelSwatchYellow = (swatchYellow != null) ? swatchYellow.get() : 0;
                thirdSwatchIsSelected = viewModelSwatchYellow == viewModelGetSliderValue;
            } else {
                viewModelSwatchYellow = 0;
                thirdSwatchIsSelected = false;
            }
            if ((dirtyFlags & 0x18cL) != 0) {
                // read viewModel.swatchRed
                ObservableInt swatchRed = (viewModel != null) ? viewModel.swatchRed : null;
                // swatchRed is local field 3, whose changes set 0x8, and it drives secondSwatch.
                updateRegistration(3, swatchRed);
                // read viewModel.swatchRed.get()
                viewModelSwatchRed = (swatchRed != null) ? swatchRed.get() : 0;
                secondSwatchIsSelected = viewModelSwatchRed == viewModelGetSliderValue;
            } else {
                viewModelSwatchRed = 0;
                secondSwatchIsSelected = false;
            }
            if ((dirtyFlags & 0x194L) != 0) {
                // read viewModel.swatchBlue
                ObservableInt swatchBlue = (viewModel != null) ? viewModel.swatchBlue : null;
                updateRegistration(4, swatchBlue);
                // read viewModel.swatchBlue.get()
                viewModelSwatchBlue = (swatchBlue != null) ? swatchBlue.get() : 0;
                fifthSwatchIsSelected = viewModelSwatchBlue == viewModelGetSliderValue;
            } else {
                viewModelSwatchBlue = 0;
                fifthSwatchIsSelected = false;
            }
            if ((dirtyFlags & 0x1a4L) != 0) {
                // read viewModel.swatchGreen
                ObservableInt swatchGreen = (viewModel != null) ? viewModel.swatchGreen : null;
                updateRegistration(5, swatchGreen);
                // read viewModel.swatchGreen.get()
                viewModelSwatchGreen = (swatchGreen != null) ? swatchGreen.get() : 0;
                fourthSwatchIsSelected = viewModelSwatchGreen == viewModelGetSliderValue;
            } else {
                viewModelSwatchGreen = 0;
                fourthSwatchIsSelected = false;
            }
            if ((dirtyFlags & 0x1c4L) != 0) {
                // read viewModel.swatchBlack
                ObservableInt swatchBlack = (viewModel != null) ? viewModel.swatchBlack : null;
                updateRegistration(6, swatchBlack);
                // read viewModel.swatchBlack.get()
                viewModelSwatchBlack = (swatchBlack != null) ? swatchBlack.get() : 0;
                sixthSwatchIsSelected = viewModelSwatchBlack == viewModelGetSliderValue;
            } else {
                viewModelSwatchBlack = 0;
                sixthSwatchIsSelected = false;
            }
        } else {
            // Reached only when no bits are set; every mask below then fails, so none of these
            // zeros reaches a view.
            firstSwatchIsSelected = false;
            viewModelSwatchYellow = 0;
            thirdSwatchIsSelected = false;
            viewModelSwatchWhite = 0;
            viewModelSwatchRed = 0;
            viewModelSwatchGreen = 0;
            fourthSwatchIsSelected = false;
            viewModelSwatchBlue = 0;
            fifthSwatchIsSelected = false;
            secondSwatchIsSelected = false;
            viewModelSwatchBlack = 0;
            sixthSwatchIsSelected = false;
        }
        // The color masks leave out 0x80, so a change to view model property 3 only re-evaluates
        // the selections.
        if ((dirtyFlags & 0x105L) != 0) {
            this.firstSwatch.setColor(viewModelSwatchWhite);
        }
        if ((dirtyFlags & 0x185L) != 0) {
            this.firstSwatch.setSelected(firstSwatchIsSelected);
        }
        if ((dirtyFlags & 0x10cL) != 0) {
            this.secondSwatch.setColor(viewModelSwatchRed);
        }
        if ((dirtyFlags & 0x18cL) != 0) {
            this.secondSwatch.setSelected(secondSwatchIsSelected);
        }
        if ((dirtyFlags & 0x106L) != 0) {
            this.thirdSwatch.setColor(viewModelSwatchYellow);
        }
        if ((dirtyFlags & 0x186L) != 0) {
            this.thirdSwatch.setSelected(thirdSwatchIsSelected);
        }
        // fourthSwatch takes green under bit 0x20 and fifthSwatch takes blue under bit 0x10.
        if ((dirtyFlags & 0x124L) != 0) {
            this.fourthSwatch.setColor(viewModelSwatchGreen);
        }
        if ((dirtyFlags & 0x1a4L) != 0) {
            this.fourthSwatch.setSelected(fourthSwatchIsSelected);
        }
        if ((dirtyFlags & 0x114L) != 0) {
            this.fifthSwatch.setColor(viewModelSwatchBlue);
        }
        if ((dirtyFlags & 0x194L) != 0) {
            this.fifthSwatch.setSelected(fifthSwatchIsSelected);
        }
        if ((dirtyFlags & 0x144L) != 0) {
            this.sixthSwatch.setColor(viewModelSwatchBlack);
        }
        if ((dirtyFlags & 0x1c4L) != 0) {
            this.sixthSwatch.setSelected(sixthSwatchIsSelected);
        }
    }

    // fieldId 0 means "all properties changed"
    private boolean onChangeViewModel(ColorPickerViewModel viewModel, int fieldId) {
        // A full change sets 0x4 and refreshes colors and selections. Property 3 sets 0x80, which
        // only the six selection masks include. Any other property returns false and triggers
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            } return true;
        }else if (fieldId == 3) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            } return true;
        }
        return false;
    }

    private boolean onChangeFirstColor(ObservableInt firstColor, int fieldId) {
        // Local field 0, swatchWhite: only a whole-value change (fieldId 0) counts, and it sets
        // 0x1 for firstSwatch. Returning true makes the framework request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            } return true;
        }
        return false;
    }

    private boolean onChangeFourthColor(ObservableInt fourthColor, int fieldId) {
        // Local field 3, swatchRed: sets 0x8, which refreshes secondSwatch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            } return true;
        }
        return false;
    }

    private boolean onChangeSecondColor(ObservableInt secondColor, int fieldId) {
        // Local field 1, swatchYellow: sets 0x2, which refreshes thirdSwatch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            } return true;
        }
        return false;
    }

    private boolean onChangeSixthColor(ObservableInt SixthColor, int fieldId) {
        // Local field 5, swatchGreen: sets 0x20, which refreshes fourthSwatch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            } return true;
        }
        return false;
    }

    private boolean onChangeFifthColor(ObservableInt fifthColor, int fieldId) {
        // Local field 4, swatchBlue: sets 0x10, which refreshes fifthSwatch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            } return true;
        }
        return false;
    }

    private boolean onChangeSeventhColor(ObservableInt SeventhColor, int fieldId) {
        // Local field 6, swatchBlack: sets 0x40, which refreshes sixthSwatch.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            } return true;
        }
        return false;
    }

}
