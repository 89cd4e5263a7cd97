/*
 * Immutable message carrying the intent of the activity the note is shared with.
 */
package events;

import android.content.Intent;

/**
 * The user chose the activity that a note is shared with.
 */
public final class ShareIntentSelectedEvent {

    public final Intent intent;

    public ShareIntentSelectedEvent(Intent intent) {
        this.intent = intent;
    }

}
