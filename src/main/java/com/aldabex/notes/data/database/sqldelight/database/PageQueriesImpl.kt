/*
 * Reads and inserts rows of the pages table through the SQL driver, converting between SQL columns
 * and Kotlin types. The read returns a live Query registered in pageQueryListeners that lists
 * every page of one note, sorted by page_num. An insert runs its statement, then notifies the list
 * reached through database.pageQueries. Floats are stored as doubles, and FitMode is stored as a
 * number through an adapter.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.`internal`.copyOnWriteList
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import app.data.rows.PageDao
import app.data.rows.PageRow

internal class PageQueriesImpl(
  private val database: NotesDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), PageDao {
  internal val pageQueryListeners: MutableList<Query<*>> = copyOnWriteList()


  /**
   * The identifier is null because the SQL text switches between IS and = depending on whether
   * noteUuid is null.
   */
  private inner class GetAllPagesInNoteQuery<out T : Any>(
    val noteUuid: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(pageQueryListeners, mapper) {
    // A null note uuid has to be compared with IS, since "= NULL" never matches
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = null,
      sql = """
      |SELECT * FROM pages WHERE note_uuid ${ if (noteUuid == null) "IS" else "=" } ? ORDER BY page_num
      """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, noteUuid)
    }

    override fun toString(): String = "Page.sq:getAllPagesInNote"
  }

  override fun loadPage(noteUuid: String?): Query<PageRow> = loadPageMapped(noteUuid, ::PageRow)

  /**
   * Columns are read by position in table order, and column 0 must be non-null or the !! throws.
   * Stored doubles are narrowed to Float, so a stored 0.1 comes back as the nearest Float value.
   */
  public fun <T : Any> loadPageMapped(
    noteUuid: String?,
    mapper: (
      Long,
      String?,
      String?,
      Long?,
      Long?,
      Int?,
      Float?,
      Float?,
      Float?,
      FitMode?,
      String?,
    ) -> T,
  ): Query<T> = GetAllPagesInNoteQuery(noteUuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)?.toInt(),
      cursor.getDouble(6)?.toFloat(),
      cursor.getDouble(7)?.toFloat(),
      cursor.getDouble(8)?.toFloat(),
      cursor.getLong(9)?.let { database.pagesAdapter.fitModeAdapter.decode(it) },
      cursor.getString(10)
    )
  }

  override fun savePage(
    uuid: String?,
    noteUuid: String?,
    created: Long?,
    modified: Long?,
    pageNum: Int?,
    offsetX: Float?,
    offsetY: Float?,
    zoom: Float?,
    fitMode: FitMode?,
    docHash: String?,
  ) {
    // Inserts one page row with all ten columns bound by position.
    driver.execute(-522_728_529,  """
    |INSERT INTO pages (uuid, note_uuid, created, modified, page_num, offset_x, offset_y, zoom, fit_mode, doc_hash)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 10) {
      bindString(1, uuid)
      bindString(2, noteUuid)
      bindLong(3, created)
      bindLong(4, modified)
      bindLong(5, pageNum?.toLong())
      // Floats are widened to doubles for storage, and the read narrows them back exactly, so 1.5f
      // returns as 1.5f.
      bindDouble(6, offsetX?.toDouble())
      bindDouble(7, offsetY?.toDouble())
      bindDouble(8, zoom?.toDouble())
      // The adapter encodes FitMode as a number, and loadPageMapped decodes it with the same
      // adapter.
      bindLong(9, fitMode?.let(database.pagesAdapter.fitModeAdapter::encode))
      bindString(10, docHash)
    }
    // The list reached through database.pageQueries is notified after the insert has run.
    notifyQueries(-522_728_529) { database.pageQueries.pageQueryListeners }
  }
}
