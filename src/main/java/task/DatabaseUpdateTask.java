/*
 * Runs the repository's database update behind a progress dialog. It returns nothing, and onResult
 * does nothing once the update finishes.
 */
package task;

import android.content.Context;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

public class DatabaseUpdateTask extends DialogTask<Void> {

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.database_update_msg);
    }

    @Override
    protected Void runInBackground() {
        AbstractApp.getRepo().updateDatabase();
        return null;
    }

    @Override
    protected void onResult(Void aVoid) {

    }
}
