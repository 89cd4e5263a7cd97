/*
 * Robolectric tests of the dialog that exports several notes as PDF from the landing page, which
 * is built anew for each test because JUnit makes a new instance of the class per test. export
 * creates one blank-page note per page config, shows the dialog for their ids and flushes the
 * fragment manager, so the dialog, its view and its view model exist when it returns. binding
 * reaches the dialog's data-binding object through the MaterialDialog's custom view, so a test can
 * press its buttons. Whether sharing has started is read from the chooser's fragment tag.
 */
package com.aldabex.take.notes.ui

import android.content.Intent
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.databinding.ExportMultipleDialogBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.binding.viewmodel.ExportFormat
import com.aldabex.take.notes.binding.viewmodel.ExportMultipleDialogViewModel
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import com.aldabex.takenotes.data.Background
import com.aldabex.takenotes.data.NoteDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Several notes exported from the main screen: progress, a note with nothing on it skipped, sharing on request, cancelling. */
@RunWith(RobolectricTestRunner::class)
class ExportSeveralTest {
    private val main = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
    private val chooser = ShareIntentChooserFragment::class.java.name

    private fun export(vararg configs: PageConfig): ExportMultipleDialogFragment {
        // Titles follow position (n0, n1, ...); only the ids reach the dialog, collected into a
        // Set.
        val ids = configs.mapIndexed { i, c -> NoteDocument.createWithBlankPage("n$i", null, c).noteEntry.id }.toSet()
        return ExportMultipleDialogFragment.newInstanceForNotes(ExportFormat.PDF, ids).also {
            it.show(main.supportFragmentManager, "export")
            // Without this flush the show transaction is still pending and the dialog is not yet
            // there to read.
            main.supportFragmentManager.executePendingTransactions()
        }
    }

    private fun binding(f: ExportMultipleDialogFragment): ExportMultipleDialogBinding =
        DataBindingUtil.getBinding((f.dialog as MaterialDialog).customView!!)!!

    @Test
    fun anEmptyNoteIsSkippedAndTheOtherIsSharedOnRequest() {
        val a4 = PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f))
        val dialog = export(a4, PageConfigUtils.getDefaultPageConfig()) // the default page is endless, here empty
        val model = ViewModelProvider(dialog)[ExportMultipleDialogViewModel::class.java]
        Screens.idleUntil({ model.finishedLive.value == true }, 20000)
        // Of an A4 note and an empty default note, exactly one is expected to be skipped, with
        // progress still ending at 100.
        assertEquals(1, model.skippedLive.value)
        assertEquals(100, model.progressPercentLive.value)
        assertNull(main.supportFragmentManager.findFragmentByTag(chooser)) // not all went, so no share by itself

        binding(dialog).shareButton.performClick()
        Screens.idleUntil({ main.supportFragmentManager.findFragmentByTag(chooser) != null }, 20000)
        // The chooser's "intent" argument is a Parcelable array; the element at index 1 is
        // expected to be the send intent.
        val send = main.supportFragmentManager.findFragmentByTag(chooser)!!.requireArguments().getParcelableArray("intent")!![1] as Intent
        assertEquals(Intent.ACTION_SEND, send.action)
    }

    @Test
    fun cancelClosesTheDialogAndNothingIsShared() {
        val dialog = export(PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f)))
        binding(dialog).cancelButton.performClick()
        // Cancel is pressed before any wait on the export, so the check is that the dialog's tag
        // is gone and no chooser was ever added.
        Screens.settle(1500)
        assertNull(main.supportFragmentManager.findFragmentByTag("export"))
        assertNull(main.supportFragmentManager.findFragmentByTag(chooser))
    }
}
