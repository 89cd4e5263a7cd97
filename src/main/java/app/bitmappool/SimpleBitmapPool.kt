/*
 * Keeps no bitmaps: get always allocates a fresh one and put recycles its argument, leaving
 * trimToSize nothing to do.
 */
package app.bitmappool

import android.graphics.Bitmap
import util.Bitmaps

class SimpleBitmapPool : BitmapPool {
    override fun get(width: Int, height: Int, config: Bitmap.Config) = create(width, height, config)

    override fun put(bitmap: Bitmap) = bitmap.recycle()

    override fun trimToSize(size: Int) {}

    override fun create(width: Int, height: Int, config: Bitmap.Config) =
        config.rejectHardwareConfig()
            .run { Bitmap.createBitmap(width, height, this) }

    /**
     * Throws IllegalArgumentException before createBitmap runs when Bitmaps.isHardware reports the
     * config as hardware.
     */
    private fun Bitmap.Config.rejectHardwareConfig() = apply {
        require(!Bitmaps.isHardware(this)) { "Cannot create a mutable hardware bitmap." }
    }
}
