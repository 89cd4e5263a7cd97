/*
 * Content-addressed file store: writeHashed streams bytes through a hashing sink into a temp file
 * in tempDir, then moves it into root under its hex digest unless a non-empty file with that name
 * already exists. Every other lookup maps a key directly to File(root, key). Moving between two
 * such stores with the same algorithm is a plain file move, and other sources fall back to
 * copy-then-delete.
 */
package com.aldabex.notes.data.store

import android.util.Log
import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm
import com.aldabex.take.notes.utils.AnalyticsEvents
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException

class FileByteStore2<T : HashAlgorithm>(hashingAlgorithm: T,
    private val root: File,
    private val tempDir: File,
    private val storeId: String) : MutableHashKeyByteStore<T>(hashingAlgorithm) {

    init {
        // Canonical paths are compared, so a relative path or link to the same directory is also
        // rejected; otherwise temp files would be created among the stored entries.
        require(root.canonicalPath != tempDir.canonicalPath) { "The root($root) cannot be the same directory as tempDir($tempDir)" }
    }

    // ensure a valid copy of the file exists before saving a new one
    private fun File.hasContent() : Boolean {
        val exists = exists()
        if (exists && length() <= 0) {
            AnalyticsEvents.logError("File exists but has 0 length")
            return false
        }
        return exists
    }

    override fun writeHashed(saveBlock: (BufferedSink) -> Unit) : String {
        // createTempFile picks a unique name with the storeId prefix, so concurrent writes do not
        // share a temp file.
        val tempFile = File.createTempFile("$storeId-", ".tmp", tempDir)
        val hashingSink = tempFile.sink().hashSink(hashingAlgorithm)
        val sink = hashingSink.buffer()

        // save to a temp file. On failure do not save the file, on success move to final location.
        sink.use { saveBlock(it) }

        // Read only after use has closed the buffered sink, so every buffered byte has passed
        // through the hash; if saveBlock throws, the exception leaves here and nothing reaches
        // root.
        val hash = hashingSink.hash.hex()

        val finalFile = getFile(hash)
        // Same digest means same content, so an existing entry is kept and the temp copy deleted;
        // the returned hash is identical either way.
        if (!finalFile.hasContent()) {
            if (isAndroid()) {
                if (isAndroidRuntime()) {
                    Log.d("FileByteStore", "New store entry: $hash")
                } else {
                    println("FileByteStore: New store entry: $hash")
                }
            }
            try {
                com.google.common.io.Files.move(tempFile, finalFile)
            } catch (e: IOException) {
                val msg = "E/$storeId: Error moving temp file to store directory"
                // The temp file is removed before rethrowing, and the IOException still reaches
                // the caller.
                tempFile.delete()
                throw e
            }
        } else {
            if (isAndroid()) {
                if (isAndroidRuntime()) {
                    Log.d("FileByteStore", "Existing store entry: $hash")
                } else {
                    println("FileByteStore: Existing store entry: $hash")
                }
            }
            tempFile.delete()
            if (isAndroid()) {
                if (isAndroidRuntime()) {
                    Log.d("FileByteStore", "Deleted temp file ${tempFile.path}")
                } else {
                    println("FileByteStore: Deleted temp file ${tempFile.path}")
                }
            }
        }

        return hash
    }

    override fun exists2(key: String) = getFile(key).hasContent()

    override fun delete2(key: String) = getFile(key).delete()

    override fun findNote(key: String): Source? {
        val f = File(root, key).takeIf { it.exists() }
        return if (f != null) f.source() else null
    }

    @Throws(IOException::class)
    override fun moveFrom(store: MovableByteStore, key: String) {
        // Keys in both stores are digests from the same algorithm, so the source file can be moved
        // without rehashing.
        if (store is FileByteStore2<*> && store.hashingAlgorithm == hashingAlgorithm) {
            // Already stored under this hash, so only the source entry is removed.
            if (exists2(key)) {
                store.delete2(key)
            } else {
                try {
                    com.google.common.io.Files.move(store.getFile(key), getFile(key))
                } catch(e: IOException) {
                    val msg = "E/$storeId: Error moving file between stores ${store.getFile(key)} -> ${getFile(key)}"
                    throw e
                }
            }
        } else {
            super.moveFrom(store, key)
        }
    }

    fun getFile(key: String) = File(root, key)
}
