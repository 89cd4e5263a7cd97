/*
 * Keeps a color picker's views in step with a ColorPickerViewModel. The current color is split
 * into red, green and blue channels that drive three seek bars, three number labels and a preview
 * background, and the model's observable value colors a second swatch. setModel and the property
 * callbacks routed through onFieldChange only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * whose bits are set.
 */
package app.databinding;

import android.graphics.Color;
import android.view.View;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public class ColorPickerBindingImpl2 extends ColorPickerAdvancedBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView5;

    public ColorPickerBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Resolves the layout's nine views into a bindings array indexed by slot, with no included
        // layouts and no id map, then hands the array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ColorPickerBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.SeekBar) bindings[3]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[1]
            );
        // Each kept view's tag is cleared once its reference is stored, and setRootTag then
        // attaches this binding to the root view.
        this.blueSeekBar.setTag(null);
        this.greenSeekBar.setTag(null);
        this.redSeekBar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[4];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[6];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[8];
        this.mboundView5.setTag(null);
        this.preview.setTag(null);
        this.selected.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with the single full-rebind bit, so the first
        // executeBindings refreshes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because bit 0x8 alone lies inside both the 0xb and
                // the 0xe mask in executeBindings and so forces every view to refresh.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setModel(ColorPickerViewModel Model) {
        // Registers the new model in local field slot 1 so that its property callbacks reach
        // onFieldChange, then sets bit 0x2, which both masks in executeBindings include.
        updateRegistration(1, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelValue((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeModel((ColorPickerViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelValue(androidx.databinding.ObservableInt ModelValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModel(ColorPickerViewModel Model, int fieldId) {
        // Field id 0 means any property may have changed, so the whole-model bit is set. Field id
        // 3 sets only the color bit, which refreshes the channel views and the preview but leaves
        // the selected swatch alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the flags are copied and cleared inside the lock, a change that arrives
            // during the rest of this method sets fresh bits and gets its own later rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorPickerViewModel model = mModel;
        int tint = 0;
        int modelSliderValue = 0;
        int modelValueToPairBlue = 0;
        int modelValueToPairGreen = 0;
        int modelValueToPairRed = 0;
        java.lang.String modelValueToPairBlueJavaLangString = null;
        java.lang.String modelValueToPairGreenJavaLangString = null;
        java.lang.String modelValueToPairGreenModelValueToPairRedJavaLangString = null;
        androidx.databinding.ObservableInt modelValue = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xbL) != 0) {
                if (model != null) {
                    // read model.value
                    modelValue = model.value;
                }
                // Registering slot 0 again on every pass moves listening onto the model's current
                // ObservableInt, so a model that swaps its value object still reaches
                // onChangeModelValue. With a null model, the slot is registered with null.
                updateRegistration(0, modelValue);

                if (modelValue != null) {
                    // read model.value.get()
                    tint = modelValue.get();
                }
            }
            // Channel split example: a color of 0xFF336699 gives red 51, green 102 and blue 153,
            // and these become the strings "51", "102" and "153". A null model leaves the color at
            // 0, so all three channels are 0.
            if ((dirtyFlags & 0xeL) != 0) {
                if (model != null) {
                    // read model.getColor()
                    modelSliderValue = model.getColor();
                }
                // read Color.blue(model.getColor())
                modelValueToPairBlue = Color.blue(modelSliderValue);
                // read Color.green(model.getColor())
                modelValueToPairGreen = Color.green(modelSliderValue);
                // read Color.red(model.getColor())
                modelValueToPairRed = Color.red(modelSliderValue);
                modelValueToPairBlueJavaLangString = java.lang.Integer.toString(modelValueToPairBlue);
                modelValueToPairGreenJavaLangString = java.lang.Integer.toString(modelValueToPairGreen);
                modelValueToPairGreenModelValueToPairRedJavaLangString = java.lang.Integer.toString(modelValueToPairRed);
            }
        }
        // The red text goes to mboundView1, the green text to mboundView3 and the blue text to
        // mboundView5, while the preview gets the whole color as a drawable.
        if ((dirtyFlags & 0xeL) != 0) {
            adapters.BindingAdapters.setProgress(this.blueSeekBar, modelValueToPairBlue, false);
            adapters.BindingAdapters.setProgress(this.greenSeekBar, modelValueToPairGreen, false);
            adapters.BindingAdapters.setProgress(this.redSeekBar, modelValueToPairRed, false);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelValueToPairGreenModelValueToPairRedJavaLangString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, modelValueToPairGreenJavaLangString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, modelValueToPairBlueJavaLangString);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.preview, androidx.databinding.adapters.Converters.convertColorToDrawable(modelSliderValue));
        }
        // The selected swatch follows model.value, not the color, so a missing model or value
        // gives it a drawable of color 0.
        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.selected, androidx.databinding.adapters.Converters.convertColorToDrawable(tint));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.value
        flag 1 (0x2L): model
        flag 2 (0x4L): model.color
        flag 3 (0x8L): null
    flag mapping end*/
}
