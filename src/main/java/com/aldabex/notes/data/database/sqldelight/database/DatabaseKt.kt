/*
 * Extension functions on the NotesDatabase class object that return the schema and build a
 * NotesDatabaseImpl from a driver and the two column adapters.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.squareup.sqldelight.db.SqlDriver
import app.data.rows.NoteRow
import app.data.rows.NotesDatabase
import app.data.rows.PageRow
import kotlin.reflect.KClass

public fun KClass<NotesDatabase>.schema(): SqlDriver.Schema =
    NotesDatabaseImpl.Schema

public fun KClass<NotesDatabase>.newDatabase(
  driver: SqlDriver,
  notesAdapter: NoteRow.UiModeAdapter,
  pagesAdapter: PageRow.FitModeAdapter,
): NotesDatabase = NotesDatabaseImpl(driver, notesAdapter, pagesAdapter)
