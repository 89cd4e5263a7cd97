/*
 * Exports a note through the portable writer and reads it back in as a new note.
 * DatabasePortableWriter copies the note's rows into a standalone note.db and its files into a
 * separate FileDataStore. writeNoteArchive then zips these with a note.json written from NoteInfo.
 * PortableNoteFile opens the archive, and mergeNoteFrom with CONFLICT_NEW imports it into the same
 * repository, which still holds the original, so a new id is expected.
 */
package com.aldabex.take.notes.database.portable

import app.database.DatabaseFactory
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.notes.data.portable.copyNoteFrom
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.notes.data.proto.TextProto
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.database.DatabaseHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A note written out as a portable note file and read back in. */
@RunWith(RobolectricTestRunner::class)
class PortableNoteFileTest {

    @Test
    fun aNoteWrittenToAPortableFileIsImportedAsANewNoteThatOpens() {
        val context = RuntimeEnvironment.getApplication()
        val files = FileDataStore(context.filesDir, context.cacheDir)
        val repo = AppRepo(files, DatabaseHelper(context, files).dao)
        val note = repo.createNote("trip", null)
        // An empty page proto at index 0, with zero offsets, zoom 1 and no fit mode.
        val page = repo.insertPageProto(note.id, 0, 0f, 0f, 1f, FitMode.NONE, null, PageProto(null, null))

        // export: the note's rows into a note.db, its files into data/, both zipped with note.json
        val work = File(context.cacheDir, "export").apply { mkdirs() }
        val exported = FileDataStore(File(work, "files"), File(work, "tmp"))
        val dbFile = File(work, "note.db")
        DatabaseFactory.openDatabase(dbFile.path).use { db ->
            runBlocking { DatabasePortableWriter(exported, db).copyNoteFrom(repo.getPortableSource(), note.id, NoteImportStrategy.CONFLICT_SKIP, null) }
        }
        val info = File(work, "note.json").also { NoteInfo(note.id, note.name, note.modified).encodeNoteInfo(it) }
        val zip = File(context.cacheDir, "trip.note")
        // The archive is the zip of note.json, note.db and the exported data files.
        writeNoteArchive(zip, info, dbFile, exported)

        val copyId = PortableNoteFile(zip, context.cacheDir).use { file ->
            runBlocking { repo.mergeNoteFrom(DatabasePortableSource(file.dataStore, file.database), file.noteInfo.id, null, NoteImportStrategy.CONFLICT_NEW) }
        }

        assertNotEquals(note.id, copyId)
        val copy = repo.getNote(copyId)!!
        assertEquals("trip", copy.name)
        assertEquals(1, copy.version) // not the page index: a version-0 note would need an upgrade to open
        // The imported page at index 0 holds the same empty proto.
        assertEquals(PageProto(null, null), repo.getPageProto(repo.getPageByIndex(copyId, 0)!!.id))
        // The current page id is a new one as well, not the original page's.
        assertNotEquals(page.id, copy.currentPageId)
    }
}
