/*
 * Abstract binding for the note name editor layout, exposing its single NoteEditorName view.
 * inflate builds the layout with no parent, so the caller attaches the root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.NoteEditorName;

public abstract class NoteEditorNameBinding extends ViewDataBinding {
	public final NoteEditorName nameEditor;

	protected NoteEditorNameBinding(Object bindingComponent, View root, int localFieldCount, NoteEditorName nameEditor) {
		super(bindingComponent, root, localFieldCount);
		this.nameEditor = nameEditor;
	}

	@Deprecated
	public static NoteEditorNameBinding inflate(LayoutInflater inflater, Object component) {
		return (NoteEditorNameBinding) ViewDataBinding.inflateInternal(inflater, R.layout.note_editor_name, null, false, component);
	}
}
