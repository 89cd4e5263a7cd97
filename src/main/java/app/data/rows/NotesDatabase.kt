/*
 * Declares the database handle as four properties plus a companion factory. Both schema and
 * newDatabase forward to extension functions on NotesDatabase::class, with newDatabase passing the
 * driver and the two enum column adapters through unchanged and in order.
 */
package app.data.rows

import com.squareup.sqldelight.db.SqlDriver

import com.aldabex.notes.data.database.sqldelight.database.newDatabase
import com.aldabex.notes.data.database.sqldelight.database.schema

interface NotesDatabase {
    val pageQueries: PageDao
    val noteQueries: NoteEntryDao
    val documentQueries: NoteDao
    val imageHashQueries: ContentDao

    companion object Factory {
        val schema: SqlDriver.Schema
            get() = NotesDatabase::class.schema()

        fun newDatabase(
            driver: SqlDriver,
            notesAdapter: NoteRow.UiModeAdapter,
            pagesAdapter: PageRow.FitModeAdapter,
        ): NotesDatabase =
            NotesDatabase::class.newDatabase(
                driver,
                notesAdapter,
                pagesAdapter,
            )
    }

}
