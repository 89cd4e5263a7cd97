/*
 * Wraps a SQLDelight NotesDatabase. create first migrates the driver's schema, then builds the
 * database with the UiMode and FitMode column adapters. Each query group is forwarded from that
 * delegate.
 */
package com.aldabex.notes.data.database

import com.squareup.sqldelight.db.SqlDriver
import java.io.Closeable
import app.database.SchemaMigrator
import app.data.rows.ContentDao
import app.data.rows.NoteDao
import app.data.rows.NoteEntryDao
import app.data.rows.NoteRow
import app.data.rows.NotesDatabase
import app.data.rows.PageDao
import app.data.rows.PageRow

class Database private constructor(private val driver: SqlDriver) : NotesDatabase,
    Closeable {
    /**
     * Closing closes the driver shared with the delegate, which ends every query group.
     */
    override fun close() = driver.close()

    companion object {
        fun create(driver: SqlDriver): Database {
            // Migration runs before construction so the delegate's queries run against the current
            // schema.
            val migratedDriver = SchemaMigrator.migrate(driver, NotesDatabase.schema)
            val db = Database(migratedDriver)
            return db
        }
    }

    private val delegate = NotesDatabase.newDatabase(driver, NoteRow.UiModeAdapter(NoteUiModeAdapter), PageRow.FitModeAdapter(PageFitModeAdapter))
    override val pageQueries: PageDao
        get() = delegate.pageQueries
    override val noteQueries: NoteEntryDao
        get() = delegate.noteQueries
    override val documentQueries: NoteDao
        get() = delegate.documentQueries
    override val imageHashQueries: ContentDao
        get() = delegate.imageHashQueries

    class NovelDatabaseException(msg: String) : Exception(msg)
}
