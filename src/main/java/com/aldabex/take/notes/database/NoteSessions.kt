/*
 * Opens, creates and looks up note documents, handing each to callers as an RxJava Observable that
 * emits one SessionRef. Every path goes through a synchronized helper on this object that builds a
 * NoteDocument and records it in a token-keyed cache of weak references. getSession can then find
 * a document by token, but only while something else still holds a strong reference to it. Imports
 * run through a subscription that reports progress to an insert-pages dialog and turns
 * NoteOpenException into an onError signal.
 */
package com.aldabex.take.notes.database

import com.aldabex.notes.NoteOpenException
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.NoteDocument
import dialogs.TokenFactory
import dialogs.TokenSubscriber
import app.progressdialogs.InsertPagesDialog
import rx.Observable
import rx.Subscriber
import java.lang.ref.WeakReference

object NoteSessions {

    class DocumentOpenSubscription(
            private val noteId: String?,
            private val password: String?,
            private val request: DocRequest<*>,
            progressProvider: InsertPagesDialog
    ) : TokenSubscriber<SessionRef, InsertPagesDialog.InsertPagesParams>(progressProvider) {

        /**
         * Emits exactly one SessionRef and then completes; only NoteOpenException is routed to
         * onError, so any other exception propagates out of doSubscribe.
         */
        override fun doSubscribe(
                subscriber: Subscriber<in SessionRef>,
                progress: TokenFactory.Observer<InsertPagesDialog.InsertPagesParams>
        ) {
            try {
                subscriber.onNext(openDocument(noteId, password, request, progress))
                subscriber.onCompleted()
            } catch (e: NoteOpenException) {
                subscriber.onError(e)
            }
        }

        override fun getParams(): InsertPagesDialog.InsertPagesParams? {
            return null
        }
    }

    // Open documents keyed by their session token, held weakly.
    private val sessionCache = mutableMapOf<String, WeakReference<SessionRef>>()

    /**
     * The lock covers the whole import as well as the cache write, so concurrent opens, creates
     * and lookups run one at a time.
     */
    @Synchronized
    private fun openDocument(
            name: String?,
            notebookId: String?,
            request: DocRequest<*>,
            progress: TokenFactory.Observer<InsertPagesDialog.InsertPagesParams>
    ): NoteDocument {

        val doc = NoteDocument.importDocument(name, notebookId, request, progress)
        sessionCache[doc.getToken()] = WeakReference(doc)
        return doc
    }

    @Synchronized
    fun getSession(sessionId: String): NoteDocument? {
        // Yields null when the token was never cached or its document has been garbage collected;
        // otherwise it delegates to the document's own getSession.
        return sessionCache[sessionId]?.get()?.getSession()
    }

    @Synchronized
    private fun createNote(
            name: String?,
            notebookId: String?,
            pageConfig: PageConfig
    ): NoteDocument {
        val note = NoteDocument.createWithBlankPage(name, notebookId, pageConfig)
        sessionCache[note.getToken()] = WeakReference(note)
        return note
    }

    @Synchronized
    private fun openNoteInternal(
            noteId: String,
            password: String?
    ): NoteDocument {
        val note = NoteDocument.openNote(noteId, password)
        sessionCache[note.getToken()] = WeakReference(note)
        return note
    }


    /**
     * The token is the cache key that getSession looks up.
     */
    interface SessionRef {
        fun getTitle(): String?
        fun getToken(): String
        fun getSession(): NoteDocument?
    }


    fun createDocumentObservable(
            name: String?, notebookId: String?, docRequest: DocRequest<*>, progressProvider: InsertPagesDialog
    ): Observable<SessionRef> {
        return Observable.create(DocumentOpenSubscription(name, notebookId, docRequest, progressProvider))
    }

    /**
     * fromCallable defers the work until subscription, so each subscriber creates and caches a
     * separate blank note.
     */
    fun newNoteObservable(name: String?, notebookId: String?, pageConfig: PageConfig):
            Observable<SessionRef> = Observable.fromCallable { createNote(name, notebookId, pageConfig) }

    /**
     * Each subscription opens the note again and replaces any cache entry for the same token.
     */
    fun openNoteObservable(noteId: String, password: String?): Observable<SessionRef> =
            Observable.fromCallable { openNoteInternal(noteId, password) }
}
