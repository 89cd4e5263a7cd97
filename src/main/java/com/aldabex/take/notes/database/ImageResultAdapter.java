/*
 * Casts an untyped value to ImageResult and passes it to callback.
 */
package com.aldabex.take.notes.database;

public final class ImageResultAdapter {
    public static void accept(ImageManager.SaveCallback callback, Object value) {
        callback.onResult((ImageManager.ImageResult) value);
    }
}
