/*
 * Encodes a small red PNG into a base64 data URI, saves it to a page through ImageManager.saveUri,
 * and decodes the stored image back with ImageManager.get. The decode runs on a second thread that
 * the test joins before checking the 8-pixel width and the red colour.
 */
package com.aldabex.take.notes.database

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** An image added to a page from a data URI is stored by hash and decoded back for drawing. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageManagerTest {
    @Test
    fun anImageFromADataUriIsStoredAndReadBack() {
        // NATIVE graphics mode lets Robolectric really encode and decode these pixels.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        val item = ImageManager.saveUri(RuntimeEnvironment.getApplication(), uri, "page").image

        var bitmap: Bitmap? = null
        Thread { bitmap = ImageManager.get(item) }.apply { start(); join() } // full decode: off the main thread
        assertEquals(8, bitmap!!.width)
        assertEquals(Color.RED, bitmap!!.getPixel(1, 1))
    }
}
