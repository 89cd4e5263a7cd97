package com.aldabex.notes.data.store

import okio.Source
import okio.source
import java.io.Closeable
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile

class ZipByteStore(
    val zip: File,
    private val dirPath: String,
    private val entryExtension: String
) : NoteRepository, Closeable {
    /**
     * Opened on first lookup, so building the store touches no file; the delegate is kept so close
     * can tell whether opening happened.
     */
    private val zipFileDelegate = lazy {
        try {
            ZipFile(zip)
        } catch (e: ZipException) {
            // An unreadable archive is treated as having no entries
            null
        }
    }

    private val zipFile by zipFileDelegate

    private fun findEntry(
        key: String
    ): ZipEntry? {
        val zip = zipFile ?: return null
        // The entry name joins dirPath, key and entryExtension with no separator added.
        return zip.findEntry(dirPath + key + entryExtension)
    }

    override fun exists2(key: String) = findEntry(key) != null

    override fun findNote(key: String): Source? {
        val pages = findEntry(key) ?: return null
        // The stream comes from the shared ZipFile, so it is only usable until close.
        val sourceStream = zipFile?.getInputStream(pages) ?: return null
        val source = sourceStream.source()
        return source
    }


    override fun close() {
        // Checking first keeps close from opening the archive just to close it.
        if (zipFileDelegate.isInitialized()) {
            zipFile?.close()
        }
    }
}
