/*
 * Keeps a grid of eighteen color swatches in step with a color-picker view model, setting each
 * swatch's color and whether it equals the model's selected color id. When an observed value
 * changes, onFieldChange turns its local field id into a bit in mDirtyFlags and returns true so a
 * rebind is scheduled. executeBindings then takes and clears those bits under the lock and touches
 * only swatches whose masks intersect them. Slots 0 to 16 and 18 each watch one ObservableInt
 * color, and slot 17 watches the view model itself. Until setViewModel supplies a model, every
 * color and the selected id read as 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

/**
 * The grid root reaches the superclass as colorGrid; the eighteen swatch views are kept here so
 * executeBindings can call their setters directly.
 */
public class ColorPickerBinding extends AbstractColorPickerLayoutBinding  {

    /**
     * With no included layouts and no id table, mapBindings finds the grid and every swatch by
     * their layout tags alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Each swatchViewN comes from bindings slot N and shows model.colorN; the local observer slot
     * watching that color is a different number, assigned in executeBindings.
     */
    private final ColorSwatchCircleView swatchView1;
    private final ColorSwatchCircleView swatchView10;
    private final ColorSwatchCircleView swatchView11;
    private final ColorSwatchCircleView swatchView12;
    private final ColorSwatchCircleView swatchView13;
    private final ColorSwatchCircleView swatchView14;
    private final ColorSwatchCircleView swatchView15;
    private final ColorSwatchCircleView swatchView16;
    private final ColorSwatchCircleView swatchView17;
    private final ColorSwatchCircleView swatchView18;
    private final ColorSwatchCircleView swatchView2;
    private final ColorSwatchCircleView swatchView3;
    private final ColorSwatchCircleView swatchView4;
    private final ColorSwatchCircleView swatchView5;
    private final ColorSwatchCircleView swatchView6;
    private final ColorSwatchCircleView swatchView7;
    private final ColorSwatchCircleView swatchView8;
    private final ColorSwatchCircleView swatchView9;
    // dirty bits: one per observed field, 0x80000 for the selected color, 0x100000 for a full rebind
    private long mDirtyFlags = -1L;

    public ColorPickerBinding(DataBindingComponent bindingComponent, View root) {
        // Nineteen view slots: slot 0 is the GridLayout root and slots 1 to 18 are the swatches.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ColorPickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 19 passed up is the count of local observer slots: eighteen colors plus the view
        // model.
        super(bindingComponent, root, 19, (GridLayout) bindings[0]);

        // Each view's tag is cleared once it has been mapped, so the tags used to find the views
        // do not stay on them.
        this.colorGrid.setTag(null);
        this.swatchView1 = (ColorSwatchCircleView) bindings[1];
        this.swatchView1.setTag(null);
        this.swatchView10 = (ColorSwatchCircleView) bindings[10];
        this.swatchView10.setTag(null);
        this.swatchView11 = (ColorSwatchCircleView) bindings[11];
        this.swatchView11.setTag(null);
        this.swatchView12 = (ColorSwatchCircleView) bindings[12];
        this.swatchView12.setTag(null);
        this.swatchView13 = (ColorSwatchCircleView) bindings[13];
        this.swatchView13.setTag(null);
        this.swatchView14 = (ColorSwatchCircleView) bindings[14];
        this.swatchView14.setTag(null);
        this.swatchView15 = (ColorSwatchCircleView) bindings[15];
        this.swatchView15.setTag(null);
        this.swatchView16 = (ColorSwatchCircleView) bindings[16];
        this.swatchView16.setTag(null);
        this.swatchView17 = (ColorSwatchCircleView) bindings[17];
        this.swatchView17.setTag(null);
        this.swatchView18 = (ColorSwatchCircleView) bindings[18];
        this.swatchView18.setTag(null);
        this.swatchView2 = (ColorSwatchCircleView) bindings[2];
        this.swatchView2.setTag(null);
        this.swatchView3 = (ColorSwatchCircleView) bindings[3];
        this.swatchView3.setTag(null);
        this.swatchView4 = (ColorSwatchCircleView) bindings[4];
        this.swatchView4.setTag(null);
        this.swatchView5 = (ColorSwatchCircleView) bindings[5];
        this.swatchView5.setTag(null);
        this.swatchView6 = (ColorSwatchCircleView) bindings[6];
        this.swatchView6.setTag(null);
        this.swatchView7 = (ColorSwatchCircleView) bindings[7];
        this.swatchView7.setTag(null);
        this.swatchView8 = (ColorSwatchCircleView) bindings[8];
        this.swatchView8.setTag(null);
        this.swatchView9 = (ColorSwatchCircleView) bindings[9];
        this.swatchView9.setTag(null);
        // Marks the root as owned by this binding; invalidateAll then sets the full-rebind bit so
        // the first pass writes every swatch.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * True while any dirty bit is set, including the all-ones starting value that holds before the
     * first rebind.
     */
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
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing: 0x100000 is part of every mask executeBindings tests, so
            // this one bit forces every read and every setter.
            mDirtyFlags = 0x100000L;
        }
        // requestRebind schedules executeBindings instead of running it here.
        requestRebind();
    }

    /**
     * Runs when a watched observable reports a change; the local field id picks the dirty bit, and
     * returning true makes the base class schedule a rebind. An id outside the switch returns
     * false and changes nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 to 16 and 18 hold ObservableInt colors and id 17 holds the view model, matching
        // the updateRegistration slots used in executeBindings and setViewModel.
        switch (localFieldId) {
            case 0 :
                return onChangeModelField0((ObservableInt) object, fieldId);
            case 1 :
                return onChangeModelField1((ObservableInt) object, fieldId);
            case 2 :
                return onChangeModelField2((ObservableInt) object, fieldId);
            case 3 :
                return onChangeModelField3((ObservableInt) object, fieldId);
            case 4 :
                return onChangeModelField4((ObservableInt) object, fieldId);
            case 5 :
                return onChangeModelField5((ObservableInt) object, fieldId);
            case 6 :
                return onChangeModelField6((ObservableInt) object, fieldId);
            case 7 :
                return onChangeModelField7((ObservableInt) object, fieldId);
            case 8 :
                return onChangeModelField8((ObservableInt) object, fieldId);
            case 9 :
                return onChangeModelField9((ObservableInt) object, fieldId);
            case 10 :
                return onChangeModelField10((ObservableInt) object, fieldId);
            case 11 :
                return onChangeModelField11((ObservableInt) object, fieldId);
            case 12 :
                return onChangeModelField12((ObservableInt) object, fieldId);
            case 13 :
                return onChangeModelField13((ObservableInt) object, fieldId);
            case 14 :
                return onChangeModelField14((ObservableInt) object, fieldId);
            case 15 :
                return onChangeModelField15((ObservableInt) object, fieldId);
            case 16 :
                return onChangeModelField16((ObservableInt) object, fieldId);
            case 17 :
                // Slot 17 holds the view model itself, so the object is cast to
                // ColorPickerViewModel instead of ObservableInt.
                return onChangeModel((ColorPickerViewModel) object, fieldId);
            case 18 :
                return onChangeModelField18((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Each ObservableInt handler reacts only to fieldId 0, the whole-object change an
     * ObservableInt reports when set, and ORs in bit 1 << localFieldId; slot 5 gives 0x20 and slot
     * 18 gives 0x40000. Any other fieldId returns false.
     */
    private boolean onChangeModelField0(ObservableInt ModelField0, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField1(ObservableInt ModelField1, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField2(ObservableInt ModelField2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField3(ObservableInt ModelField3, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField4(ObservableInt ModelField4, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField5(ObservableInt ModelField5, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField6(ObservableInt ModelField6, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField7(ObservableInt ModelField7, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField8(ObservableInt ModelField8, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField9(ObservableInt ModelField9, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField10(ObservableInt ModelField10, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField11(ObservableInt ModelField11, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField12(ObservableInt ModelField12, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField13(ObservableInt ModelField13, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField14(ObservableInt ModelField14, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField15(ObservableInt ModelField15, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelField16(ObservableInt ModelField16, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 0, a change to the whole model, sets 0x20000, the bit setViewModel uses, so every
     * color is reread and every setter runs. fieldId 3 sets only 0x80000, which rereads colors and
     * reruns the comparisons but skips every setColor, because the setColor masks leave that bit
     * out.
     */
    private boolean onChangeModel(ColorPickerViewModel Model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 3) {
            // Only the selection bit is set, so no swatch color is rewritten on this path.
            synchronized (this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18 uses bit 0x40000, which is 1 << 18; 0x20000 belongs to slot 17, the model.
     */
    private boolean onChangeModelField18(ObservableInt ModelField18, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the new model in slot 17 before storing it, so its later property changes reach
     * onChangeModel. The 0x20000 bit falls inside every mask in executeBindings, so all eighteen
     * swatches are rebound.
     */
    @Override
    public void setViewModel(ColorPickerViewModel ViewModel) {
        updateRegistration(17, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        // Notifies listeners on this binding that its view-model property changed, then schedules
        // the rebind instead of running it at once.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    /**
     * The dirty bits are copied and cleared under the lock, so a change arriving during this pass
     * sets fresh bits for the next pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A block skipped by its bits leaves these locals at null, 0 or false. Each setter mask is
        // a subset of the mask guarding its read, so a setter never runs with an unread default.
        ObservableInt ModelColor1 = null;
        int ModelColor1Get = 0;
        boolean boolModelColor1IsSelected = false;
        ObservableInt ModelColor2 = null;
        int ModelColor2Get = 0;
        boolean boolModelColor2IsSelected = false;
        ObservableInt ModelColor3 = null;
        int ModelColor3Get = 0;
        boolean boolModelColor3IsSelected = false;
        ObservableInt ModelColor4 = null;
        int ModelColor4Get = 0;
        boolean boolModelColor4IsSelected = false;
        ObservableInt ModelColor5 = null;
        int ModelColor5Get = 0;
        boolean boolModelColor5IsSelected = false;
        ObservableInt ModelColor6 = null;
        int ModelColor6Get = 0;
        boolean boolModelColor6IsSelected = false;
        ObservableInt ModelColor7 = null;
        int ModelColor7Get = 0;
        boolean boolModelColor7IsSelected = false;
        ObservableInt ModelColor8 = null;
        int ModelColor8Get = 0;
        boolean boolModelColor8IsSelected = false;
        ObservableInt ModelColor9 = null;
        int ModelColor9Get = 0;
        boolean boolModelColor9IsSelected = false;
        ObservableInt ModelColor10 = null;
        int ModelColor10Get = 0;
        boolean boolModelColor10IsSelected = false;
        ObservableInt ModelColor11 = null;
        int ModelColor11Get = 0;
        boolean boolModelColor11IsSelected = false;
        ObservableInt ModelColor12 = null;
        int ModelColor12Get = 0;
        boolean boolModelColor12IsSelected = false;
        ObservableInt ModelColor13 = null;
        int ModelColor13Get = 0;
        boolean boolModelColor13IsSelected = false;
        ObservableInt ModelColor14 = null;
        int ModelColor14Get = 0;
        boolean boolModelColor14IsSelected = false;
        ObservableInt ModelColor15 = null;
        int ModelColor15Get = 0;
        boolean boolModelColor15IsSelected = false;
        ObservableInt ModelColor16 = null;
        int ModelColor16Get = 0;
        boolean boolModelColor16IsSelected = false;
        ObservableInt ModelColor17 = null;
        int ModelColor17Get = 0;
        boolean boolModelColor17IsSelected = false;
        ObservableInt ModelColor18 = null;
        int ModelColor18Get = 0;
        boolean boolModelColor18IsSelected = false;
        // With no model this stays 0, every color also reads as 0, and each comparison below is
        // true, so every swatch is set selected.
        int ModelSelectedColorId = 0;

        // Read once into a local, so every value in this pass comes from one model even if
        // setViewModel runs meanwhile.
        ColorPickerViewModel model = viewModel;

        // 0x1fffff covers all 21 bits, so this block runs whenever anything is dirty.
        if ((dirtyFlags & 0x1fffffL) != 0) {


            // Read mask for color9, slot 0: 0x1a0001 is full rebind 0x100000, selection 0x80000,
            // model 0x20000 and the slot bit 0x1. Re-registering slot 0 with whatever object the
            // current model holds keeps the listener on that object if the model swapped in a new
            // ObservableInt.
            if ((dirtyFlags & 0x1a0001L) != 0) {
                    if (model != null) {
                        ModelColor9 = model.color9;
                    }
                    updateRegistration(0, ModelColor9);


                    // A missing ObservableInt leaves the value at 0 instead of failing.
                    if (ModelColor9 != null) {
                        ModelColor9Get = ModelColor9.get();
                    }
            }
            if ((dirtyFlags & 0x1a0002L) != 0) {
                    if (model != null) {
                        ModelColor13 = model.color13;
                    }
                    updateRegistration(1, ModelColor13);


                    if (ModelColor13 != null) {
                        ModelColor13Get = ModelColor13.get();
                    }
            }
            if ((dirtyFlags & 0x1a0004L) != 0) {
                    if (model != null) {
                        ModelColor3 = model.color3;
                    }
                    updateRegistration(2, ModelColor3);


                    if (ModelColor3 != null) {
                        ModelColor3Get = ModelColor3.get();
                    }
            }
            if ((dirtyFlags & 0x1a0008L) != 0) {
                    if (model != null) {
                        ModelColor15 = model.color15;
                    }
                    updateRegistration(3, ModelColor15);


                    if (ModelColor15 != null) {
                        ModelColor15Get = ModelColor15.get();
                    }
            }
            if ((dirtyFlags & 0x1a0010L) != 0) {
                    if (model != null) {
                        ModelColor7 = model.color7;
                    }
                    updateRegistration(4, ModelColor7);


                    if (ModelColor7 != null) {
                        ModelColor7Get = ModelColor7.get();
                    }
            }
            if ((dirtyFlags & 0x1a0020L) != 0) {
                    if (model != null) {
                        ModelColor14 = model.color14;
                    }
                    updateRegistration(5, ModelColor14);


                    if (ModelColor14 != null) {
                        ModelColor14Get = ModelColor14.get();
                    }
            }
            if ((dirtyFlags & 0x1a0040L) != 0) {
                    if (model != null) {
                        ModelColor4 = model.color4;
                    }
                    updateRegistration(6, ModelColor4);


                    if (ModelColor4 != null) {
                        ModelColor4Get = ModelColor4.get();
                    }
            }
            if ((dirtyFlags & 0x1a0080L) != 0) {
                    if (model != null) {
                        ModelColor12 = model.color12;
                    }
                    updateRegistration(7, ModelColor12);


                    if (ModelColor12 != null) {
                        ModelColor12Get = ModelColor12.get();
                    }
            }
            if ((dirtyFlags & 0x1a0100L) != 0) {
                    if (model != null) {
                        ModelColor2 = model.color2;
                    }
                    updateRegistration(8, ModelColor2);


                    if (ModelColor2 != null) {
                        ModelColor2Get = ModelColor2.get();
                    }
            }
            if ((dirtyFlags & 0x1a0200L) != 0) {
                    if (model != null) {
                        ModelColor18 = model.color18;
                    }
                    updateRegistration(9, ModelColor18);


                    if (ModelColor18 != null) {
                        ModelColor18Get = ModelColor18.get();
                    }
            }
            if ((dirtyFlags & 0x1a0400L) != 0) {
                    if (model != null) {
                        ModelColor5 = model.color5;
                    }
                    updateRegistration(10, ModelColor5);


                    if (ModelColor5 != null) {
                        ModelColor5Get = ModelColor5.get();
                    }
            }

            // Read on every pass, with no listener of its own, but compared only for swatches
            // whose bits are dirty. A model report with fieldId 3 sets 0x80000, which is in every
            // selection mask, so all swatches are compared again.
            if (model != null) {
                ModelSelectedColorId = model.getSelectedColorId();
            }

            // The first eleven comparisons wait here until the selected id is known; the last
            // seven colors below do read, registration and comparison in one block under one mask.
            if ((dirtyFlags & 0x1a0001L) != 0) {

                        boolModelColor9IsSelected = ModelColor9Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0002L) != 0) {

                        boolModelColor13IsSelected = ModelColor13Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0004L) != 0) {

                        boolModelColor3IsSelected = ModelColor3Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0008L) != 0) {

                        boolModelColor15IsSelected = ModelColor15Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0010L) != 0) {

                        boolModelColor7IsSelected = ModelColor7Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0020L) != 0) {

                        boolModelColor14IsSelected = ModelColor14Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0040L) != 0) {

                        boolModelColor4IsSelected = ModelColor4Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0080L) != 0) {

                        boolModelColor12IsSelected = ModelColor12Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0100L) != 0) {

                        boolModelColor2IsSelected = ModelColor2Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0200L) != 0) {

                        boolModelColor18IsSelected = ModelColor18Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a0400L) != 0) {

                        boolModelColor5IsSelected = ModelColor5Get == ModelSelectedColorId;
            }
            // color6 is watched in slot 11, bit 0x800, hence the mask 0x1a0800.
            if ((dirtyFlags & 0x1a0800L) != 0) {
                    if (model != null) {
                        ModelColor6 = model.color6;
                    }
                    updateRegistration(11, ModelColor6);


                    if (ModelColor6 != null) {
                        ModelColor6Get = ModelColor6.get();
                    }

                        // Plain int equality, so two swatches holding the same color value are
                        // both shown selected.
                        boolModelColor6IsSelected = ModelColor6Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a1000L) != 0) {
                    if (model != null) {
                        ModelColor11 = model.color11;
                    }
                    updateRegistration(12, ModelColor11);


                    if (ModelColor11 != null) {
                        ModelColor11Get = ModelColor11.get();
                    }

                        boolModelColor11IsSelected = ModelColor11Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a2000L) != 0) {
                    if (model != null) {
                        ModelColor17 = model.color17;
                    }
                    updateRegistration(13, ModelColor17);


                    if (ModelColor17 != null) {
                        ModelColor17Get = ModelColor17.get();
                    }

                        boolModelColor17IsSelected = ModelColor17Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a4000L) != 0) {
                    if (model != null) {
                        ModelColor1 = model.color1;
                    }
                    updateRegistration(14, ModelColor1);


                    if (ModelColor1 != null) {
                        ModelColor1Get = ModelColor1.get();
                    }

                        boolModelColor1IsSelected = ModelColor1Get == ModelSelectedColorId;
            }
            if ((dirtyFlags & 0x1a8000L) != 0) {
                    if (model != null) {
                        ModelColor16 = model.color16;
                    }
                    updateRegistration(15, ModelColor16);


                    if (ModelColor16 != null) {
                        ModelColor16Get = ModelColor16.get();
                    }

                        boolModelColor16IsSelected = ModelColor16Get == ModelSelectedColorId;
            }
            // color10 sits in slot 16, bit 0x10000, giving the read mask 0x1b0000.
            if ((dirtyFlags & 0x1b0000L) != 0) {
                    if (model != null) {
                        ModelColor10 = model.color10;
                    }
                    updateRegistration(16, ModelColor10);


                    if (ModelColor10 != null) {
                        ModelColor10Get = ModelColor10.get();
                    }

                        boolModelColor10IsSelected = ModelColor10Get == ModelSelectedColorId;
            }
            // color8 uses slot 18, bit 0x40000, because slot 17 is the model; its read mask is
            // 0x1e0000 and its color mask 0x160000.
            if ((dirtyFlags & 0x1e0000L) != 0) {
                    if (model != null) {
                        ModelColor8 = model.color8;
                    }
                    // Slot 17 is registered only in setViewModel, so this pass never moves the
                    // model listener.
                    updateRegistration(18, ModelColor8);


                    if (ModelColor8 != null) {
                        ModelColor8Get = ModelColor8.get();
                    }

                        boolModelColor8IsSelected = ModelColor8Get == ModelSelectedColorId;
            }
        }
        // setColor masks drop 0x80000 while setSelected masks keep it. A selection-only pass
        // (dirty 0x80000) skips all eighteen setColor calls and runs every setSelected; a change
        // to color1 alone (slot 14, dirty 0x4000) runs only swatchView1's two setters.
        if ((dirtyFlags & 0x124000L) != 0) {
                this.swatchView1.setColor(ModelColor1Get);
        }
        if ((dirtyFlags & 0x1a4000L) != 0) {
                this.swatchView1.setSelected(boolModelColor1IsSelected);
        }
        // Swatch 10's color mask 0x130000 is full rebind, model and slot 16's bit 0x10000.
        if ((dirtyFlags & 0x130000L) != 0) {
                this.swatchView10.setColor(ModelColor10Get);
        }
        if ((dirtyFlags & 0x1b0000L) != 0) {
                this.swatchView10.setSelected(boolModelColor10IsSelected);
        }
        if ((dirtyFlags & 0x121000L) != 0) {
                this.swatchView11.setColor(ModelColor11Get);
        }
        if ((dirtyFlags & 0x1a1000L) != 0) {
                this.swatchView11.setSelected(boolModelColor11IsSelected);
        }
        if ((dirtyFlags & 0x120080L) != 0) {
                this.swatchView12.setColor(ModelColor12Get);
        }
        if ((dirtyFlags & 0x1a0080L) != 0) {
                this.swatchView12.setSelected(boolModelColor12IsSelected);
        }
        if ((dirtyFlags & 0x120002L) != 0) {
                this.swatchView13.setColor(ModelColor13Get);
        }
        if ((dirtyFlags & 0x1a0002L) != 0) {
                this.swatchView13.setSelected(boolModelColor13IsSelected);
        }
        if ((dirtyFlags & 0x120020L) != 0) {
                this.swatchView14.setColor(ModelColor14Get);
        }
        if ((dirtyFlags & 0x1a0020L) != 0) {
                this.swatchView14.setSelected(boolModelColor14IsSelected);
        }
        if ((dirtyFlags & 0x120008L) != 0) {
                this.swatchView15.setColor(ModelColor15Get);
        }
        if ((dirtyFlags & 0x1a0008L) != 0) {
                this.swatchView15.setSelected(boolModelColor15IsSelected);
        }
        if ((dirtyFlags & 0x128000L) != 0) {
                this.swatchView16.setColor(ModelColor16Get);
        }
        if ((dirtyFlags & 0x1a8000L) != 0) {
                this.swatchView16.setSelected(boolModelColor16IsSelected);
        }
        if ((dirtyFlags & 0x122000L) != 0) {
                this.swatchView17.setColor(ModelColor17Get);
        }
        if ((dirtyFlags & 0x1a2000L) != 0) {
                this.swatchView17.setSelected(boolModelColor17IsSelected);
        }
        if ((dirtyFlags & 0x120200L) != 0) {
                this.swatchView18.setColor(ModelColor18Get);
        }
        if ((dirtyFlags & 0x1a0200L) != 0) {
                this.swatchView18.setSelected(boolModelColor18IsSelected);
        }
        if ((dirtyFlags & 0x120100L) != 0) {
                this.swatchView2.setColor(ModelColor2Get);
        }
        if ((dirtyFlags & 0x1a0100L) != 0) {
                this.swatchView2.setSelected(boolModelColor2IsSelected);
        }
        if ((dirtyFlags & 0x120004L) != 0) {
                this.swatchView3.setColor(ModelColor3Get);
        }
        if ((dirtyFlags & 0x1a0004L) != 0) {
                this.swatchView3.setSelected(boolModelColor3IsSelected);
        }
        if ((dirtyFlags & 0x120040L) != 0) {
                this.swatchView4.setColor(ModelColor4Get);
        }
        if ((dirtyFlags & 0x1a0040L) != 0) {
                this.swatchView4.setSelected(boolModelColor4IsSelected);
        }
        if ((dirtyFlags & 0x120400L) != 0) {
                this.swatchView5.setColor(ModelColor5Get);
        }
        if ((dirtyFlags & 0x1a0400L) != 0) {
                this.swatchView5.setSelected(boolModelColor5IsSelected);
        }
        if ((dirtyFlags & 0x120800L) != 0) {
                this.swatchView6.setColor(ModelColor6Get);
        }
        if ((dirtyFlags & 0x1a0800L) != 0) {
                this.swatchView6.setSelected(boolModelColor6IsSelected);
        }
        if ((dirtyFlags & 0x120010L) != 0) {
                this.swatchView7.setColor(ModelColor7Get);
        }
        if ((dirtyFlags & 0x1a0010L) != 0) {
                this.swatchView7.setSelected(boolModelColor7IsSelected);
        }
        // Swatch 8's masks carry 0x40000, slot 18's bit.
        if ((dirtyFlags & 0x160000L) != 0) {
                this.swatchView8.setColor(ModelColor8Get);
        }
        if ((dirtyFlags & 0x1e0000L) != 0) {
                this.swatchView8.setSelected(boolModelColor8IsSelected);
        }
        // Swatch 9 is fed by slot 0, so both of its masks end in 0x1.
        if ((dirtyFlags & 0x120001L) != 0) {
                this.swatchView9.setColor(ModelColor9Get);
        }
        if ((dirtyFlags & 0x1a0001L) != 0) {
                this.swatchView9.setSelected(boolModelColor9IsSelected);
        }
    }
}
