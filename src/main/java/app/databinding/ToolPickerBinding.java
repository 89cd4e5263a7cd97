/*
 * Binds the tool picker icon of the tool picker popup, setting its content description from
 * menu_item_tool_picker_title whenever a full refresh runs.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;


public class ToolPickerBinding extends ActionButtonToolPickerPopupBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long mDirtyFlags = -1L;

	public ToolPickerBinding(DataBindingComponent component, View view) {
		// One slot: the tool icon is the layout root, so no ids or includes are needed.
		this(component, view, ViewDataBinding.mapBindings(component, view, 1, INCLUDES, VIEW_IDS));
	}

	private ToolPickerBinding(DataBindingComponent component, View view, Object[] objects) {
		super(component, view, 0, ((TintedImageView) (objects[0])));
		this.toolIcon.setTag(null);
		this.setRootTag(view);
		this.invalidateAll();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields exist (the local field count is 0), so every change report is
		// ignored and only invalidateAll makes this binding dirty.
		return false;
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0L) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 1L;
		}

		this.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		// Bit 1 comes only from invalidateAll; a later pass with no bits set leaves the
		// description as it was.
		if ((dirtyFlags & 1L) != 0L) {
			adapters.BindingAdapters.setContentDescription(toolIcon, toolIcon.getResources().getString(R.string.menu_item_tool_picker_title));
		}

	}

	static {
		INCLUDES = null;
		VIEW_IDS = null;
	}
}
