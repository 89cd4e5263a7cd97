package com.aldabex.notes.data

import com.aldabex.notes.NoteOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.proto.PageProto
import java.util.concurrent.locks.Lock
import okio.BufferedSink
import okio.Source

/**
 * Read and write access to the note library, on top of [NoteQueries].
 */
interface NoteRepository : NoteQueries {
    fun readHash(note: Source) : String?
    fun readUuid(note: Source) : String?
    fun saveImage(image: Notebook) : Boolean
    fun deleteImage(hash: String) : Boolean
    /**
     * password is non-null here, but the documents table binds it as a nullable string.
     */
    fun insertDocument(noteUuid: String, hash: String, password: String)
    fun savePage(page: PageEntry) : Boolean
    fun saveNote(note: NoteEntry) : Boolean
    fun updatePage(page: PageEntry, docHash: String, pageUuid: String, noteUuid: String)
    fun removePage(pageUuid: String)
    fun removeDocuments(noteUuid: String)
    fun updateNoteTitle(noteUuid: String, newTitle: String)
    fun updateNote(uuid: String, value: String)
    fun deleteDocument(hash: String) : Boolean
    fun hasNote(uuid: String): Boolean
    @Throws(NoteOpenException::class)
    fun importNote(uri: String, name: String)
    /**
     * Merges the pages of [source] into the note identified by [uuid].
     *
     * @param onProgress invoked with (current, total) counts while merging.
     */
    suspend fun mergeNoteFrom(source: PortableSource, uuid: String, password: String?, strategy: NoteImportStrategy, onProgress: (suspend (Int, Int) -> Unit)? = null) : String
    suspend fun readNoteContent(uuid: String, password: String) : String
    fun purgeNote(uuid: String)
    fun setNotePassword(uuid: String, password: String?) : Boolean
    fun refreshNotes()
    /**
     * noteUuid, backgroundHash and lastEditTime may be null, and the result is nullable, so
     * callers must handle getting no PageEntry back.
     */
    fun insertPage(uuid: String, noteUuid: String?, backgroundHash: String?, name: String, lastEditTime: String?, order: Int, offsetX: Float, offsetY: Float, scale: Float, fitMode: PageEntry.FitMode): PageEntry?
    fun insertPageProto(uuid: String, order: Int, offsetX: Float, offsetY: Float, scale: Float, fitMode: PageEntry.FitMode, name: String, protoBytes: PageProto) : PageEntry?
    fun savePageProto(uuid: String, protoBytes: PageProto) : Boolean
    fun updatePageOrder(pageUuid: String, order: Int): Boolean
    fun getWriteLock() : Lock
    fun loadImage(hash: String): Notebook?
    fun deleteNote(uuid: String): Boolean
    fun setNoteFlag(uuid: String, flag: String, value: Boolean)
    fun loadNote(uuid: String, password: String?): NoteEntry?
    fun encodePages(encoder: (BufferedSink) -> Unit): String
}
