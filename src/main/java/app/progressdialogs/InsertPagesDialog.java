/*
 * Builds and refreshes a non-cancelable progress dialog for inserting pages. createDialog builds a
 * determinate bar with the message from getMessageId and then runs updateDialog. Later progress
 * refreshes go through that same updateDialog step.
 */
package app.progressdialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

import dialogs.LoadingDialogFragment;

public class InsertPagesDialog extends LoadingDialogFragment.DialogBuilder<InsertPagesDialog.InsertPagesParams>
{

    public static class InsertPagesParams
    {
        public int progress;

        public int max;

        public InsertPagesParams(int progress, int max)
        {
            this.progress = progress;
            this.max = max;
        }
    }


    /**
     * Message resource read by createDialog; subclasses override it to relabel the dialog without
     * changing its progress behaviour.
     */
    public int getMessageId()
    {
        return R.string.progress_dialog_msg_inserting_pages;
    }

    @Override
    public MaterialDialog createDialog(Context ctx, InsertPagesParams progressParams)
    {
        // Without params, the dialog starts at 0 of 100.
        if (progressParams == null)
        {
            progressParams = new InsertPagesParams(0, 100);
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
                .progress(false, progressParams.max, true)
                .content(getMessageId())
                .cancelable(isCancelable());

        MaterialDialog dialog = builder.build();
        updateDialog(dialog, progressParams, null);
        return dialog;
    }

    @Override
    public void updateDialog(MaterialDialog dialog, InsertPagesParams progressParams, InsertPagesParams oldProgressParams)
    {
        // Old params are ignored, and progress and max are both set on every update, so
        // progressParams must not be null.
        dialog.setProgress(progressParams.progress);
        dialog.setMaxProgress(progressParams.max);
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }
}
