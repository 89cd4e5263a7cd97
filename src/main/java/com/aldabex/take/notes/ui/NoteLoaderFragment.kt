/*
 * Loads an existing note, imports a document or creates a new note on a background thread, reports
 * the result to the host through NoteLoadListener, and then removes itself. The parcelable Args
 * set by the factory methods decide which path onCreate takes. Opening by id or importing goes
 * through createLoadNoteObservable, and an invalid-password error hands control to SingleTaskFlow,
 * which prompts through a provider that shows dialogs in this fragment's parent manager. Every
 * result waits until the fragment is resumed before it reaches the listener.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.aldabex.notes.NoteOpenException
import app.progressdialogs.ImportPdfDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.NoteFeed
import com.aldabex.take.notes.application.appAccess
import com.aldabex.take.notes.controller.SingleTaskFlow
import com.aldabex.take.notes.controller.SingleTaskFlow.FragmentProgressHost
import com.aldabex.take.notes.controller.SingleTaskFlow.ProgressHost
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.database.NoteSessions.SessionRef
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.NoteDocument
import com.aldabex.takenotes.data.PasswordableDocRequest
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Helper fragment to load a note on the background.
 */
class NoteLoaderFragment : ContractFragment<NoteLoaderFragment.NoteLoadListener>(), StateSaver {

    interface NoteLoadListener {
        fun onNoteLoaded(noteDocument: NoteDocument?, error: Throwable?, canceled: Boolean)
    }

    private class Args(
        val noteId: String? = null,
        val sourceKey: String? = null,
        val sourceName: String? = null,
        val docRequest: DocRequest<*>? = null,
        val pageConfig: PageConfig? = null
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * Fields are written in declaration order and createFromParcel reads them back in that
         * same order, so adding or reordering a field means changing both places.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(noteId)
            out.writeString(sourceKey)
            out.writeString(sourceName)
            out.writeParcelable(docRequest, flags)
            out.writeSerializable(pageConfig)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel): Args {
                    return Args(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readParcelable(Args::class.java.classLoader),
                        parcel.readSerializable() as PageConfig?
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Args>(size)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment is not recreated on rotation, so onCreate and the subscription it
        // starts run only once per load.
        retainInstance = true

        // The arguments Bundle set by newFragment holds an Args instance.
        val args = saveState() as Args
        // Neither an id nor a request means a new note, which requires a PageConfig; for example
        // newInstanceForNoteId(null) produces all-null Args and makes onCreate throw.
        val obs = if (args.noteId == null && args.docRequest == null) {
            // Create a new note
            val pageConfig = args.pageConfig
                ?: throw IllegalArgumentException("Missing background or doc request")
            NoteSessions.newNoteObservable(args.sourceKey, args.sourceName, pageConfig)
        } else {
            // Load a note
            loadNoteObservable(args.noteId, args.sourceKey, args.sourceName, args.docRequest, createPasswordProvider())
        }
        // The work runs on the IO scheduler and the callbacks run on the main thread; each
        // callback goes through notifyNoteLoaderResultWhenInForeground.
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SessionRef> {
                // Records whether onNext fired, so that a later onCompleted is not also reported
                // as a cancel.
                private var received: SessionRef? = null

                override fun onError(error: Throwable) {
                    notifyNoteLoaderResultWhenInForeground(null, error, false)
                }

                // Completion without any value is reported to the listener as canceled, with no
                // note and no error.
                override fun onCompleted() {
                    // Only report user canceled if we did not receive a value.
                    if (received == null) {
                        notifyNoteLoaderResultWhenInForeground(null, null, true)
                    }
                }

                override fun onNext(session: SessionRef) {
                    received = session
                    notifyNoteLoaderResultWhenInForeground(session.getSession(), null, false)
                }
            })
    }

    private fun notifyNoteLoaderResultWhenInForeground(note: NoteDocument?, error: Throwable?, canceled: Boolean) {
        // launchWhenResumed holds delivery until the fragment is resumed, so a result that arrives
        // while the host is in the background is delivered later rather than dropped.
        lifecycleScope.launchWhenResumed {
            if (note != null) {
                val args = saveState() as Args
                // TextUtils.isEmpty is true for both null and "", so an import without a source
                // key shows the toast.
                if (args.docRequest != null && TextUtils.isEmpty(args.sourceKey)) {
                    showLongToast(R.string.import_doc_error_name)
                }
                // Only loads that had no noteId, meaning new notes and imports, are announced on
                // the NoteFeed.
                if (args.noteId == null) {
                    NoteFeed.getInstance().post(NoteFeed.NoteAdded(note.noteEntry))
                }
            }
            // The contract must be attached by the time the fragment resumes, because the !!
            // throws otherwise.
            contract!!.onNoteLoaded(note, error, canceled)
            parentFragmentManager.beginTransaction()
                .remove(this@NoteLoaderFragment)
                .commit()
        }
    }

    /** Opens the note only once subscribed, turning open failures into an error result. */
    private fun deferLoadNote(noteId: String, password: String?): Observable<SessionRef> {
        // Because of defer, recordOpen and the open call run at subscription time on the IO
        // thread, and a NoteOpenException becomes an onError signal instead of being thrown while
        // the chain is built.
        return Observable.defer {
            try {
                appAccess.recordOpen(noteId, password)
                NoteSessions.openNoteObservable(noteId, password)
            } catch (e: NoteOpenException) {
                Observable.error<SessionRef>(e)
            }
        }
    }

    // We re-use this on password errors
    private fun createLoadNoteObservable(
        noteId: String?,
        sourceKey: String?,
        sourceName: String?,
        docRequest: DocRequest<*>?,
        password: String?,
        passwordProvider: ProgressHost
    ): Observable<SessionRef> {
        // Without an id the request is imported as a document; with an id the stored note is
        // opened using the given password, which may be null.
        return if (noteId == null) {
            if (docRequest == null) {
                throw IllegalArgumentException("If there is not a noteId, we must have a docRequest to get here")
            }
            // Passwordable requests first run requestDocumentPassword; flatMap ignores the value
            // it emits and starts the import once for each emitted item.
            if (docRequest !is PasswordableDocRequest) {
                NoteSessions.createDocumentObservable(sourceKey, sourceName, docRequest, ImportPdfDialog())
            } else {
                // The obtained password is not passed on to the session
                DocumentManager.requestDocumentPassword(docRequest, passwordProvider)
                    .flatMap {
                        NoteSessions.createDocumentObservable(sourceKey, sourceName, docRequest, ImportPdfDialog())
                    }
            }
        } else {
            // A NEEDS_UPGRADE error triggers one more attempt through deferLoadNote with the same
            // password, which also calls recordOpen first; any other error passes through
            // unchanged.
            NoteSessions.openNoteObservable(noteId, password)
                .onErrorResumeNext { error ->
                    if (needsPasswordPreValidation(error)) {
                        deferLoadNote(noteId, password)
                    } else {
                        Observable.error(error)
                    }
                }
        }
    }

    private fun loadNoteObservable(
        noteId: String?,
        sourceKey: String?,
        sourceName: String?,
        docRequest: DocRequest<*>?,
        passwordProvider: ProgressHost
    ): Observable<SessionRef> {
        // The first attempt uses no password. An INVALID_PASSWORD error switches to
        // SingleTaskFlow, and the Retrier tells it which errors to retry and how to rebuild this
        // whole chain with a supplied password.
        return createLoadNoteObservable(noteId, sourceKey, sourceName, docRequest, null, passwordProvider)
            .onErrorResumeNext { error ->
                if (isInvalidPasswordError(error)) {
                    SingleTaskFlow.create(
                        passwordProvider,
                        object : SingleTaskFlow.Retrier<SessionRef> {
                            override fun shouldRetry(error: Throwable): Boolean {
                                return isInvalidPasswordError(error)
                            }

                            override fun retrySource(password: String): Observable<SessionRef> {
                                return createLoadNoteObservable(
                                    noteId, sourceKey, sourceName, docRequest, password, passwordProvider
                                )
                            }
                        }
                    )
                } else {
                    Observable.error(error)
                }
            }
    }

    /**
     * Dialogs are tagged with their class name, and any dialog already showing under that tag is
     * dismissed first, so repeated prompts replace each other instead of stacking.
     */
    private fun createPasswordProvider() = object : FragmentProgressHost() {
        override fun attachFragment(dialog: DialogFragment) {
            lifecycleScope.launchWhenResumed {
                val fragment = parentFragmentManager.findFragmentByTag(dialog.javaClass.name)
                (fragment as? DialogFragment)?.dismiss()
                dialog.show(parentFragmentManager, dialog.javaClass.name)
            }
        }
    }

    override fun saveState(): Parcelable = getFragmentArgs(this)

    private fun isInvalidPasswordError(error: Throwable): Boolean {
        return error is NoteOpenException && error.reason == NoteOpenException.Reason.INVALID_PASSWORD
    }

    private fun needsPasswordPreValidation(error: Throwable): Boolean {
        return error is NoteOpenException && error.reason == NoteOpenException.Reason.NEEDS_UPGRADE
    }

    companion object {

        @JvmStatic
        fun newInstance(sourceKey: String?, sourceName: String?, pageConfig: PageConfig): NoteLoaderFragment {
            return newFragment(Args(sourceKey = sourceKey, sourceName = sourceName, pageConfig = pageConfig))
        }

        @JvmStatic
        fun newInstanceForRequest(sourceKey: String?, sourceName: String?, docRequest: DocRequest<*>): NoteLoaderFragment {
            return newFragment(Args(sourceKey = sourceKey, sourceName = sourceName, docRequest = docRequest))
        }

        @JvmStatic
        fun newInstanceForNoteId(noteId: String?): NoteLoaderFragment {
            return newFragment(Args(noteId = noteId))
        }

        /**
         * Each factory fills in the fields for exactly one mode: a PageConfig, a DocRequest or a
         * noteId.
         */
        private fun newFragment(args: Args): NoteLoaderFragment {
            return NoteLoaderFragment().apply {
                arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            }
        }
    }
}
