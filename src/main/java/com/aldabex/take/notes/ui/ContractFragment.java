/*
 * Base fragment that casts the activity it attaches to into the contract type T. It exposes that
 * host through getContract from onAttach until onDetach.
 */
package com.aldabex.take.notes.ui;

import android.app.Activity;

public abstract class ContractFragment<T> extends BaseFragment {

    private T host;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Activity activity) {
        try {
            host = (T) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " does not " +
                    "implement " + getClass().getSimpleName() + "'s contract interface.", e);
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getContract returns null until the fragment is attached again.
        host = null;
    }

    public final T getContract() {
        return host;
    }
}
