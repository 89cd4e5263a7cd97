/*
 * Immutable message bundling an image-picking or camera intent with whether a result is expected
 * and the target uri for a captured picture.
 */
package events;

import android.content.Intent;
import android.net.Uri;

/**
 * Launches an intent that picks or takes an image; uri is where the camera writes its picture.
 */
public final class ImportImageEvent {

    public final Intent intent;
    public final boolean forResult;
    public final Uri uri;

    public ImportImageEvent(Intent intent, boolean forResult, Uri uri) {
        this.intent = intent;
        this.forResult = forResult;
        this.uri = uri;
    }

}
