/*
 * Stores bitmaps in a multimap keyed by width, height and config; get returns only a bitmap
 * matching the exact triple, and getKey gives a readable form of it.
 */
package app.bitmappool

import android.graphics.Bitmap
import collection.LinkedMultimap

class AttributeStrategy : BitmapStrategy {
    private val entries = LinkedMultimap<Key, Bitmap>()

    override fun getKey(width: Int, height: Int, config: Bitmap.Config) = "[$width x $height], $config"

    override fun get(width: Int, height: Int, config: Bitmap.Config) = entries[Key(width, height, config)]

    override fun put(bitmap: Bitmap) = entries.set(Key(bitmap.width, bitmap.height, bitmap.config), bitmap)

    override fun removeLast() = entries.removeLast()

    override fun keyFor(bitmap: Bitmap) = getKey(bitmap.width, bitmap.height, bitmap.config)

    override fun toString() = "AttributeStrategy: entries=$entries"

    /**
     * Data-class equality covers all three fields, so a 100x100 ARGB_8888 request never matches a
     * 100x100 RGB_565 bitmap.
     */
    private data class Key(val width: Int, val height: Int, val config: Bitmap.Config)
}
