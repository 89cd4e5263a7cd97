/*
 * Hash-keyed view of a directory inside a zip, forwarding lookups and close to a ZipByteStore
 * whose default entry extension is empty, so keys are bare hashes.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm
import java.io.Closeable
import java.io.File
import java.io.IOException

class ZipHashStore<T : HashAlgorithm>(hashingAlgorithm: T,
    zip: File,
    dirPath: String, entryExtension: String = "") : HashedByteStore<T>(hashingAlgorithm), Closeable {

    private val zipStore = ZipByteStore(zip, dirPath, entryExtension)

    override fun exists2(key: String) = zipStore.exists2(key)

    override fun findNote(key: String) = zipStore.findNote(key)

    @Throws(IOException::class)
    override fun close() = zipStore.close()
}
