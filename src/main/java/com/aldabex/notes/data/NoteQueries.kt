/*
 * Declares lookups and counts over notes, pages, notebooks and attached documents, along with
 * access to page protos and a portable source, which NoteRepository extends with write operations.
 * The three default methods at the end only fix the Boolean argument of listNotes and
 * countNotesFiltered; implementations supply everything else.
 */
package com.aldabex.notes.data

import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.proto.PageProto

/**
 * Query methods shared by [NoteRepository].
 */
interface NoteQueries {
    fun getPageProto(pageId: String): PageProto?
    fun getPortableSource(): PortableSource
    /**
     * Counts come back as Long here, but countNotesInNotebook returns Int.
     */
    fun countNotes(): Long
    fun getRecentNotes(): List<NoteEntry>
    fun listNotesByStatus(status: Int): List<NoteEntry>
    fun getAllNotes(): List<NoteEntry>
    fun getStarredNotes(): List<NoteEntry>
    fun getArchivedNotes(): List<NoteEntry>
    /**
     * The defaults below call this and countNotesFiltered with both true and false, so
     * implementations must handle either flag value.
     */
    fun listNotes(flag: Boolean): List<NoteEntry>
    fun countNotesFiltered(flag: Boolean): Long
    fun countAllPages(): Long
    fun countPages(noteId: String): Long
    fun listNoteEntriesForDoc(docHash: String): List<NoteEntry>
    fun listNotesInFolder(notebookId: String): List<NoteEntry>
    fun listNotesPaged(notebookId: String, i: Int): List<NoteEntry>
    fun countNotesInNotebook(notebookId: String): Int
    /**
     * The result is nullable, so callers must handle null.
     */
    fun getDocumentPassword(docHash: String, noteId: String): String?
    fun getNotebooks(): List<Notebook>
    fun listNotebooks(i: Int): List<Notebook>
    fun getNotebook(notebookId: String): Notebook?
    fun getNote(noteId: String): NoteEntry?
    fun getPage(pageId: String): PageEntry?
    fun getPageByIndex(noteId: String, pageNum: Int): PageEntry?
    fun listPageUuids(noteId: String): List<String>
    fun hasDocument(docHash: String): Boolean
    fun isOpen(): Boolean
    fun getNotePdfs(noteId: String): List<String>

    /** Same as [listNotes] with `false`. */
    fun listNotesUnfiltered(): List<NoteEntry> = listNotes(false)
    /** Same as [countNotesFiltered] with `false`. */
    fun countNotesUnfiltered(): Long = countNotesFiltered(false)
    /** Every note, trashed ones included. */
    fun countImages(): Long = countNotesFiltered(true)
}
