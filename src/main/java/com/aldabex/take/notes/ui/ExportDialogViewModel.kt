/*
 * Runs at most one export of a note session and exposes its progress and final state as StateFlows
 * for ExportDialogFragment. export looks up the session and collects the outcome flow of
 * NoteExporter.Default on the main dispatcher. It maps progress outcomes onto progress and success
 * or failure outcomes onto state, logging the elapsed time to analytics. cancel only sets state to
 * Cancelled, which the dialog treats as a signal to close.
 */
package com.aldabex.take.notes.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.utils.AnalyticsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess

class ExportDialogViewModel : ViewModel() {

    /**
     * Set on the first call, so later calls from a recreated dialog return without launching a
     * second job for this view model.
     */
    private var exportStarted = false

    private val progressFlow = MutableStateFlow<NoteExporter.ExportProgress?>(null)
    val progress = progressFlow.asStateFlow()

    private val stateFlow = MutableStateFlow<ExportState?>(null)
    val state = stateFlow.asStateFlow()

    fun cancel() {
        stateFlow.value = ExportState.Cancelled
    }

    fun export(
        sessionId: String,
        config: NoteExporter.Config,
        file: File
    ) {
        if (exportStarted) {
            return
        }
        exportStarted = true
        // The elapsed time is measured from here, for example a start at 1000 ms and an outcome at
        // 3500 ms logs 2500 ms.
        val startTime = System.currentTimeMillis()
        viewModelScope.launch(Dispatchers.Main) {
            val session = NoteSessions.getSession(sessionId)
            // An unknown session id ends as a Failure with no error and is not logged to
            // analytics.
            if (session == null) {
                stateFlow.value = ExportState.Failure()
                return@launch
            }
            // Progress outcomes carrying null are ignored, so progress keeps its last reported
            // value.
            NoteExporter.Default.export(config, session, file).collect {
                when (it) {
                    is OutcomeProgress -> it.value?.let { progress -> progressFlow.value = progress }
                    is OutcomeSuccess -> {
                        stateFlow.value = ExportState.Success(it.value.files)
                        AnalyticsEvents.logExportCompletion(true, System.currentTimeMillis() - startTime, config)
                    }
                    is OutcomeFailure -> {
                        stateFlow.value = ExportState.Failure(it.error)
                        AnalyticsEvents.logExportCompletion(false, System.currentTimeMillis() - startTime, config)
                    }
                }
            }
        }
    }

    /**
     * The state flow starts as null, and each of these subclasses is final for the dialog, which
     * dismisses itself on any of them.
     */
    sealed class ExportState {
        object Cancelled : ExportState()
        class Failure(val error: Throwable? = null) : ExportState()
        class Success(val files: List<File>) : ExportState()
    }
}
