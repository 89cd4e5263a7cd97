/*
 * Shows a list of cloud providers and posts a ProviderSelectedEvent on the default event bus for
 * the row the user taps. newInstance stores the providers as their int values under
 * "arg_providers", so the list survives fragment recreation. onCreateDialog reads them back and
 * turns each into a display name through Provider.fromValue, and the item callback maps the tapped
 * index back to a Provider.
 */
package com.aldabex.take.notes.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.cloud.CloudObjectFactory.Provider;

import events.ProviderSelectedEvent;

import de.greenrobot.event.EventBus;

public class RestoreServiceDialogFragment extends EnterKeyDialogFragment {
	
	private static void onProviderChosen(int[] providers, com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
		// which is the row index, and it lines up with providers because the names were built in
		// the same order. For example, tapping the second row gives which = 1 and resolves
		// providers[1].
		Provider p = Provider.fromValue(providers[which]);
		EventBus.getDefault().post(new ProviderSelectedEvent(p));
	}

    public static RestoreServiceDialogFragment newInstance(Provider[] providers) {
        // Bundle holds int arrays but not this enum type, so each provider is reduced to its value
        // field here and rebuilt with fromValue later.
        int[] providerVals = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            providerVals[i] = providers[i].value;
        }

        Bundle b = new Bundle();
        b.putIntArray("arg_providers", providerVals);
        RestoreServiceDialogFragment f = new RestoreServiceDialogFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] providers = getArguments().getIntArray("arg_providers");

        String[] providersString = new String[providers.length];
        for (int i = 0; i < providers.length; i++) {
            providersString[i] = Provider.fromValue(providers[i]).getDisplayName(getActivity());
        }

        // The only buttons are the list rows and Cancel, so dismissing with Cancel posts no event.
        return new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(R.string.pref_restore_service_dialog_title)
                .items(providersString)
                .itemsCallback((dialog, view, which, text) -> onProviderChosen(providers, dialog,view,which,text))
                .negativeText(R.string.cancel)
                .build();
    }
	
}
