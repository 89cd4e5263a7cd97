/*
 * Immutable row for a note, with every column but id nullable and uiMode typed as the enum. The
 * nested UiModeAdapter only carries a ColumnAdapter mapping that enum to Long and is handed to
 * NotesDatabase.newDatabase. toString drops each line's margin up to the bar.
 */
package app.data.rows

import com.aldabex.notes.data.RepoAccess
import com.squareup.sqldelight.ColumnAdapter

data class NoteRow(
    val id: Long,
    val uuid: String?,
    val name: String?,
    val created: Long?,
    val modified: Long?,
    val starred: Boolean?,
    val uiMode: RepoAccess.NoteEntry.UiMode?,
    val currentPage: Int?,
    val password: String?,
    val version: Int?,
    val trashed: Long?,
) {
    class UiModeAdapter
        (val uiModeAdapter: ColumnAdapter<RepoAccess.NoteEntry.UiMode, Long>)

    override fun toString(): String {
        return """
        |Notes [
        |  _id: $id
        |  uuid: $uuid
        |  name: $name
        |  created: $created
        |  modified: $modified
        |  starred: $starred
        |  ui_mode: $uiMode
        |  current_page: $currentPage
        |  password: $password
        |  version: $version
        |  trashed: $trashed
        |]
        """.trimMargin()
    }
}
