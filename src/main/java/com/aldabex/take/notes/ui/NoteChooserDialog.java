/*
 * Dialog that lists notes to pick from, with a leading create row, and reports the outcome through
 * a callback the caller sets. Clicking a row passes its entry to onNoteSelected and clears the
 * callback before dismissing, so onCancel in onDismiss fires only when the dialog closes without a
 * pick. The notes and the callback live only in fields, set by newInstance and setCallback.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.Notebook;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteChooserDialog extends BaseDialogFragment {

	interface NoteChooserCallback {
		void onNoteSelected(RepoAccess.NoteEntry entry);

		void onCancel();
	}

	/**
	 * Cleared after its first use, so the caller receives at most one of onNoteSelected or
	 * onCancel.
	 */
	NoteChooserCallback callback = null;
	List<RepoAccess.NoteEntry> notes = new ArrayList<>();

	private void onNoteClicked(NoteEntryAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
		if (callback != null) {
			// With the create row present, position 0 makes getItem return null, so onNoteSelected
			// receives null for that row.
			callback.onNoteSelected(adapter.getItem(position));
			callback = null;
		}
		dismiss();
	}

	public static NoteChooserDialog newInstance(List<RepoAccess.NoteEntry> noteEntries) {
		NoteChooserDialog dialog = new NoteChooserDialog();
		// Copies the entries into the dialog's own list, so later changes to the caller's list do
		// not show in the dialog.
		dialog.notes.addAll(noteEntries);
		return dialog;
	}

	public void setCallback(NoteChooserCallback callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// mayCreate is true, so the create row is always present here.
		NoteEntryAdapter entryAdapter = new NoteEntryAdapter(requireContext(), notes, true);
		ListView listView = new ListView(requireContext());
		listView.setAdapter(entryAdapter);
		listView.setOnItemClickListener((parent, view, position, id) ->
				onNoteClicked(entryAdapter, parent, view, position, id));

		Dialog d = new MaterialDialog.Builder(requireContext())
				.customView(listView, false)
				.title(R.string.note_chooser_dialog_title)
				.build();
		// Only outside taps are blocked; a back press still closes the dialog and reaches onCancel
		// through onDismiss.
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Calls super first, then reports cancellation only if no note was picked.
		super.onDismiss(dialog);
		if (callback != null) {
			callback.onCancel();
			callback = null;
		}
	}

	/**
	 * When the create view exists, every position is shifted by one: row 0 is the create view and
	 * row n shows entry n-1. Example: with 3 entries, getCount is 4 and position 2 shows entry 1.
	 */
	private static class NoteEntryAdapter extends ArrayAdapter<RepoAccess.NoteEntry> {
		private final LayoutInflater inflater;
		private final java.text.DateFormat dateFormat;
		/**
		 * One shared view, returned for row 0 and never bound to an entry.
		 */
		private View createItemView = null;

		static class ViewHolder {
			TextView noteName;
			TextView notebookName;
			TextView modTime;
			/**
			 * A Date kept per row and reset on each bind, so binding does not allocate a new one.
			 */
			Date modDate;
		}

		NoteEntryAdapter(Context context, List<RepoAccess.NoteEntry> entries, boolean mayCreate) {
			super(context, 0, entries);
			inflater = LayoutInflater.from(context);
			if (mayCreate) {
				createItemView = inflater.inflate(R.layout.choose_note_entry_create_item, null);
			}
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.SHORT, AbstractApp.getLocale());
		}

		private void bindView(ViewHolder holder, RepoAccess.NoteEntry entry) {
			String nameText = entry.getTitle();
			if (TextUtils.isEmpty(nameText))
				nameText = getContext().getString(R.string.untitled_note);
			holder.noteName.setText(nameText);
			// Only the first notebook is shown, and it is cast to Notebook.
			if (entry.getNotebooks().size() > 0) {
				Notebook notebook = (Notebook) entry.getNotebooks().get(0);
				holder.notebookName.setText(notebook.getName());
			} else {
				holder.notebookName.setText(
						getContext().getString(R.string.note_chooser_dialog_note_unfiled));
			}
			// Only a positive timestamp is formatted; for zero or negative values the text view
			// keeps what it already held.
			if (entry.getModifiedTime() > 0) {
				holder.modDate.setTime(entry.getModifiedTime());
				String text = getContext().getString(R.string.note_chooser_dialog_note_modified,
						dateFormat.format(holder.modDate));
				holder.modTime.setText(text);
			}
		}

		@Override
		public RepoAccess.NoteEntry getItem(int position) {
			if (createItemView != null) {
				position -= 1;
			}
			// Negative only for the create row.
			if (position < 0) {
				return null;
			}
			return super.getItem(position);
		}

		@Override
		public int getCount() {
			return (createItemView != null) ? super.getCount() + 1 : super.getCount();
		}

		@Override
		public View getView(int position, View oldView, ViewGroup parent) {
			if (position == 0 && createItemView != null) {
				return createItemView;
			}
			View v = oldView;
			// The create view has no holder tag, so it is never reused as an entry row; a fresh
			// row is inflated instead.
			if (v == null || v == createItemView) {
				v = inflater.inflate(R.layout.choose_note_entry_list_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.noteName = v.findViewById(R.id.note_name);
				holder.notebookName = v.findViewById(R.id.notebook_name);
				holder.modTime = v.findViewById(R.id.note_mod_time);
				holder.modDate = new Date();
				v.setTag(holder);
			}

			// getItem applies the shift, so position 1 binds the first entry.
			RepoAccess.NoteEntry entry = getItem(position);
			ViewHolder holder = (ViewHolder) v.getTag();
			bindView(holder, entry);
			return v;
		}
	}
}
