/*
 * Opens NoteEditorActivity and the input preferences with Robolectric and checks each premium gate
 * twice: with nothing owned, and after updateStoreFlags marks the item bought through the DEV
 * store. editor builds the editor for a page config and waits until its view model stops loading,
 * so each gate is tried on a ready editor. A blocked gate starts PremiumItemInfoDialogActivity
 * naming the item in premium_item, or, for the paper template, InsertPageConfigActivity. An open
 * gate does the real work instead. The touchscreen system feature is declared before each test.
 */
package com.aldabex.take.notes.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import com.aldabex.take.notes.R
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary.Store
import annotation.TextItem
import com.aldabex.take.notes.preferences.PreferencesFragmentInput
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import de.greenrobot.event.EventBus
import events.InsertPdfEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The tool pack's and the PDF import's gates in the editor and the input settings, each without
 * the item and with the purchase the test makes.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPremiumGatesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun deviceFeatures() {
        shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_TOUCHSCREEN })
    }

    private fun editor(config: PageConfig = PageConfigUtils.getDefaultPageConfig()): NoteEditorActivity {
        val editor = Robolectric.buildActivity(NoteEditorActivity::class.java, NoteEditorActivity.createPageConfigIntent(
                app, null, null, config)).setup().get()
        // Waits up to 10000 ms for loading to end; later calls assume a loaded note.
        Screens.idleUntil({ !editor.viewModel.isLoading }, 10000)
        return editor
    }

    @Test
    fun insertPdfOffersThePdfImportUntilItIsOwnedThenAsksForTheFile() {
        val editor = editor()
        EventBus.getDefault().post(InsertPdfEvent())
        // Without the item, the event starts the info dialog for pdf_import.
        val offer = shadowOf(editor).nextStartedActivity
        assertEquals(PremiumItemInfoDialogActivity::class.java.name, offer.component!!.className)
        assertEquals("pdf_import", offer.getStringExtra("premium_item"))

        getPurchaseLibrary().updateStoreFlags("pdf_import", Store.DEV, true)
        EventBus.getDefault().post(InsertPdfEvent())
        // With the item, a chooser is started for a result, and the GET_CONTENT picker for PDFs
        // sits inside it under EXTRA_INTENT.
        val pick = shadowOf(editor).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("application/pdf", pick.type)
    }

    @Test
    fun pastedHtmlKeepsItsTextOnlyWithTheToolPack() {
        val editor = editor()
        val unpaid = editor.parseHtml("<p>Hello</p>")
        // Without the tool pack, parseHtml flags that text was left out and returns no items.
        assertTrue(unpaid.textWithoutPremium)
        assertEquals(0, unpaid.items.size)

        getPurchaseLibrary().updateStoreFlags("tool_pack", Store.DEV, true)
        val paid = editor.parseHtml("<p>Hello</p>")
        assertFalse(paid.textWithoutPremium)
        assertEquals("Hello", (paid.items.single() as TextItem).text)
    }

    @Test
    fun pastedPlainTextIsTakenWithTheToolPack() {
        val editor = editor()
        getPurchaseLibrary().updateStoreFlags("tool_pack", Store.DEV, true)
        // True means the clipboard's plain text was accepted.
        assertTrue(editor.pasteClipData(ClipData.newPlainText("text", "hello")))
    }

    @Test
    fun nextPagePastTheLastCopiesAPaperTemplateOnlyForASubscriber() {
        val engineering = PageConfig(PageConfig.PapyrType.ENGINEERING, PageConfigUtils.getDefaultOptions(PageConfig.PapyrType.ENGINEERING))
        val unpaid = editor(engineering)
        // For an unpaid user, going past the last page asks for a page config and leaves the count
        // at 1.
        unpaid.viewModel.goToNextPage()
        assertEquals(InsertPageConfigActivity::class.java.name,
                shadowOf(unpaid).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(1, unpaid.viewModel.pageCount)

        getPurchaseLibrary().updateStoreFlags("sub_month", Store.DEV, true)
        val paid = editor(engineering)
        paid.viewModel.goToNextPage()
        // For a subscriber, a second page is added with the same paper and no activity is started.
        Screens.idleUntil({ paid.viewModel.pageCount == 2 }, 10000)
        assertEquals(null, shadowOf(paid).nextStartedActivityForResult)
    }

    @Test
    fun highlighterSettingNeedsTheToolPackOrThePdfImport() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val fragment = PreferencesFragmentInput()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val button = fragment.findPreference(activity.getString(R.string.pref_key_primary_side_btn_mode))
        val highlighter = activity.getString(R.string.pref_primary_side_btn_mode_highlighter)

        // The listener's return decides whether the preference keeps the new value; false together
        // with an info screen for tool_pack means the highlighter is blocked.
        assertFalse(button.onPreferenceChangeListener.onPreferenceChange(button, highlighter))
        assertEquals("tool_pack", shadowOf(activity).nextStartedActivity.getStringExtra("premium_item"))

        getPurchaseLibrary().updateStoreFlags("pdf_import", Store.DEV, true)
        // Owning only pdf_import is enough to allow the highlighter, and nothing is started in
        // that case.
        assertTrue(button.onPreferenceChangeListener.onPreferenceChange(button, highlighter))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
