/*
 * Lists the share intents passed to newInstance as targets in a chooser dialog, leaves three
 * specific components out of the list, and posts the chosen intent as a ShareIntentSelectedEvent
 * on the default EventBus. The intents travel in the fragment arguments, so they survive the
 * fragment being recreated.
 */
package com.aldabex.take.notes.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.aldabex.take.notes.R;

import java.util.List;

import de.greenrobot.event.EventBus;

import events.ShareIntentSelectedEvent;

public class ShareIntentChooserFragment extends IntentChooserDialog {

    public static ShareIntentChooserFragment newInstance(Intent... intents) {
        final ShareIntentChooserFragment fragment = new ShareIntentChooserFragment();

        Bundle bundle = new Bundle();
        // Stored under the key that populateTargets reads back.
        bundle.putParcelableArray("intent", intents);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void populateTargets(List<IntentChooserDialog.ChooserTarget> targets) {
        final Bundle bundle = requireArguments();
        // after a restore the array comes back as Parcelable[], so each element is cast on its own
        final Parcelable[] intents = bundle.getParcelableArray("intent");

        for (Parcelable intentParcelable : intents) {
            final Intent intent = (Intent) intentParcelable;
            // Null entries in the varargs array are skipped, so they add no target.
            if (intent != null) {
                targets.add(new IntentChooserDialog.ChooserTarget(false, intent));
            }
        }
    }

    @Override
    public ComponentName[] getExcludedComponents() {
        // These components are kept out of the offered targets; two of them are this app's own
        // import activities.
        return new ComponentName[]{
                new ComponentName(requireContext(), ImportImageActivity.class),
                new ComponentName("com.adobe.reader", "com.adobe.reader.ARSendForSignature"),
                new ComponentName(requireContext(), "com.aldabex.take.notes.activity.public.ImportPdfActivity")
        };
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.share_note_intent_chooser_title);
    }

    @Override
    public void onTargetChosen(Intent intent) {
        EventBus.getDefault().post(new ShareIntentSelectedEvent(intent));
    }
}
