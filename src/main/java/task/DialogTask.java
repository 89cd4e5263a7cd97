/*
 * Gives a background task an indeterminate progress dialog that the user cannot cancel. show
 * builds the dialog on the activity it is given, and dismiss closes it.
 */
package task;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class DialogTask<Result> extends BackgroundTask<Result> {

    protected MaterialDialog dialog;

    protected abstract String getMessage(Context context);

    /**
     * Expects a prior show. Clearing the field means the next show builds a fresh dialog.
     */
    @Override
    protected void dismiss() {
        dialog.dismiss();
        dialog = null;
    }

    @Override
    protected void show(Activity activity) {
        dialog = new MaterialDialog.Builder(activity)
                .content(getMessage(activity))
                .progress(true, 0)
                .cancelable(false)
                .show();
    }
}
