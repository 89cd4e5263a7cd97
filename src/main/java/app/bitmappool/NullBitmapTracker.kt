/*
 * Tracker that records nothing: track and untrack do nothing and contains always reports false.
 */
package app.bitmappool

import android.graphics.Bitmap

object NullBitmapTracker : BitmapTracker {
    override fun track(bitmap: Bitmap, added: Boolean) = Unit

    override fun contains(bitmap: Bitmap) = false

    override fun untrack(bitmap: Bitmap) = Unit
}
