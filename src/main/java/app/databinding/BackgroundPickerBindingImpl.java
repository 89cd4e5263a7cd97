/*
 * Applies the expanded flag to the background picker. When expanded, the tab toolbar is shown and
 * the content frame gets top padding equal to the tab height; otherwise the toolbar is hidden and
 * the padding is zero. setExpanded sets bit 2, toolbar changes set bit 1, and invalidateAll sets
 * bit 4. executeBindings applies the view changes when bit 2 or 4 is set, and always runs the
 * nested toolbar binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public class BackgroundPickerBindingImpl extends BackgroundPickerBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long mDirtyFlags = -1L;

	private final FrameLayout rootLayout;

	public BackgroundPickerBindingImpl(DataBindingComponent component, View view) {
		this(component, view, ViewDataBinding.mapBindings(component, view, 3, INCLUDES, VIEW_IDS));
	}

	private BackgroundPickerBindingImpl(DataBindingComponent component, View view, Object[] objects) {
		// Slot 2 is the included tab toolbar, slot 1 the content frame and slot 0 the root frame,
		// as the include table below lays out.
		super(component, view, 1, ((TabsBinding) (objects[2])), ((FrameLayout) (objects[1])));
		setContainedBinding(toolbar);
		contentLayout.setTag(null);
		rootLayout = ((FrameLayout) objects[0]);
		rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	private boolean onChangeToolbar(TabsBinding binding, int fieldId) {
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

		if (toolbar.hasPendingBindings()) {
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

		toolbar.invalidateAll();
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeToolbar(((TabsBinding) object), fieldId);
			default:
				return false;
		}
	}

	@Override
	public void setExpanded(boolean expanded) {
		// The field is stored before the flag is set, so the pass that follows reads the new
		// value.
		this.expanded = expanded;
		synchronized(this) {
			mDirtyFlags |= 2L;
		}

		notifyPropertyChanged(31);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		boolean toolbarVisible = false;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		boolean isExpanded = expanded;
		// Mask 6 covers the expanded bit 2 and the full-refresh bit 4. Example: the first pass has
		// 4, and expanded still holds its default false, so the toolbar is hidden with zero
		// padding. After setExpanded(true) the flag is 2, and the padding becomes the tab_height
		// dimension.
		long expandedFlags = dirtyFlags & 6L;
		float topPadding = 0.0F;
		if (expandedFlags != 0L) {
			if (expandedFlags != 0L) {
				if (isExpanded) {
					dirtyFlags |= 16L;
				} else {
					dirtyFlags |= 8L;
				}
			}

			// While expanded the content is pushed below the tabs.
			if (isExpanded) {
				topPadding = contentLayout.getResources().getDimension(R.dimen.tab_height);
			} else {
				topPadding = 0.0F;
			}

			toolbarVisible = isExpanded;
		}

		// A toolbar-only change (bit 1) skips this block, so visibility and padding stay as they
		// were last applied.
		if ((dirtyFlags & 6L) != 0L) {
			toolbar.setVisible(toolbarVisible);
			androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(contentLayout, topPadding);
		}

		ViewDataBinding.executeBindingsOn(toolbar);
	}

	static {
		INCLUDES = new ViewDataBinding.IncludedLayouts(3);
		INCLUDES.setIncludes(0, new String[]{"toolbar_with_tabs"}, new int[]{2}, new int[]{R.layout.toolbar_with_tabs});
		VIEW_IDS = null;
	}
}
