package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * The three stores share one zip file but each wraps its own ZipByteStore. pages reads under
 * imagePath, notes under docPath, trash under pagePath.
 */
abstract class ZipDataStore(zip : File,
                                        docPath : String,
                                        imagePath: String,
                                        pagePath: String
) : StoreProvider, Closeable  {

    private val zipFile = zip

    override val pages = ZipHashStore(DefaultAlgorithm, zipFile, imagePath)

    override val notes = ZipHashStore(DefaultAlgorithm, zipFile, docPath)

    override val trash = ZipByteStore(zipFile, pagePath, ".page")

    /**
     * If one close throws, the ones after it are skipped.
     */
    @Throws(IOException::class)
    override fun close() {
        pages.close()
        notes.close()
        trash.close()
    }

    companion object {

    }

}
