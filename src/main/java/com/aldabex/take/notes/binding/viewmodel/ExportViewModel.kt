/*
 * Holds observable export state for one note: its title, a status, and progress and total counters
 * that start at zero. The setters use postValue, so a background export thread can call them.
 * Observers then see the latest value on the main thread.
 */
package com.aldabex.take.notes.binding.viewmodel

import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.take.notes.R

class ExportViewModel(noteEntry: NoteEntry) : ViewModel() {
	val noteTitle: String = noteEntry.title
	val exportStatus: MutableLiveData<ExportStatus> = MutableLiveData(ExportStatus.Idle)
	val progress: MutableLiveData<Int> = MutableLiveData(0)
	val total: MutableLiveData<Int> = MutableLiveData(0)

	/**
	 * Several posts made before the main thread runs may collapse, so observers can see only the
	 * last progress value.
	 */
	fun setProgress(progress: Int) {
		this.progress.postValue(progress)
	}

	fun setTotal(total: Int) {
		this.total.postValue(total)
	}

	fun setExportStatus(exportStatus: ExportStatus) {
		this.exportStatus.postValue(exportStatus)
	}

	sealed class ExportStatus(@DrawableRes val iconResId: Int) {

		object Idle : ExportStatus(R.drawable.ic_file_black_24dp)
		object Success : ExportStatus(R.drawable.ic_check_black_24dp)
		/**
		 * Error, Locked and Cancelled share this parent, so one `is Failure` check covers all
		 * three.
		 */
		sealed class Failure(@DrawableRes iconResId: Int) : ExportStatus(iconResId) {
			object Error : Failure(iconResId = R.drawable.ic_alert_black_36dp)
			object Locked : Failure(iconResId = R.drawable.ic_lock_question_black_24dp)
			object Cancelled : Failure(iconResId = R.drawable.ic_file_cancel_outline_black_24dp)
		}
	}
}
