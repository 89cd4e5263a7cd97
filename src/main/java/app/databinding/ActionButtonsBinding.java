/*
 * Binds a toolbar row that holds undo and redo buttons plus two included popups, a tool picker and
 * a color picker. The constructor receives the view array from mapBindings, registers both popups
 * as contained bindings and calls invalidateAll. The dirty bits in mDirtyFlags are 1 for the tool
 * picker, 2 for the color picker and 4 for a full refresh. executeBindings snapshots and clears
 * these bits, sets the button descriptions only when bit 4 was set, and then runs both nested
 * bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.ShadowLayout;
import com.zennerix.android.common.view.TintedImageView;


public class ActionButtonsBinding extends ToolItemBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	/**
	 * Starts with every bit set; the constructor's invalidateAll replaces it with 4 before any
	 * binding pass runs.
	 */
	private long mDirtyFlags = -1L;

	public ActionButtonsBinding(DataBindingComponent component, View view) {
		// Six slots, matching the casts in the private constructor: 0 is the shadow layout, 1 the
		// toolbar row, 2 undo, 3 redo, and 4 and 5 the included popups.
		this(component, view, ViewDataBinding.mapBindings(component, view, 6, INCLUDES, VIEW_IDS));
	}

	private ActionButtonsBinding(DataBindingComponent component, View view, Object[] objects) {
		super(component, view, 2, ((LinearLayout) (objects[1])), ((ShadowLayout) (objects[0])), ((ColorPickerPopupBinding) (objects[5])), ((TintedImageView) (objects[3])), ((ActionButtonToolPickerPopupBinding) (objects[4])), ((TintedImageView) (objects[2])));
		this.toolbarRoot.setTag(null);
		this.shadowLayout.setTag(null);
		this.setContainedBinding(colorPickerPopup);
		this.redoButton.setTag(null);
		this.setContainedBinding(toolPickerPopup);
		this.undoButton.setTag(null);
		this.setRootTag(view);
		this.invalidateAll();
	}

	private boolean onChangeColorPickerPopup(ColorPickerPopupBinding binding, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 2L;
			}

			return true;
		} else {
			return false;
		}
	}

	private boolean onChangeToolPickerPopup(ActionButtonToolPickerPopupBinding binding, int fieldId) {
		if (fieldId == 0) {
			synchronized(this) {
				mDirtyFlags |= 1L;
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

		if (toolPickerPopup.hasPendingBindings()) {
			return true;
		} else if (colorPickerPopup.hasPendingBindings()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 4L;
		}

		toolPickerPopup.invalidateAll();
		colorPickerPopup.invalidateAll();
		this.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Local field 0 is the tool picker and 1 is the color picker. Only fieldId 0, a
		// whole-object change, marks a bit; any other id returns false, so no rebind is queued.
		switch (localFieldId) {
			case 0:
				return onChangeToolPickerPopup(((ActionButtonToolPickerPopupBinding) (object)), fieldId);
			case 1:
				return onChangeColorPickerPopup(((ColorPickerPopupBinding) (object)), fieldId);
			default:
				return false;
		}
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			// Copying and zeroing the flags under the lock means a change that arrives during this
			// pass sets its bits again and schedules another pass, instead of being lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		// The redo and undo descriptions are only set on the initial binding.
		long initialFlags = dirtyFlags & 4L;
		// Example: invalidateAll leaves 4, and 4 & 4 is non-zero, so both descriptions are set. A
		// later popup change leaves 1 or 2, which masks to 0, so only the nested bindings run.
		if (initialFlags != 0L) {
			adapters.BindingAdapters.setContentDescription(redoButton, redoButton.getResources().getString(R.string.menu_item_redo_title));
			adapters.BindingAdapters.setContentDescription(undoButton, undoButton.getResources().getString(R.string.menu_item_undo_title));
		}

		ViewDataBinding.executeBindingsOn(toolPickerPopup);
		ViewDataBinding.executeBindingsOn(colorPickerPopup);
	}

	static {
		INCLUDES = new ViewDataBinding.IncludedLayouts(6);
		// Both includes sit inside slot 1, the toolbar row, and fill slots 4 and 5. VIEW_IDS stays
		// null because no view is located by id alone.
		INCLUDES.setIncludes(1, new String[]{"action_button_tool_picker_popup", "action_button_color_picker_popup"}, new int[]{4, 5}, new int[]{R.layout.action_button_tool_picker_popup, R.layout.action_button_color_picker_popup});
		VIEW_IDS = null;
	}
}
