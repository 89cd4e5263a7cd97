/*
 * Shows a fixed message with an indeterminate, non-cancelable progress indicator. The data passed
 * to createDialog and updateDialog is ignored, so updates leave the dialog unchanged.
 */
package app.progressdialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import dialogs.LoadingDialogFragment;

public class MessageDialog<T> extends LoadingDialogFragment.DialogBuilder<T>
{
    /**
     * String resource id given to the builder as its content.
     */
    private int messageId;

    public MessageDialog(int messageId)
    {
        this.messageId = messageId;
    }

    @Override
    public MaterialDialog createDialog(Context ctx, T dataType)
    {
        return new MaterialDialog.Builder(ctx)
                .progress(true, 0)
                .content(messageId)
                .cancelable(isCancelable())
                .build();
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }

    @Override
    public void updateDialog(MaterialDialog dialog, T dataType, T oldDataType)
    {

    }
}
