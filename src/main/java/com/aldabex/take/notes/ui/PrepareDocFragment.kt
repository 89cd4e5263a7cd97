/*
 * Runs as a retained fragment with no UI that prepares a document request before the host opens
 * it. For a PasswordableDocRequest, it asks DocumentManager for the password on the IO scheduler,
 * passing a progress host that shows dialogs on the parent manager, and observes the outcome on
 * the main thread. Other requests complete at once. Each outcome goes through deliverResult, which
 * reports the request, the error and the cancel flag to the host's DocResultListener and removes
 * this fragment.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.DialogFragment
import com.aldabex.take.notes.controller.SingleTaskFlow
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.PasswordableDocRequest
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PrepareDocFragment : ContractFragment<PrepareDocFragment.DocResultListener>(), StateSaver {
    interface DocResultListener {
        fun onResult(request: DocRequest<*>, error: Throwable?, cancelled: Boolean)
    }

    private fun deliverResult(request: DocRequest<*>, e: Throwable?, cancelled: Boolean) {
        // Both the callback and the removal are wrapped in runWhenResumed; if host is null, the
        // callback is skipped but the fragment is still removed.
        runWhenResumed {
            val listener = host as DocResultListener?
            listener?.onResult(request, e, cancelled)
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, and the subscription it owns, across configuration changes instead
        // of restarting the password request.
        retainInstance = true

        val request = (saveState() as Args).docRequest
        if (request is PasswordableDocRequest<*>) {

            val progressHost = object : SingleTaskFlow.FragmentProgressHost() {
                override fun attachFragment(dialog: DialogFragment) {
                    // Progress dialogs from the flow are shown on the parent manager once this
                    // fragment is resumed.
                    runWhenResumed { dialog.show(parentFragmentManager, dialog.javaClass.name) }
                }
            }
            val resultObserver = object : Subscriber<String?>() {
                // Stays true unless onNext() runs before onCompleted(). A completion with no value is then
                // reported as cancelled.
                private var cancelled = true
                override fun onError(e: Throwable) {
                    // A failure is reported as an error, never as cancelled.
                    deliverResult(request, e, false)
                }

                override fun onCompleted() {
                    deliverResult(request, null, cancelled)
                }

                override fun onNext(t: String?) {
                    cancelled = false
                }
            }

            DocumentManager.requestDocumentPassword(request, progressHost)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultObserver)

        } else {
            // Requests with no password step succeed at once: no error, not cancelled.
            deliverResult(request, null, false)
        }
    }

    override fun saveState(): Parcelable {
        return getFragmentArgs(this)
    }

    private class Args(val docRequest: DocRequest<*>) : Parcelable {

        private class DocArgsCreator : Parcelable.Creator<Args> {
            override fun createFromParcel(p: Parcel): Args {
                // The Args class loader is used so the concrete DocRequest class can be found when
                // unparcelling; the result is cast back to DocRequest.
                return Args(p.readParcelable<Parcelable?>(Args::class.java.classLoader) as DocRequest<*>)
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(docRequest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = DocArgsCreator()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(docRequest: DocRequest<*>): PrepareDocFragment {
            val args = Args(docRequest)
            val fragment: PrepareDocFragment = PrepareDocFragment::class.java.newInstance()
            val fArgs = Bundle()
            fArgs.putParcelable("FRAGMENT_ARGS", args)
            fragment.arguments = fArgs
            return fragment
        }
    }
}
