/*
 * Document picker for imports. The import type stored in the fragment arguments chooses the
 * chooser title and travels with the chosen intent in an ImportDocIntentChosenEvent posted to the
 * default EventBus.
 */
package com.aldabex.take.notes.ui;

import android.content.Intent;
import android.os.Bundle;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.bus.ImportDocIntentChosenEvent;

import java.io.Serializable;
import de.greenrobot.event.EventBus;

public class ImportDocFragment extends DocumentPickerBase {
	private static final String ARG_IMPORT_TYPE = "arg_import_type";

	/**
	 * Falls back to PDF when there are no arguments or the stored value is missing or is not an
	 * ImportType, for example when the fragment was built without newInstance.
	 */
	private ImportDocIntentChosenEvent.ImportType getImportType() {
		ImportDocIntentChosenEvent.ImportType importType = ImportDocIntentChosenEvent.ImportType.PDF;

		Bundle args = getArguments();
		if (args != null) {
			Serializable o = args.getSerializable(ARG_IMPORT_TYPE);
			if (o instanceof ImportDocIntentChosenEvent.ImportType) {
				importType = (ImportDocIntentChosenEvent.ImportType) o;
			}
		}

		return importType;
	}

	public static ImportDocFragment newInstance(String mimeType, ImportDocIntentChosenEvent.ImportType importType) {
		Bundle args = new Bundle();
		// Stored under a literal key rather than a constant, so any reader must use exactly this
		// text.
		args.putString("ARG_MIME_TYPE_KEY", mimeType);
		args.putSerializable(ARG_IMPORT_TYPE, importType);

		ImportDocFragment fragment = new ImportDocFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getDialogTitle() {
		switch (getImportType()) {
			// Placed first, yet it still applies only to types with no case of their own, such as
			// PDF.
			default:
				return getString(R.string.import_doc_intent_chooser_title);
			case PAPYR:
				return getString(R.string.import_file_by_type, getString(R.string.file_type_name_papyr));
			case PORTABLE_NOTE:
				return getString(R.string.import_file_by_type, getString(R.string.file_type_name_note));
		}
	}

	@Override
	public void onTargetChosen(Intent targetIntent) {
		// The type is read from the arguments again at the moment of choosing, not cached.
		EventBus.getDefault().post(new ImportDocIntentChosenEvent(targetIntent, getImportType()));
	}
}
