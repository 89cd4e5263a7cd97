/*
 * Serves thumbnails to Coil from the app's disk cache by streaming the entry stored under a
 * ThumbnailInfo's cache key as a JPEG source.
 */
package com.aldabex.take.notes.database

import com.aldabex.take.notes.application.diskCache
import coil.bitmap.BitmapPool
import coil.decode.DataSource
import coil.decode.Options
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.size.Size
import okio.BufferedSource
import okio.buffer
import okio.source

class ThumbnailFetcher : Fetcher<ThumbnailManager.ThumbnailInfo> {
    override suspend fun fetch(pool: BitmapPool, data: ThumbnailManager.ThumbnailInfo, size: Size, options: Options): SourceResult {
        // requireNotNull throws when no entry exists for the key, so the fetch fails instead of
        // returning an empty source.
        val snapshot = requireNotNull(diskCache().getSnapshot(data.cacheKey))
        val source: BufferedSource = snapshot.getInputStream(0).source().buffer()
        return SourceResult(source, "image/jpeg", DataSource.DISK)
    }

    /**
     * Coil's cache key is the same cache key used for the disk lookup.
     */
    override fun key(data: ThumbnailManager.ThumbnailInfo): String = data.cacheKey
}
