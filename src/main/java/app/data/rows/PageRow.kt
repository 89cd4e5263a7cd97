/*
 * Immutable row for a page, with every column but id nullable and fitMode typed as the enum. The
 * nested FitModeAdapter only carries a ColumnAdapter mapping that enum to Long and is the
 * pagesAdapter argument of NotesDatabase.newDatabase. toString prints snake_case labels.
 */
package app.data.rows

import com.aldabex.notes.data.RepoAccess
import com.squareup.sqldelight.ColumnAdapter

data class PageRow(
    val id: Long,
    val uuid: String?,
    val noteUuid: String?,
    val created: Long?,
    val modified: Long?,
    val pageNum: Int?,
    val offsetX: Float?,
    val offsetY: Float?,
    val zoom: Float?,
    val fitMode: RepoAccess.PageEntry.FitMode?,
    val docHash: String?,
) {
    class FitModeAdapter
        (val fitModeAdapter: ColumnAdapter<RepoAccess.PageEntry.FitMode, Long>)

    override fun toString(): String {
        return """
        |Pages [
        |  _id: $id
        |  uuid: $uuid
        |  note_uuid: $noteUuid
        |  created: $created
        |  modified: $modified
        |  page_num: $pageNum
        |  offset_x: $offsetX
        |  offset_y: $offsetY
        |  zoom: $zoom
        |  fit_mode: $fitMode
        |  doc_hash: $docHash
        |]
        """.trimMargin()
    }
}
