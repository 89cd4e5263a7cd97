/*
 * Sets the accessibility description of the note name editor from the tooltip_note_name string on
 * the first binding pass and on any later invalidateAll. No other change marks this binding dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.NoteEditorName;


public class NoteEditorNameBindingImpl extends NoteEditorNameBinding {
	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long mDirtyFlags = -1L;

	public NoteEditorNameBindingImpl(DataBindingComponent component, View view) {
		// A single slot: the editor view is itself the root, so the parent receives objects[0].
		this(component, view, ViewDataBinding.mapBindings(component, view, 1, INCLUDES, VIEW_IDS));
	}

	private NoteEditorNameBindingImpl(DataBindingComponent component, View view, Object[] objects) {
		super(component, view, 0, ((NoteEditorName) (objects[0])));
		this.nameEditor.setTag(null);
		this.setRootTag(view);
		this.invalidateAll();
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
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Returns false for every id, so this binding takes no variables.
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0L;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}

		// Bit 1 is set only by invalidateAll, so the string resource is looked up once per full
		// refresh rather than on every pass.
		if ((dirtyFlags & 1L) != 0L) {
			adapters.BindingAdapters.setContentDescription(nameEditor, nameEditor.getResources().getString(R.string.tooltip_note_name));
		}

	}

	static {
		INCLUDES = null;
		VIEW_IDS = null;
	}
}
