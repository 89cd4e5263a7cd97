/*
 * Robolectric tests of screens that check a premium item before acting. Each test either leaves
 * the item unowned and expects a refusal with a toast or the premium item info activity, or
 * switches it on with the purchase library's DEV store flag and expects the action to go ahead.
 * Where one test covers both, the flag is set only after the unowned checks.
 */
package com.aldabex.take.notes.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.aldabex.take.notes.R
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary.Store
import com.aldabex.take.notes.preferences.PreferencesFragmentInput
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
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
import org.robolectric.shadows.ShadowToast

/** Gates on premium items, each without its purchase and with the one the test makes. */
@RunWith(RobolectricTestRunner::class)
class PremiumGatesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun deviceFeatures() {
        // a device lists its features (the screens look for a stylus among them)
        shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_TOUCHSCREEN })
    }

    @Test
    fun pastingTextIntoANoteWithoutTheToolPackIsRefused() {
        val editor = Robolectric.buildActivity(NoteEditorActivity::class.java, NoteEditorActivity.createPageConfigIntent(
                app, null, null, PageConfigUtils.getDefaultPageConfig())).setup().get()
        // Pasting is tried only once the editor's view model reports loading done; the condition
        // is a lambda, so it is read again on every check.
        Screens.idleUntil({ !editor.viewModel.isLoading }, 10000)
        val clip = ClipData.newPlainText("text", "hello")

        // false means the paste was refused.
        assertFalse(editor.pasteClipData(clip))
        assertEquals(app.getString(R.string.paste_text_without_premium), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun trueEraserSettingNeedsTheToolPack() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val fragment = PreferencesFragmentInput()
        // Added through the platform fragment manager with commitNow, so the preferences exist
        // before findPreference looks them up.
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val singleFinger = fragment.findPreference(activity.getString(R.string.pref_key_single_finger_mode))
        val trueErase = activity.getString(R.string.pref_single_finger_mode_true_erase)

        // The change listener is called directly with the true-erase value; returning false means
        // the preference keeps its old value.
        assertFalse(singleFinger.onPreferenceChangeListener.onPreferenceChange(singleFinger, trueErase))
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(PremiumItemInfoDialogActivity::class.java.name, info.component!!.className)
        assertEquals("tool_pack", info.getStringExtra("premium_item"))

        getPurchaseLibrary().updateStoreFlags("tool_pack", Store.DEV, true)
        assertTrue(singleFinger.onPreferenceChangeListener.onPreferenceChange(singleFinger, trueErase))
        // After the purchase nothing new is started; the earlier info intent was already taken off
        // the list above.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aPdfFromAnotherAppOpensOnceThePdfImportIsOwned() {
        getPurchaseLibrary().updateStoreFlags("pdf_import", Store.DEV, true)
        val file = File(app.cacheDir, "doc.pdf")
        PDDocument().use { it.addPage(PDPage()); it.save(file) }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf")
        val activity = Robolectric.buildActivity(ImportDocumentActivity::class.java, view).setup().get()

        val started = mutableListOf<String?>()
        Screens.idleUntil({
            // Every started class name is kept, not only the editor's, so the check below can see
            // whether the premium info screen was started on the way.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { started += it.component?.className }
            NoteEditorActivity::class.java.name in started
        }, 20000)
        assertFalse(PremiumItemInfoDialogActivity::class.java.name in started)
    }
}
