/*
 * Immutable message carrying the intent of the activity chosen to pick a document.
 */
package events;

import android.content.Intent;

/**
 * The user chose the activity that picks a document to insert.
 */
public final class InsertDocIntentChosenEvent {

    public final Intent intent;

    public InsertDocIntentChosenEvent(Intent intent) {
        this.intent = intent;
    }

}
