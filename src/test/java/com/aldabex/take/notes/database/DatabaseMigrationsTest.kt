/*
 * Builds old-format SQLite databases by hand at a chosen schema version, then reads them through
 * DatabaseHelper and AppRepo, so the upgrade runs before the notes and pages are checked. The
 * version-17 case stores an empty page's proto as a blob in its row. It expects that page to be
 * readable through the repository afterwards, with the note's version, time and current page
 * filled in from the old rows. The version-25 case keeps a note that holds a password-protected
 * PDF at version 0 until upgradeNote is given the right password. The last case calls
 * DatabaseVersionChecker directly on a page-file folder and a minimal database.
 */
package com.aldabex.take.notes.database

import android.database.sqlite.SQLiteDatabase
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.proto.LayerProto
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.notes.NoteOpenException
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.utils.CryptoUtils
import com.aldabex.takenotes.data.Page2
import com.radaee.pdf.Document
import java.io.File
import okio.source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opening a database written by the oldest version the app upgrades (17). */
@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationsTest {

    @Test
    fun aVersion17DatabaseIsUpgradedAndItsPageBlobsMovedToFiles() {
        val context = RuntimeEnvironment.getApplication()
        val page = PageProto(null, LayerProto(emptyList(), null))
        // Written directly, before any helper opens it, so the helper finds an old file to
        // upgrade; the parent folder is made first because the database file needs it to exist.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE notebooks(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, created INTEGER, modified INTEGER)")
            db.execSQL("CREATE TABLE notebook_note_association(_id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_uuid TEXT, note_uuid TEXT)")
            db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, created INTEGER, starred INTEGER, unfiled INTEGER)")
            db.execSQL("CREATE TABLE pages(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, note_uuid TEXT, created INTEGER, modified INTEGER, page_num INTEGER, page_type INTEGER, page BLOB)")
            db.execSQL("INSERT INTO notes(uuid, name, created, starred, unfiled) VALUES ('n1', 'old', 5, 1, 1)")
            // The page row holds the encoded proto of an empty page as a blob, bound as the single
            // argument.
            db.execSQL("INSERT INTO pages(uuid, note_uuid, created, modified, page_num, page_type, page) VALUES ('p1', 'n1', 5, 7, 0, 0, ?)", arrayOf(PageProto.ADAPTER.encode(page)))
            // Setting version writes SQLite's user_version, which marks this file's schema as 17.
            db.version = 17
        }

        val files = FileDataStore(context.filesDir, context.cacheDir)
        // The repository reaches the database only through the helper, so every read below sees
        // the upgraded schema.
        val repo = AppRepo(files, DatabaseHelper(context, files).dao)

        val note = repo.getNote("n1")!!
        // A version-17 note comes out at note version 1, ready to open.
        assertEquals(1, note.version)
        assertEquals(7L, note.modified) // no stored time: the newest page's
        assertEquals("p1", note.currentPageId)
        // The page is read back through the repository and equals the proto that was written into
        // the row.
        assertEquals(page, repo.getPageProto("p1"))
    }

    @Test
    fun aVersion25NoteWithAProtectedPdfIsUpgradedOnlyWithItsPassword() {
        val context = RuntimeEnvironment.getApplication()
        val pdf = File(context.cacheDir, "old.pdf")
        Document().apply { b(pdf.path); m(0, 200f, 300f); c(pdf.path, "pw", "owner", -4, 4, null); a() }
        // Storing the PDF through the app's repository returns the hash that the documents row
        // below refers to.
        val hash = AbstractApp.repo.storeDocument(pdf.source())
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME) // written again below, at version 25
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE notebooks(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, created INTEGER, modified INTEGER)")
            db.execSQL("CREATE TABLE notebook_note_association(_id INTEGER PRIMARY KEY AUTOINCREMENT, notebook_uuid TEXT, note_uuid TEXT)")
            db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, created INTEGER, modified INTEGER, starred INTEGER, unfiled INTEGER, ui_mode INTEGER, current_page INTEGER)")
            db.execSQL("CREATE TABLE pages(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, note_uuid TEXT, created INTEGER, modified INTEGER, page_num INTEGER, offset_x REAL DEFAULT 0, offset_y REAL DEFAULT 0, zoom REAL DEFAULT 1, fit_mode INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, page_uuid TEXT, to_delete INTEGER)")
            db.execSQL("CREATE TABLE documents(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, note_uuid TEXT)")
            // The note row's own fields are the same as the columns in the version-25 schema
            // above.
            db.execSQL("INSERT INTO notes(uuid, name, created, modified, starred, unfiled, ui_mode, current_page) VALUES ('n1', 'pdf', 5, 5, 0, 1, 0, 0)")
            db.execSQL("INSERT INTO documents(hash, note_uuid) VALUES (?, 'n1')", arrayOf(hash))
            // The user version marks this file as schema 25.
            db.version = 25
        }
        val files = FileDataStore(context.filesDir, context.cacheDir)
        val repo = AppRepo(files, DatabaseHelper(context, files).dao)
        // A version-25 note with a document stays at version 0 on open: only upgradeNote with the
        // PDF's password raises it.
        assertEquals(0, repo.getNote("n1")!!.version)

        // A wrong password fails with INVALID_PASSWORD.
        val error = assertThrows(NoteOpenException::class.java) { repo.upgradeNote("n1", "wrong") }
        assertEquals(NoteOpenException.Reason.INVALID_PASSWORD, error.reason)
        repo.upgradeNote("n1", "pw")
        assertEquals(1, repo.getNote("n1")!!.version)
        // After the upgrade, the note's stored password checks against pw with
        // CryptoUtils.checkSha1.
        assertTrue(CryptoUtils.checkSha1("pw", repo.getNote("n1")!!.password))
    }

    @Test
    fun aCheckedPageStoreHasItsOrphansMovedAndItsMissingPagesWritten() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "check")
        val store = File(dir, "pages").apply { mkdirs() }
        // p1 has both a row and a file, orphan.page has a file but no row, and p2 has a row but no
        // file.
        File(store, "p1.page").writeBytes(ByteArray(0))
        File(store, "orphan.page").writeText("?")
        val db = File(dir, "papyrus.db")
        SQLiteDatabase.openOrCreateDatabase(db, null).use {
            it.execSQL("CREATE TABLE pages(uuid TEXT)")
            it.execSQL("INSERT INTO pages VALUES ('p1'), ('p2')")
            // The pages table holds only the uuid column the check reads, and the file is marked
            // as version 22.
            it.version = 22
        }
        // The check returns true, moves orphan.page into orphaned_pages beside the store, and
        // writes p2 as a default page proto.
        assertTrue(DatabaseVersionChecker.checkDatabase(db, store))
        assertTrue(File(dir, "orphaned_pages/orphan.page").exists())
        assertEquals(Page2.defaultProto(), PageProto.ADAPTER.decode(File(store, "p2.page").readBytes()))
    }
}
