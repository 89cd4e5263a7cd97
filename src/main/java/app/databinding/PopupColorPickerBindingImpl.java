/*
 * Hands one ColorPickerViewModel to both included pickers and keeps their binding passes in step
 * with its own. Local fields are 0 for the advanced picker, 1 for the view model and 2 for the
 * standard picker. These map to dirty bits 1, 2 and 4, with bit 8 for a full refresh. Each pass
 * forwards the model when bit 2 or 8 is set, then always runs the standard picker's bindings
 * before the advanced picker's.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.AnimatedTabHost;

public class PopupColorPickerBindingImpl extends PopupColorPickerBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long mDirtyFlags = -1L;

	public PopupColorPickerBindingImpl(DataBindingComponent component, View view) {
		this(component, view, ViewDataBinding.mapBindings(component, view, 5, INCLUDES, VIEW_IDS));
	}

	private PopupColorPickerBindingImpl(DataBindingComponent component, View view, Object[] objects) {
		// Slot 0 is the tab host root, and slot 1 is the container that holds the two includes in
		// slots 2 and 3. Slot 4 is the tab widget, found by id.
		super(component, view, 3, ((ColorPickerBaseBinding) (objects[3])), ((ColorPickerBinding4) (objects[2])), ((FrameLayout) (objects[1])), ((AnimatedTabHost) (objects[0])), ((TabWidget) (objects[4])));
		setContainedBinding(advancedPicker);
		setContainedBinding(standardPicker);
		pickerContainer.setTag(null);
		tabHost.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	private boolean onChangeAdvancedPicker(ColorPickerBaseBinding binding, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 1L;
			}

			return true;
		} else {
			return false;
		}
	}

	private boolean onChangeStandardPicker(ColorPickerBinding4 binding, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 4L;
			}

			return true;
		} else {
			return false;
		}
	}

	private boolean onChangeViewModel(ColorPickerViewModel model, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 2L;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0L) {
				return true;
			}
		}

		if (standardPicker.hasPendingBindings()) {
			return true;
		} else if (advancedPicker.hasPendingBindings()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 8L;
		}

		// Each nested binding keeps its own dirty flags, so invalidating them here makes a full
		// refresh reach their views as well.
		standardPicker.invalidateAll();
		advancedPicker.invalidateAll();
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 1:
				return onChangeViewModel(((ColorPickerViewModel) object), fieldId);
			case 0:
				return onChangeAdvancedPicker(((ColorPickerBaseBinding) object), fieldId);
			case 2:
				return onChangeStandardPicker(((ColorPickerBinding4) object), fieldId);
			default:
				return false;
		}
	}

	@Override
	public void setViewModel(ColorPickerViewModel viewModel) {
		// Registering under local field 1 routes the model's change notifications to
		// onChangeViewModel and replaces any listener on the previous model.
		updateRegistration(1, viewModel);
		this.viewModel = viewModel;
		synchronized(this) {
			mDirtyFlags |= 2L;
		}

		notifyPropertyChanged(40);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		ColorPickerViewModel model = viewModel;
		// Both pickers share the popup's view model.
		long viewModelFlags = dirtyFlags & 10L;
		if (viewModelFlags != 0L) {
			advancedPicker.setViewModel(model);
			standardPicker.setModel(model);
		}

		ViewDataBinding.executeBindingsOn(standardPicker);
		ViewDataBinding.executeBindingsOn(advancedPicker);
	}

	static {
		INCLUDES = new ViewDataBinding.IncludedLayouts(5);
		INCLUDES.setIncludes(1, new String[]{"color_picker_standard", "color_picker_advanced"}, new int[]{2, 3}, new int[]{R.layout.color_picker_standard, R.layout.color_picker_advanced});
		VIEW_IDS = new SparseIntArray();
		// The id registered here fills slot 4, which the constructor casts to TabWidget; INCLUDES
		// places both picker layouts under slot 1.
		VIEW_IDS.put(16908307, 4);
	}
}
