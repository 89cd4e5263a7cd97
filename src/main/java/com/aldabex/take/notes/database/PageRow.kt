/*
 * Reads one pages-table row from a cursor: its uuid, the owning note, timestamps, page number,
 * view offsets, zoom, fit mode and an optional document hash. Each property reads the cursor's
 * current row when it is accessed, so moving the cursor changes what a PageRow returns.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

class PageRow(cursor: Cursor) : CursorRow(cursor) {
    private val uuidColumn = column("uuid")
    private val noteUuidColumn = column("note_uuid")
    private val createdColumn = column("created")
    private val modifiedColumn = column("modified")
    private val pageNumColumn = column("page_num")
    private val offsetXColumn = column("offset_x")
    private val offsetYColumn = column("offset_y")
    private val zoomColumn = column("zoom")
    private val fitModeColumn = column("fit_mode")
    private val docHashColumn = column("doc_hash")

    val uuid: String get() = uuidColumn.cursor.getString(uuidColumn.columnIndex)
    val noteUuid: String get() = noteUuidColumn.cursor.getString(noteUuidColumn.columnIndex)
    /**
     * Both timestamps are read as raw Long values with no conversion.
     */
    val created: Long get() = createdColumn.cursor.getLong(createdColumn.columnIndex)
    val modified: Long get() = modifiedColumn.cursor.getLong(modifiedColumn.columnIndex)
    val pageNum: Int get() = pageNumColumn.cursor.getInt(pageNumColumn.columnIndex)
    val offsetX: Float get() = offsetXColumn.cursor.getFloat(offsetXColumn.columnIndex)
    val offsetY: Float get() = offsetYColumn.cursor.getFloat(offsetYColumn.columnIndex)
    val zoom: Float get() = zoomColumn.cursor.getFloat(zoomColumn.columnIndex)
    val fitMode: Int get() = fitModeColumn.cursor.getInt(fitModeColumn.columnIndex)
    /**
     * A SQL NULL doc_hash becomes null, and this is the only getter here that checks for NULL.
     */
    val docHash: String? get() = if (docHashColumn.cursor.isNull(docHashColumn.columnIndex)) null else docHashColumn.cursor.getString(docHashColumn.columnIndex)
}
