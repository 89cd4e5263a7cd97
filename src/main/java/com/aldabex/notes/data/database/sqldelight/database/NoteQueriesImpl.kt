/*
 * Reads and inserts rows of the notes table through the SQL driver, converting between SQL columns
 * and Kotlin types in both directions. Each read returns a live Query that registers in one of two
 * listener lists: the fetch-by-uuid query joins pageQueryListeners, and the existence check joins
 * noteQueryListeners. An insert runs its statement and then notifies both lists reached through
 * database.noteQueries, so open queries learn that the data changed. Boolean and UiMode values use
 * matching encodings on the write and read paths.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.aldabex.notes.data.RepoAccess.NoteEntry.UiMode
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.`internal`.copyOnWriteList
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import app.data.rows.NoteEntryDao
import app.data.rows.NoteRow

internal class NoteQueriesImpl(
  private val database: NotesDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), NoteEntryDao {
  /**
   * Copy-on-write lists let notification walk the registered queries while other queries register
   * or drop out.
   */
  internal val noteQueryListeners: MutableList<Query<*>> = copyOnWriteList()
  internal val pageQueryListeners: MutableList<Query<*>> = copyOnWriteList()


  /**
   * The identifier is null because the SQL text switches between IS and = depending on whether
   * uuid is null, so one cached statement could not serve both forms.
   */
  private inner class GetQuery<out T : Any>(
    val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(pageQueryListeners, mapper) {
    // A null uuid has to be compared with IS, since "= NULL" never matches
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = null,
      sql = """
      |SELECT * FROM notes WHERE uuid ${ if (uuid == null) "IS" else "=" } ?
      """.trimMargin(),
      parameters = 1
    ) {
      // A null uuid binds SQL NULL, and the IS form then matches rows whose uuid is null.
      bindString(1, uuid)
    }

    override fun toString(): String = "Note.sq:get"
  }

  private inner class ExistsQuery<out T : Any>(
    val uuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(noteQueryListeners, mapper) {
    /**
     * Null handling works as in GetQuery, and SELECT EXISTS always yields exactly one row holding
     * 1 or 0.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = null,
      sql = """
      |SELECT EXISTS(SELECT 1 FROM notes WHERE uuid ${ if (uuid == null) "IS" else "=" } ?)
      """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, uuid)
    }

    override fun toString(): String = "Note.sq:exists"
  }

  override fun loadEntry(uuid: String?): Query<NoteRow> = loadEntryMapped(uuid, ::NoteRow)

  /**
   * Columns are read by position because the query selects *, so the mapper follows the table's
   * column order. Column 0 is forced non-null, and the !! throws if it is null. A stored starred
   * value of 1 maps to true, any other number maps to false, and NULL stays null.
   */
  public fun <T : Any> loadEntryMapped(
    uuid: String?,
    mapper: (
      Long,
      String?,
      String?,
      Long?,
      Long?,
      Boolean?,
      UiMode?,
      Int?,
      String?,
      Int?,
      Long?,
    ) -> T,
  ): Query<T> = GetQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)?.let { it == 1L },
      cursor.getLong(6)?.let { database.notesAdapter.uiModeAdapter.decode(it) },
      cursor.getLong(7)?.toInt(),
      cursor.getString(8),
      cursor.getLong(9)?.toInt(),
      cursor.getLong(10)
    )
  }

  /**
   * Inserts a single notes row with all nine columns bound by position, where a null argument
   * binds SQL NULL.
   */
  override fun saveEntry(
    uuid: String?,
    name: String?,
    created: Long?,
    modified: Long?,
    starred: Boolean?,
    uiMode: UiMode?,
    currentPage: Int?,
    password: String?,
    version: Int?,
  ) {
    driver.execute(-1_941_178_030,  """
    |INSERT INTO notes (uuid, name, created, modified, starred, ui_mode, current_page, password, version)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 9) {
      bindString(1, uuid)
      bindString(2, name)
      bindLong(3, created)
      bindLong(4, modified)
      // True is stored as 1 and false as 0, which is the encoding the read in loadEntryMapped
      // expects.
      bindLong(5, starred?.let { if (it) 1L else 0L })
      // The UiMode adapter encodes the enum as a number, and its decode in loadEntryMapped
      // reverses this.
      bindLong(6, uiMode?.let(database.notesAdapter.uiModeAdapter::encode))
      bindLong(7, currentPage?.toLong())
      bindString(8, password)
      bindLong(9, version?.toLong())
    }
    // Notification runs only after the insert, so listeners hear of the change once the row is
    // written.
    notifyQueries(-1_941_178_030) {
      database.noteQueries.noteQueryListeners + database.noteQueries.pageQueryListeners
    }
  }

  /**
   * Returns true whenever at least one notes row has this uuid, read from the single EXISTS
   * column.
   */
  override fun isEntryPinned(uuid: String?): Query<Boolean> = ExistsQuery(uuid) { cursor ->
    cursor.getLong(0)!! == 1L
  }
}
