/*
 * Base for dialog fragments whose host activity is their listener of type L; getListener casts the
 * current activity to L on every call.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog of the file picker that reports to its host activity, which implements the dialog's
 * listener interface {@code L}.
 */
public abstract class BaseDialogFragment<L> extends DialogFragment {

    /**
     * The host activity as the listener, or null while the dialog is not attached.
     */
    @SuppressWarnings("unchecked")
    protected L getListener() {
        // The cast is unchecked, so a host that does not implement L fails only where the result
        // is used.
        return (L) getActivity();
    }
}
