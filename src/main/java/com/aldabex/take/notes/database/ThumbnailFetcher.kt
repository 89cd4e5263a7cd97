package com.aldabex.take.notes.database

import com.aldabex.take.notes.application.diskCache
import app.bitmappool.BitmapPool
import f2.DataSource
import f2.Options
import h2.Fetcher
import h2.SourceResult
import n2.Size
import vd.BufferedSource
import vd.buffer
import vd.source

class ThumbnailFetcher : Fetcher<ThumbnailManager.ThumbnailInfo> {
    override suspend fun fetch(pool: BitmapPool, data: ThumbnailManager.ThumbnailInfo, size: Size, options: Options): SourceResult {
        // Throws IllegalArgumentException when the disk cache has no entry for this page.
        val snapshot = requireNotNull(diskCache().get(data.pageId))
        val source: BufferedSource = snapshot.getInputStream(0).source().buffer()
        // The cached bytes are always reported as JPEG from disk.
        return SourceResult(source, "image/jpeg", DataSource.DISK)
    }

    /**
     * Keyed by cacheKey, not pageId.
     */
    override fun key(data: ThumbnailManager.ThumbnailInfo): String = data.cacheKey
}
