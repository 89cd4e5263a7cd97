package app.data.rows

import com.aldabex.notes.data.database.sqldelight.database.newDatabase
import com.aldabex.notes.data.database.sqldelight.database.schema

interface NotesDatabase {
    fun pageQueries(): PageDao
    fun noteQueries(): NoteEntryDao
    fun documentQueries(): NoteDao
    fun imageHashQueries(): ContentDao

    companion object Factory {
        /**
         * Evaluated on every access through the schema extension on NotesDatabase's class.
         */
        val schema: ja.b_2.b_3
            get() = NotesDatabase::class.schema

        /**
         * The adapters supply enum conversions for the notes ui_mode and pages fit_mode columns.
         */
        fun newDatabase(
            driver: ja.b_2,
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
