/*
 * Implements NotesDatabase on an SQLDelight driver, holding one query object per table group and
 * the schema that creates or upgrades the six tables. Each query object is built with this
 * instance and the same driver, so all of them share one transacter and its transactions.
 * Schema.create builds the version-28 layout directly. Schema.migrate runs only the steps between
 * oldVersion and newVersion, so a fresh install and an upgraded database end with the same notes
 * columns.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import app.data.rows.NoteRow
import app.data.rows.NotesDatabase
import app.data.rows.PageRow

/**
 * The driver goes both to TransacterImpl and to every query object, while the two row adapters are
 * kept as properties of this instance.
 */
internal class NotesDatabaseImpl(
  driver: SqlDriver,
  val notesAdapter: NoteRow.UiModeAdapter,
  val pagesAdapter: PageRow.FitModeAdapter,
) : TransacterImpl(driver), NotesDatabase {
  override val documentQueries: DocumentQueriesImpl = DocumentQueriesImpl(this, driver)

  private val imageQueries: ImageQueriesImpl = ImageQueriesImpl(this, driver)

  override val noteQueries: NoteQueriesImpl = NoteQueriesImpl(this, driver)

  /**
   * Kotlin runs property initializers and init blocks in declaration order, so this block runs
   * after noteQueries is built and before pageQueries.
   */
  init {
    SecondaryQueriesImpl(this, driver)
    AuxiliaryQueriesImpl(this, driver)
  }

  override val pageQueries: PageQueriesImpl = PageQueriesImpl(this, driver)

  /**
   * Exposes the private imageQueries instance under a second name, and every read returns that
   * same object.
   */
  override val imageHashQueries: ImageQueriesImpl
    get() = imageQueries

  object Schema : SqlDriver.Schema {
    /**
     * Version 28 matches the layout built by create and the last step handled by migrate.
     */
    override val version: Int
      get() = 28

    /**
     * Creates all six tables at the latest layout in one pass, including notes.trashed, which
     * migrate adds as a separate step. No indexes or foreign keys are declared, so uuid links such
     * as note_uuid are plain TEXT columns.
     */
    override fun create(driver: SqlDriver) {
      driver.execute(null, """
          |CREATE TABLE notes(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    uuid TEXT,
          |    name TEXT,
          |    created INTEGER,
          |    modified INTEGER,
          |    starred INTEGER,
          |    ui_mode INTEGER,
          |    current_page INTEGER,
          |    password TEXT,
          |    version INTEGER DEFAULT 0,
          |    trashed INTEGER
          |)
      """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE documents(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    hash TEXT,
          |    note_uuid TEXT,
          |    password TEXT
          |)
      """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE pages(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    uuid TEXT,
          |    note_uuid TEXT,
          |    created INTEGER,
          |    modified INTEGER,
          |    page_num INTEGER,
          |    offset_x REAL DEFAULT 0,
          |    offset_y REAL DEFAULT 0,
          |    zoom REAL DEFAULT 1,
          |    fit_mode INTEGER DEFAULT 0,
          |    doc_hash TEXT
          |)
      """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE images(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    hash TEXT,
          |    page_uuid TEXT,
          |    to_delete INTEGER
          |)
      """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE notebook_note_association(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    notebook_uuid TEXT,
          |    note_uuid TEXT
          |)
      """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE notebooks(
          |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    uuid TEXT,
          |    name TEXT,
          |    created INTEGER,
          |    modified INTEGER
          |)
      """.trimMargin(), 0)
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ) {
      // The step to 27 rebuilds notes by renaming it, creating a fresh table, copying ten columns
      // across and dropping the backup. For example, oldVersion 25 with newVersion 28 runs this
      // block and then the next one.
      if (oldVersion <= 26 && newVersion > 26) {
        driver.execute(null, "ALTER TABLE notes RENAME TO notes_backup", 0)
        driver.execute(null,
            """
            |CREATE TABLE notes(
            |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    uuid TEXT,
            |    name TEXT,
            |    created INTEGER,
            |    modified INTEGER,
            |    starred INTEGER,
            |    ui_mode INTEGER,
            |    current_page INTEGER,
            |    password TEXT,
            |    version INTEGER DEFAULT 0
            |)
            """.trimMargin(),
            0)
        // Columns are copied by position, so this SELECT list must keep the same order as the new
        // table's columns.
        driver.execute(null, "INSERT INTO notes SELECT _id, uuid, name, created, modified, starred, ui_mode, current_page, password, version FROM notes_backup", 0)
        driver.execute(null, "DROP TABLE notes_backup", 0)
      }
      // The step past 27 adds trashed with no default, so existing rows hold NULL there. Upgrading
      // from 27 skips the rebuild above and runs only this step.
      if (oldVersion <= 27 && newVersion > 27) {
        driver.execute(null, "ALTER TABLE notes ADD COLUMN trashed INTEGER", 0)
      }
    }
  }
}
