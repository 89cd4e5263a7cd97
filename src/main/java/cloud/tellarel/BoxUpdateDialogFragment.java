/*
 * Shows a cancelable dialog whose OK button calls BoxSessionManager.logOut, which clears the Box
 * session and immediately starts sign-in again.
 */
package cloud.tellarel;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.BaseDialogFragment;

public class BoxUpdateDialogFragment extends BaseDialogFragment {

    public static BoxUpdateDialogFragment newInstance() {
        return new BoxUpdateDialogFragment();
    }

    /**
     * Takes the dialog and button arguments so it matches MaterialDialog's button callback and can
     * be passed as a method reference.
     */
    private void onConfirm(MaterialDialog dialog, DialogAction which) {
        BoxSessionManager.getInstance().logOut(requireContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the dialog is cancelable, dismissing it skips the re-login entirely.
        setCancelable(true);

        return new MaterialDialog.Builder(requireContext())
                .title(R.string.cloud_tellarel_update_dialog_title)
                .content(R.string.cloud_tellarel_update_dialog_text)
                .positiveText(R.string.ok)
                .onPositive(this::onConfirm)
                .build();
    }
}
