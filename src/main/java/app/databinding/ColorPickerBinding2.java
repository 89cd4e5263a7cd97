/*
 * Binds a color picker layout whose inner LinearLayout includes an advanced-config layout as a
 * child binding. The view model is observed as local field 1 and the child binding as local field
 * 0, and their changes set bits in mDirtyFlags. executeBindings pushes the view model's color into
 * the picker, hands the view model to the child, and then runs the child's own bindings.
 * invalidateAll and hasPendingBindings also pass through to the child.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.ColorPickerView;

public class ColorPickerBinding2 extends ColorPickerBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final ScrollView mboundView0;

  @NonNull
  private final LinearLayout mboundView1;

  private long mDirtyFlags = -1L;

  static {
    // Four binding slots: 0 is the scroll view root, 1 the LinearLayout, 2 the picker, and 3 the
    // included layout placed inside slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(1, new String[] {"color_picker_advanced_config"}, new int[] { 3}, new int[] { R.layout.color_picker_advanced_config});
    sViewsWithIds = null;
  }

  public ColorPickerBinding2(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ColorPickerBinding2(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 2, (ColorPickerView) bindings[2], (ColorPickerAdvancedBinding) bindings[3]);
    this.colorPicker.setTag(null);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Marks the included binding as contained in this one; executeBindings then runs it explicitly
    // on every pass.
    setContainedBinding(this.advancedConfig);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x8 is the invalidate-all bit and is part of both masks tested in executeBindings.
        mDirtyFlags = 0x8L;
    }
    this.advancedConfig.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (this.advancedConfig.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeAdvancedConfig((ColorPickerAdvancedBinding) variable, fieldId);
      case 1 :
        return onChangeViewModel((ColorPickerViewModel) variable, fieldId);
    }
    return false;
  }
  /**
   * Bit 0x1 is in neither mask of executeBindings, so it only causes a rebind, during which the
   * child's bindings run.
   */
  private boolean onChangeAdvancedConfig(ColorPickerAdvancedBinding AdvancedConfig, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * fieldId 0 marks the whole view model as changed (0x2). fieldId 3 sets 0x4, which refreshes the
   * color but not the child's model.
   */
  private boolean onChangeViewModel(ColorPickerViewModel ViewModel, int fieldId) {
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
  public void setViewModel(@Nullable ColorPickerViewModel ViewModel) {
    // Registers the new view model as observable field 1 so its property changes reach
    // onChangeViewModel. Bit 0x2 then refreshes both the color and the child's model.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelColor = 0;
    ColorPickerViewModel viewModel = mViewModel;

    // Mask 0xe covers invalidate, view-model and property-3 changes. With a null view model the
    // color stays 0, and 0 is still pushed to the picker.
    if ((dirtyFlags & 0xeL) != 0
            && viewModel != null) {
        viewModelColor = viewModel.getColor();
    }
    if ((dirtyFlags & 0xeL) != 0) {
        this.colorPicker.setColor(viewModelColor);
    }
    // Mask 0xa leaves out 0x4, so a property-3 change updates the color without resetting the
    // child's model.
    if ((dirtyFlags & 0xaL) != 0) {
        this.advancedConfig.setModel(viewModel);
    }
    // Runs the child's pending bindings on every pass, after its model has been set above.
    ViewDataBinding.executeBindingsOn(this.advancedConfig);
  }
}
