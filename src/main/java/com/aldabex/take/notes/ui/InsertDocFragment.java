/*
 * Document picker for inserting a document: it sets the chooser title and posts the chosen intent
 * as an InsertDocIntentChosenEvent on the default EventBus. It reads no arguments.
 */
package com.aldabex.take.notes.ui;

import android.content.Intent;

import com.aldabex.take.notes.R;

import events.InsertDocIntentChosenEvent;
import de.greenrobot.event.EventBus;

public class InsertDocFragment extends DocumentPickerBase {

	public static InsertDocFragment newInstance() {
		return new InsertDocFragment();
	}

	@Override
	public String getDialogTitle() {
		return getString(R.string.insert_doc_intent_chooser_title);
	}

	@Override
	public void onTargetChosen(Intent targetIntent) {
		EventBus.getDefault().post(new InsertDocIntentChosenEvent(targetIntent));
	}
}
