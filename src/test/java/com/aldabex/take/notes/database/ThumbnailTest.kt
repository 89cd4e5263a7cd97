/*
 * Creates notes with one blank page and asks ThumbnailManager for their thumbnails as blocking
 * reads of the RxJava observable it returns. The first test renders a thumbnail and checks that it
 * is cached under the page id. It also checks that a second request returns the same timestamp,
 * and reads the bytes through ThumbnailFetcher to compare their width with the thumbnail size
 * dimension. The other tests check that a failed render is tried again on the next request, and
 * that a note carrying a password hash gets INVALID_PASSWORD instead of a thumbnail.
 */
package com.aldabex.take.notes.database

import android.graphics.BitmapFactory
import coil.bitmap.BitmapPool
import coil.decode.Options
import coil.size.OriginalSize
import com.aldabex.notes.DocOpenException
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.utils.CryptoUtils
import com.aldabex.takenotes.data.Background
import com.aldabex.takenotes.data.NoteDocument
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A note's thumbnail: rendered from its current page, kept in the disk cache, loaded by the image loader's fetcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailTest {
    private val config = PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f))

    @Test
    fun aNotesThumbnailIsRenderedCachedAndLoaded() {
        val id = NoteDocument.createWithBlankPage("t", null, config).noteEntry.id
        val entry = AbstractApp.repo.getNote(id)!!
        // Removed first, so the request below has to render a thumbnail rather than find one
        // already cached.
        AbstractApp.thumbnailUtils.removeThumbnail(entry.pageId)

        val info = ThumbnailManager.getThumbnail(entry).toBlocking().single()
        assertEquals(entry.pageId, info.cacheKey)
        assertTrue(AbstractApp.thumbnailUtils.hasThumbnail(info.cacheKey))
        // The second request gets the same timestamp, so the cached thumbnail is reused rather
        // than rendered again.
        assertEquals(info.timestamp, ThumbnailManager.getThumbnail(entry).toBlocking().single().timestamp)

        val context = RuntimeEnvironment.getApplication()
        val bytes = runBlocking { ThumbnailFetcher().fetch(BitmapPool(0), info, OriginalSize, Options(context)) }.source.readByteArray()
        val size = context.resources.getDimensionPixelSize(com.aldabex.take.notes.R.dimen.page_thumbnail_size)
        // The decoded width is the thumbnail size dimension, not the page's own size.
        assertEquals(size, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
    }

    @Test
    fun aPageThatFailedOnceIsRenderedOnTheNextRequest() {
        val entry = AbstractApp.repo.getNote(NoteDocument.createWithBlankPage("t", null, config).noteEntry.id)!!
        val file = java.io.File(AbstractApp.dataFiles.pagesDir, entry.pageId + ".page")
        val away = java.io.File(file.path + ".away")
        assertTrue(file.renameTo(away)) // the page cannot be read: its render fails
        // materialize turns the error into a notification, so single() returns it instead of
        // throwing.
        assertTrue(ThumbnailManager.getThumbnail(entry).materialize().toBlocking().single().isOnError)
        assertTrue(away.renameTo(file))
        // With the page file back, the next request succeeds, so the earlier failure was not kept.
        assertEquals(entry.pageId, ThumbnailManager.getThumbnail(entry).toBlocking().single().cacheKey)
    }

    @Test
    fun aLockedNoteGetsNoThumbnail() {
        val entry = NoteDocument.createWithBlankPage("t", null, config).noteEntry
        // The hash is set on the entry passed to getThumbnail.
        entry.passwordHash = CryptoUtils.sha1("pw")
        val error = ThumbnailManager.getThumbnail(entry).materialize().toBlocking().single().throwable
        assertEquals(DocOpenException.DocOpenError.INVALID_PASSWORD, (error as DocOpenException).error)
    }
}
