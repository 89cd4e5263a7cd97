/*
 * Immutable record of one page: its note id, position and view settings. This is the form taken by
 * NoteDao.insertPage and returned by getAllPagesInNote, and fitMode reuses PageEntry.FitMode.
 * toString is written by hand, so a new constructor field shows in the text only if it is added
 * there too.
 */
package com.aldabex.notes.data.portable

import com.aldabex.notes.data.RepoAccess.PageEntry

data class Page(
    val pageId: String,
    val noteId: String,
    val created: Long,
    val modified: Long,
    val pageNum: Int,
    val offsetX: Float,
    val offsetY: Float,
    val zoom: Float,
    val fitMode: PageEntry.FitMode,
    val docHash: String?
) {
    /**
     * Prints under the label Page rather than Page2, with fields in constructor order.
     */
    override fun toString(): String =
        "Page(pageId=$pageId, noteId=$noteId, created=$created, modified=$modified, pageNum=$pageNum, " +
                "offsetX=$offsetX, offsetY=$offsetY, zoom=$zoom, fitMode=$fitMode, docHash=$docHash)"
}
