package com.aldabex.notes.data

import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.proto.PageProto

/**
 * Query methods shared by [NoteRepository].
 */
interface NoteQueries {
    /**
     * Notebook is the image type used here and by saveImage and loadImage in NoteRepository.
     */
    fun getImage(hash: String): Notebook?
    fun listImages(): List<Notebook>
    fun listImagesForPage(pageId: Int): List<Notebook>
    fun listDocumentHashes(noteUuid: String?): List<String>
    fun countImages(): Long
    fun findNoteUuid(noteUuid: String?, password: String?): String?
    fun getPage(pageUuid: String?): PageEntry?
    /** Returns the [PageProto] for [pageUuid]. */
    fun getPageProto(pageUuid: String?): PageProto?
    fun listPageUuids(noteUuid: String?): List<String>
    fun getPageByIndex(noteUuid: String, index: Int): PageEntry?
    fun countPages(uuid: String?): Long
    fun countPagesInNote(noteUuid: String?): Int
    fun countAllPages(): Long
    fun getNote(uuid: String?): NoteEntry?
    fun listRecentNotes(): List<NoteEntry>
    fun listArchivedNotes(): List<NoteEntry>
    fun listOpenNotes(): List<NoteEntry>
    fun listNotesInFolder(folderId: String): List<NoteEntry>
    fun listNotesByTag(tagId: String): List<NoteEntry>
    fun listNotesByStatus(flag: Int): List<NoteEntry>
    fun reload()


    /**
     * Implementations decide what sort does; the defaults below always pass false, so true is
     * reached only by calling this directly.
     */
    fun listNotes(sort: Boolean): List<NoteEntry>
    /** Same as [listNotes] with `false`. */
    fun listNotesUnfiltered(): List<NoteEntry> = listNotes(false)
    /**
     * Takes the same flag as listNotes; keep the two consistent so a count matches the listed
     * rows.
     */
    fun countNotesFiltered(sort: Boolean): Long
    /** Same as [countNotesFiltered] with `false`. */
    fun countNotesUnfiltered(): Long = countNotesFiltered(false)
    fun listNotesPaged(query: String, pageSize: Int): List<NoteEntry>

    fun isOpen(): Boolean
    fun createExportSink(): PortableSource
}
