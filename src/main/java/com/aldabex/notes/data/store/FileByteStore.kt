/*
 * Keeps each entry as a file under root, named by the key plus the extension, and writes it
 * through AtomicFile so that a failed write leaves the earlier contents in place. Delete, exists
 * and same-type moves first open and close a read, which gives AtomicFile a chance to settle an
 * unfinished write before the base file is used.
 */
package com.aldabex.notes.data.store

import androidx.core.util.AtomicFile
import com.google.common.io.Files
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * File backed implementation of an [AtomicByteStore]
 */
class FileByteStore(
    private val root: File,
    private val fileExtension: String
) : AtomicByteStore() {
    private fun getAtomicFile(key: String): AtomicFile =
        AtomicFile(File(root, key + fileExtension))

    override fun moveFrom(
        store: MovableByteStore,
        key: String
    ) {
        if (store is FileByteStore) {
            try {
                findNote(key)?.close()
                store.findNote(key)?.close()
                // Renames this store's file from the other store's file; an IOException is
                // rethrown to the caller.
                Files.move(
                    store.getAtomicFile(key).baseFile,
                    getAtomicFile(key).baseFile
                )
            } catch (e: IOException) {
                "E/$TAG: Error moving file between stores" +
                        " ${store.getAtomicFile(key).baseFile} -> ${getAtomicFile(key).baseFile}"
                throw e
            }
        } else {
            super.moveFrom(store, key)
        }
    }

    override fun delete2(key: String): Boolean {
        findNote(key)?.close()
        return getAtomicFile(key).baseFile.delete()
    }

    override fun findNote(key: String): Source? = try {
        // A missing file becomes null instead of an exception.
        getAtomicFile(key).openRead().source()
    } catch (e: FileNotFoundException) {
        null
    }

    override fun write(key: String, saveBlock: (BufferedSink) -> Unit) {
        val file = getAtomicFile(key)
        val stream = file.startWrite()

        try {
            val sink = stream.sink().buffer()
            saveBlock(sink)
            // If the block closed the sink, this throws, and the catch below abandons the write.
            check(sink.isOpen) {
                "Save block closed sink." +
                        " The underlying AtomicFile must handle closes."
            }
            // Buffered bytes must reach the stream before finishWrite completes the file, or they
            // would be lost.
            sink.flush()
            file.finishWrite(stream)
            sink.close()
        } catch (e: Exception) {
            // Discards the partial new file, so readers still see the previous contents.
            file.failWrite(stream)
            throw e
        }
    }

    override fun exists2(key: String): Boolean {
        findNote(key)?.close()
        return getAtomicFile(key).baseFile.exists()
    }

    companion object {
        private val TAG = FileByteStore::class.simpleName
    }
}
