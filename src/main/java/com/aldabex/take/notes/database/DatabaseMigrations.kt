/*
 * Builds the current schema for a new database and brings an older one forward step by step. After
 * one of three file-moving branches, upgradeDatabase runs every later version check in turn, so a
 * database at version 20 gets the 20, 21, 22, 23, 26, 27 and 28 steps in that order. At version 17
 * or below, each page blob is first copied into its own file under data/pages, and then the pages
 * table is rebuilt without the blob column. A blob is read in one query, and if that query throws
 * it is read again in chunks of READ_LIMIT bytes with substr.
 */
package com.aldabex.take.notes.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import annotation.Document2
import annotation.PdfDocument
import com.aldabex.notes.DocOpenException
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.application.isNativeLoaded
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.FileUtils
import com.aldabex.takenotes.data.PdfRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Byte length of each substr chunk: a 1,200,000-byte page is read as parts of 500000, 500000 and
 * 200000 bytes.
 */
internal const val READ_LIMIT = 500000L

/**
 * Only onCreate calls this, so each table built here also needs a step in upgradeDatabase for
 * databases that already exist.
 */
fun createTables(db: SQLiteDatabase) {
    db.execSQL(NotebookTable.createSql)
    db.execSQL(NoteTable.createSql)
    db.execSQL(NotebookNoteTable.createSql)
    db.execSQL(PageTable.createSql)
    db.execSQL(ImagesTable.createSql)
    db.execSQL(DocumentsTable.createSql)
}

/**
 * Returns up to length bytes of the blob, starting at the 1-based offset. Returns null when no row
 * has that uuid or the query throws, and the caller treats null as failure.
 */
private fun readPagePart(uuid: String, db: SQLiteDatabase, offset: Long, length: Long): ByteArray? {
    var part: ByteArray? = null
    try {
        db.rawQuery("SELECT substr(page,$offset,$length) FROM pages WHERE uuid=?", arrayOf(uuid)).use { cursor: Cursor ->
            part = if (cursor.moveToFirst()) {
                cursor.getBlob(0)
            } else null
        }
    } catch (e: Exception) {
        Log.e("SAVE_PAGE", "Failed to retrieve page part from database: $uuid", e)
    }
    return part
}

/**
 * Returns 0 when no row has that uuid, so writePageInParts then writes nothing and reports
 * success.
 */
private fun getPageLength(uuid: String, db: SQLiteDatabase): Long {
    db.rawQuery("SELECT length(page) FROM pages WHERE uuid=?", arrayOf(uuid)).use { cursor: Cursor ->
        return if (cursor.moveToFirst()) {
            cursor.getLong(0)
        } else 0
    }
}

/**
 * If the file cannot be opened or closed, it is deleted and the migration goes on. Only a blob
 * that could not be read or written (writePageStream returns false) raises an exception out of
 * upgradeDatabase.
 */
private fun writePageFile(uuid: String, db: SQLiteDatabase, file: File) {
    // Starts true because an open or close failure never assigns it, so such a failure deletes the
    // file without throwing.
    var written = true
    val success: Boolean = try {
        written = FileOutputStream(file).use { os: OutputStream -> writePageStream(uuid, db, os) }
        written
    } catch (e: FileNotFoundException) {
        Log.e("SAVE_PAGE", "Page file could not be opened for writing: $uuid", e)
        false
    } catch (e: IOException) {
        Log.e("SAVE_PAGE", "Error closing page file: $uuid", e)
        false
    }

    if (!success) {
        file.delete()
        if (!written) {
            throw RuntimeException("Failed to copy page to file: $uuid")
        }
    }
}

/**
 * Any exception from the one-query read, such as a blob larger than the cursor window, falls back
 * to chunked reads into the same stream.
 */
private fun writePageStream(uuid: String, db: SQLiteDatabase, os: OutputStream): Boolean {
    return try {
        db.query("pages", arrayOf("page"), "uuid=?", arrayOf(uuid), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                val data: ByteArray = cursor.getBlob(cursor.getColumnIndex("page"))
                os.write(data)
            }
        }
        true
    } catch (e: Exception) {
        Log.e("SAVE_PAGE", "Failed to retrieve page from database: $uuid", e)
        writePageInParts(uuid, db, os)
    }
}

private fun writePageInParts(uuid: String, db: SQLiteDatabase, os: OutputStream): Boolean {
    val length: Long = getPageLength(uuid, db)
    if (DebugFlags.DEBUG) Log.d("SAVE_PAGE", "Page blob size: $length")

    // Strangely, SQL uses 1-indexed offsets
    var start: Long = 1
    // Trace for length 1,200,000: start takes the values 1, 500001, 1000001 and finally 1200001,
    // and the loop stops there. start - 1 in the log is therefore the total number of bytes
    // written.
    while (start < length + 1) {
        val part = readPagePart(uuid, db, start, READ_LIMIT) ?: return false
        try {
            os.write(part)
        } catch (e: IOException) {
            return false
        }
        // Advancing by the size actually returned keeps the offsets correct when the last part is
        // shorter than READ_LIMIT.
        start += part.size
    }
    if (DebugFlags.DEBUG) Log.d("SAVE_PAGE", "Retrieved page in parts. Total page size: ${start - 1}")
    return true
}

fun upgradeDatabase(db: SQLiteDatabase, dataFiles: FileDataStore, oldVersion: Int) {
    // Every page is written to a file before the rebuild below, because the copied table has no
    // page column and the blobs would otherwise be lost.
    if (oldVersion <= 17) {
        db.query("pages", arrayOf("uuid"), null, null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val uuid: String = cursor.getString(0)
                    writePageFile(uuid, db, File(dataFiles.rootDir, "data/pages/$uuid.page"))
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }
        }
        // Rename, copy and drop are grouped in one transaction. endTransaction without
        // setTransactionSuccessful rolls all three back.
        db.beginTransaction()
        try {
            db.execSQL("ALTER TABLE pages RENAME TO pages_backup;")
            db.execSQL("CREATE TABLE pages(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, note_uuid TEXT, created INTEGER, modified INTEGER, page_num INTEGER, page_type INTEGER);")
            db.execSQL("INSERT INTO pages SELECT _id,uuid,note_uuid,created,modified,page_num,page_type FROM pages_backup;")
            db.execSQL("DROP TABLE pages_backup;")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    } else if (oldVersion == 18) {
        // Each file in the old folder moves into data/pages with a .page suffix. The .metadata
        // file stays behind.
        val oldPagesDir = File(dataFiles.rootDir, "pages")
        val pagesDir = File(dataFiles.rootDir, "data/pages")
        for (file in oldPagesDir.listFiles()) {
            if (file.getName() != ".metadata") {
                file.renameTo(File(pagesDir, "${file.getName()}.page"))
            }
        }
    } else if (oldVersion == 19) {
        // The old folder replaces data/pages as a whole. The target is deleted first so that
        // renameTo has no existing directory in its way, and a failed rename throws.
        val oldPagesDir = File(dataFiles.rootDir, "pages")
        val pagesDir = File(dataFiles.rootDir, "data/pages")
        FileUtils.deleteRecursively(pagesDir)
        if (!oldPagesDir.renameTo(pagesDir)) {
            throw RuntimeException("Failed to move files/pages/ to files/data/pages/")
        }
    }

    if (oldVersion <= 19) {
        db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, page_uuid TEXT, to_delete INTEGER);")
    }

    if (oldVersion <= 20) {
        db.execSQL("ALTER TABLE notes ADD COLUMN ui_mode INTEGER DEFAULT 0;")
        db.execSQL("ALTER TABLE notes ADD COLUMN current_page INTEGER DEFAULT 0;")
    }

    // The rebuild drops page_type and adds the view columns. Only the six shared columns are
    // copied, so old rows get offset 0, zoom 1 and fit_mode 0.
    if (oldVersion <= 21) {
        db.execSQL("CREATE TABLE documents(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, note_uuid TEXT);")
        db.execSQL("ALTER TABLE pages RENAME TO pages_backup;")
        db.execSQL("CREATE TABLE pages(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, note_uuid TEXT, created INTEGER, modified INTEGER, page_num INTEGER, offset_x REAL DEFAULT 0, offset_y REAL DEFAULT 0, zoom REAL DEFAULT 1, fit_mode INTEGER DEFAULT 0);")
        db.execSQL("INSERT INTO pages(_id,uuid,note_uuid,created,modified,page_num) SELECT _id,uuid,note_uuid,created,modified,page_num FROM pages_backup;")
        db.execSQL("DROP TABLE pages_backup;")
    }

    if (oldVersion <= 22) {
        db.execSQL("ALTER TABLE notes ADD COLUMN modified INTEGER DEFAULT 0")
    }

    if (oldVersion <= 23) {
        // Keeps only the nine listed columns and drops any others the old notes table had.
        db.execSQL("ALTER TABLE notes RENAME TO notes_backup;")
        db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, created INTEGER, modified INTEGER, starred INTEGER, unfiled INTEGER, ui_mode INTEGER, current_page INTEGER);")
        db.execSQL("INSERT INTO notes(_id,uuid,name,created,modified,starred,unfiled,ui_mode,current_page) SELECT _id,uuid,name,created,modified,starred,unfiled,ui_mode,current_page FROM notes_backup;")
        db.execSQL("DROP TABLE notes_backup;")
    }

    if (oldVersion < 26) {
        db.execSQL("ALTER TABLE notes RENAME TO notes_backup")
        db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,name TEXT,created INTEGER,modified INTEGER,starred INTEGER,unfiled INTEGER,ui_mode INTEGER,current_page INTEGER,password TEXT,version INTEGER DEFAULT 0);")
        // password and version are not copied, so every row starts with a null password and
        // version 0.
        db.execSQL("INSERT INTO notes(_id,uuid,name,created,modified,starred,unfiled,ui_mode,current_page) SELECT _id,uuid,name,created,modified,starred,unfiled,ui_mode,current_page FROM notes_backup;")
        db.execSQL("DROP TABLE notes_backup;")

        // Version 1 marks notes that need no password. A note with no document row gets it here,
        // and a note whose PDF opens without a password gets it in the loop below.
        db.execSQL("UPDATE notes SET version=1 WHERE uuid NOT IN (SELECT note_uuid FROM documents);")

        db.execSQL("ALTER TABLE pages ADD COLUMN doc_hash TEXT;")
        // Each page takes the hash of its note's document. Pages of notes without a document get
        // null.
        db.execSQL("UPDATE pages SET doc_hash=(SELECT hash FROM documents WHERE note_uuid=pages.note_uuid);")

        db.execSQL("ALTER TABLE documents ADD COLUMN password TEXT;")


        // When the native library is not loaded, the open check is skipped, so notes with
        // documents keep version 0.
        if (isNativeLoaded()) {
            // distinct is true, so each hash is opened only once even when several notes share it.
            val cursor: Cursor = db.query(true, "documents", arrayOf("hash"), null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                do {
                    val hash: String = cursor.getString(0)
                    try {
                        val d: Document2 = DocumentManager.openDoc(PdfRequest(hash))
                        (d as PdfDocument).close()
                        // If we were able to open without entering a password, it is not password protected.
                        db.execSQL("UPDATE notes SET version=1 WHERE uuid IN (SELECT note_uuid FROM documents WHERE hash=?)", arrayOf(hash))
                    } catch (e: DocOpenException) { }
                    // A DocOpenException leaves that document's notes at version 0 and moves on to
                    // the next hash.
                    cursor.moveToNext()
                } while (!cursor.isAfterLast())
            }
            cursor.close()
        } else {
            AnalyticsEvents.logError("PDF lib not loaded on db upgrade 26")
        }
    }

    if (oldVersion < 27) {
        db.execSQL("ALTER TABLE notes RENAME TO notes_backup")
        db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,name TEXT,created INTEGER,modified INTEGER,starred INTEGER,ui_mode INTEGER,current_page INTEGER,password TEXT,version INTEGER DEFAULT 0);")
        // This SELECT copies by position, so its column order must match the new table, which
        // drops unfiled.
        db.execSQL("INSERT INTO notes SELECT _id,uuid,name,created,modified,starred,ui_mode,current_page,password,version FROM notes_backup;")
        db.execSQL("DROP TABLE notes_backup;")
    }

    if (oldVersion < 28) {
        // The column has no default, so existing notes get null.
        db.execSQL("ALTER TABLE notes ADD COLUMN trashed INTEGER")
    }
}
