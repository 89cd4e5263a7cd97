/*
 * Builds and refreshes a non-cancelable progress dialog for deleting pages. createDialog makes a
 * determinate bar from DeletePagesParams and then applies its values through updateDialog. Later
 * refreshes call updateDialog again to push new progress and maximum values.
 */
package app.progressdialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

import dialogs.LoadingDialogFragment;

public class DeletePagesDialog extends LoadingDialogFragment.DialogBuilder<DeletePagesDialog.DeletePagesParams>
{
    public static class DeletePagesParams
    {
        public int progress;

        public int max;

        public DeletePagesParams(int progress, int max)
        {

            this.progress = progress;
            this.max = max;
        }
    }


    @Override
    public MaterialDialog createDialog(Context ctx, DeletePagesParams progressParams)
    {
        // Without params, the dialog starts at 0 of 100.
        if (progressParams == null)
        {
            progressParams = new DeletePagesParams(0, 100);
        }

        // The plural message is chosen from max only once, here, so later changes to max move the
        // bar but leave the text as it was.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
                .progress(false, progressParams.max, true)
                .content(ctx.getResources().getQuantityString(R.plurals.progress_dialog_msg_deleting_pages, progressParams.max))
                .cancelable(isCancelable());

        MaterialDialog dialog = builder.build();
        updateDialog(dialog, progressParams, null);
        return dialog;
    }

    @Override
    public void updateDialog(MaterialDialog dialog, DeletePagesParams progressParams, DeletePagesParams oldProgressParams)
    {
        dialog.setProgress(progressParams.progress);
        dialog.setMaxProgress(progressParams.max);
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }
}
