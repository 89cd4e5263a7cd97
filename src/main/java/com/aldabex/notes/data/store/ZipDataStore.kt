/*
 * Exposes a single zip file as a StoreProvider, with hash-keyed images and documents and id-keyed
 * pages each read from its own directory path inside the archive.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import java.io.Closeable
import java.io.File
import java.io.IOException

abstract class ZipDataStore(zip : File,
                                        docPath : String,
                                        imagePath: String,
                                        pagePath: String
) : StoreProvider, Closeable  {

    private val zipFile = zip

    override val images = ZipHashStore(DefaultAlgorithm, zipFile, imagePath)

    override val documents = ZipHashStore(DefaultAlgorithm, zipFile, docPath)

    override val pages = ZipByteStore(zipFile, pagePath, ".page")

    override fun hasDocument(hash: String) = documents.exists2(hash)

    override fun readPage(id: String) = pages.findNote(id)

    @Throws(IOException::class)
    override fun close() {
        images.close()
        documents.close()
        pages.close()
    }

    companion object {

    }

}
