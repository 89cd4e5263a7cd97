/*
 * Opens a portable note archive for reading. The constructor parses note.json, copies the embedded
 * database into a new temp folder and opens it, then checks that the pages, images and docs
 * folders exist. A failure in that sequence calls close and rethrows. The zip-backed dataStore is
 * created lazily on first use. close releases the zip, the database, the temp folder and, if it
 * was created, the data store.
 */
package com.aldabex.take.notes.database.portable

import com.aldabex.notes.data.database.Database
import com.aldabex.notes.data.store.ZipDataStore
import com.aldabex.notes.data.store.findEntry
import app.database.DatabaseFactory
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okio.buffer
import okio.sink
import okio.source
import java.io.Closeable
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Wraps a portable Take note.
 */
class PortableNoteFile(
    file: File,
    tempDir: File
) : Closeable {

    /**
     * Kept as a Lazy so that close can check isInitialized and avoid creating the store just to
     * close it.
     */
    private val dataStoreDelegate = lazy { PortableNoteDataStore(file) }
    val dataStore by dataStoreDelegate

    private val zipFile: ZipFile
    val noteInfo: NoteInfo
    private val databaseEntry: ZipEntry
    private val tempFolder: File
    val database: Database

    init {
        try {
            zipFile = ZipFile(file)
            noteInfo = Json.decodeFromString<NoteInfo>(
                zipFile.getInputStream(zipFile.findEntry(NOTE_INFO_FILE))
                    .source().buffer().use { it.readUtf8() }
            )
            // A note.json without a version decodes to 1 and passes; a version of 2 is rejected
            // here.
            if (noteInfo.version != VERSION)
                throw PortableNote.NovelPortableNoteException("Unknown Portable Note version ${noteInfo.version}")

            databaseEntry = zipFile.findEntry(DATABASE_FILE) ?: run {
                throw IllegalStateException("Missing database")
            }

            // Each archive gets its own randomly named subfolder of tempDir, so archives open at
            // the same time do not share a database file.
            tempFolder = File(tempDir, UUID.randomUUID().toString())
                .apply(
                    File::mkdirs
                )

            // The database entry is copied to a real file first because openDatabase takes a
            // filesystem path, not a stream.
            database = try {
                File(tempFolder, UUID.randomUUID().toString()).also { databaseFile ->
                    zipFile.getInputStream(databaseEntry).source().buffer().use { input ->
                        databaseFile.sink().use { output ->
                            input.readAll(output)
                        }
                    }
                }.absolutePath.let(DatabaseFactory::openDatabase)
            } catch (e: Database.NovelDatabaseException) {
                // A database-level version failure is rethrown with the same message as the
                // portable-note exception, so callers handle one type.
                throw PortableNote.NovelPortableNoteException(e.message)
            }

            // Only the .metadata marker entries are looked up, so each data folder must contain
            // one, even when it holds nothing else.
            zipFile.findEntry("data/pages/.metadata") ?: throw IllegalStateException("Missing pages directory")
            zipFile.findEntry("data/imgs/.metadata") ?: throw IllegalStateException("Missing images directory")
            zipFile.findEntry("data/docs/.metadata") ?: throw IllegalStateException("Missing docs directory")
        } catch (e: Exception) {
            // Release whatever was opened before the failure, then rethrow
            try {
                close()
            } catch (ignored: Exception) {
            }
            throw e
        }
    }

    /**
     * Nested try/finally makes every release step run even if an earlier one throws; an exception
     * from a later step replaces an earlier one.
     */
    override fun close() {
        try {
            zipFile.close()
        } finally {
            try {
                database.close()
            } finally {
                try {
                    tempFolder.deleteRecursively()
                } finally {
                    if (dataStoreDelegate.isInitialized()) {
                        dataStore.close()
                    }
                }
            }
        }
    }

    /**
     * Points ZipDataStore at the archive's docs, images and pages prefixes, the same paths that
     * writeNoteArchive writes.
     */
    class PortableNoteDataStore internal constructor(zip: File) : ZipDataStore(
        zip,
        "data/docs/", "data/imgs/", "data/pages/"
    )

    companion object {
        /**
         * writeNoteArchive uses these same root entry names, so renaming one changes both reading
         * and writing.
         */
        const val NOTE_INFO_FILE = "note.json"
        const val DATABASE_FILE = "note.db"
        const val VERSION = 1
    }
}
