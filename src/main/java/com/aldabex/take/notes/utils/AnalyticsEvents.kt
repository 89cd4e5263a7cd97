/*
 * Sends app usage, export and purchase events to Firebase Analytics from one stateless object,
 * with most methods building a single named event from string, long or double params. Java callers
 * reach the annotated methods as statics. Private helpers turn booleans into 0/1 longs and turn
 * page sizes, orientations and export configs into short labels, so reports can sum or group them.
 * logError wraps a message in an exception whose trace starts at the caller and passes it to
 * logException.
 */
package com.aldabex.take.notes.utils

import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.binding.viewmodel.ExportFormat
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.ui.utils.PageConfigUtils.Size

object AnalyticsEvents {

    /**
     * Used only as the log tag for the debug output in logPurchaseResult.
     */
    private val TAG: String = AnalyticsEvents::class.java.simpleName

    @JvmStatic
    fun logEvent(event: String) {
    }

    @JvmStatic
    fun logCategoryEvent(category: String, event: String) {}

    @JvmStatic
    fun logCount(type: String, itemCount: Long) {
        Firebase.analytics.logEvent("count") {
            param("type", type)
            param("count", itemCount)
        }
    }

    @JvmStatic
    fun logEventParam(event: String, key: String, value: String) {}

    @JvmStatic
    fun logEventParams(event: String, params: Map<String, String>) {}

    @JvmStatic
    fun logType(type: String) {
        Firebase.analytics.logEvent("type") {
            param("type", type)
        }
    }

    @JvmStatic
    fun logItem(item: String) {
        Firebase.analytics.logEvent("item") {
            param("type", item)
        }
    }

    @JvmStatic
    fun logPageConfig(pageConfig: PageConfig) {
        Firebase.analytics.logEvent("page_config") {
            param("type", pageConfig.type.id)
            // The page options' width and height pick a Size, and Size.describe() below turns it
            // into a lowercase label such as "a4".
            val size = Size.fromDimensions(pageConfig.options.width, pageConfig.options.height)
            param("size", size.describe())
            // The same width and height decide the orientation: 8.5 by 11 gives "portrait", 11 by
            // 8.5 gives "landscape", and equal sides give "square".
            param("direction", describeOrientation(pageConfig.options.width, pageConfig.options.height))
        }

    }

    @JvmStatic
    fun logAction(type: String) {
        Firebase.analytics.logEvent("action") {
            param("type", type)
        }
    }

    @JvmStatic
    fun logScreen(type: String) {
        Firebase.analytics.logEvent("screen") {
            param("type", type)
        }
    }

    @JvmStatic
    fun logStep(step: String) {
        Firebase.analytics.logEvent("step") {
            param("step", step)
        }
    }

    @JvmStatic
    fun logStarToggled(toState: Boolean) {
        Firebase.analytics.logEvent("star_toggle") {
            // The boolean goes out as a text label rather than as 0/1.
            param("type", if (toState) "star" else "unstar")
        }
    }

    @JvmStatic
    fun logBatchAction(action: String, count: Int) {
        Firebase.analytics.logEvent("batch_action") {
            param("type", action)
            // The count is widened to Long because the numeric params here are sent as Long or
            // Double.
            param("count", count.toLong())
        }
    }

    @JvmStatic
    fun logNoteAction(action: String) {
        Firebase.analytics.logEvent("note_action") {
            param("type", action)
        }
    }

    @JvmStatic
    fun logVisit() {
        // This event carries no params, so only its name and count are recorded.
        Firebase.analytics.logEvent("visit") {

        }
    }

    fun logExportCompletion(success: Boolean, duration: Long, config: NoteExporter.Config) {
        Firebase.analytics.logEvent("export_completion") {
            // success and failed are complementary 0/1 values, so summing each gives the counts:
            // success=true sends success 1 and failed 0.
            param("success", success.asLong())
            param("failed", (!success).asLong())
            param("duration", duration)
            param("type", config.describe())
        }
    }

    fun logExportResult(exportFormat: ExportFormat, completed: Int, cancelled: Int, locked: Int, error: Int, durationMs: Long) {
        // Only the PDF and NOTE formats send an export_result event here.
        when (exportFormat) {
            ExportFormat.PDF,
            ExportFormat.NOTE -> {
                Firebase.analytics.logEvent("export_result") {
                    param("success", completed.toLong())
                    // The cancelled count is reported under the key "empty".
                    param("empty", cancelled.toLong())
                    param("locked", locked.toLong())
                    param("failed", error.toLong())
                    param("duration", durationMs)
                }
            }
        }
    }

    fun logExportOutcome(success: Boolean, isZipIssue: Boolean, duration: Long) {
        Firebase.analytics.logEvent("export_outcome") {
            param("success", success.asLong())
            param("failed", (!success).asLong())
            // This is 1 only for a failure that is not a zip issue: success=false with
            // isZipIssue=true sends 0, and with isZipIssue=false sends 1.
            param("failed_not_zip", (!success && !isZipIssue).asLong())
            param("duration", duration)
        }
    }

    fun logSubscriptionState(referrerId: String, subscribed: Boolean, discounted: Boolean, discountOffered: Boolean, appSubscribed: Boolean) {
        Firebase.analytics.logEvent("subscription_state") {

            param("referrer", referrerId)
            // The booleans are sent as "true"/"false" strings, with subscribed under loyalUser,
            // discounted under showTrial, discountOffered under trialShown and appSubscribed under
            // subscribed.
            param("loyalUser", "$subscribed")
            param("showTrial", "$discounted")
            param("trialShown", "$discountOffered")
            param("subscribed", "$appSubscribed")

        }
    }

    fun logPurchase(libItem: String, sku: String, basePrice: Double, currencyCode: String, store: String, referrer: String?) {
        Firebase.analytics.logEvent("purchase") {

            param("item_id", sku)
            param("lib_item", libItem)
            param("price", basePrice)
            // The currency uses Firebase's predefined param key, while the other keys are custom
            // names.
            param(FirebaseAnalytics.Param.CURRENCY, currencyCode)
            param("store", store)
            // A null referrer is reported as "unknown", so the param is always present.
            param("referrer", referrer ?: "unknown")

        }

    }

    fun logPurchaseResult(orderId: String, libItem: String, sku: String, basePrice: Double, currencyCode: String, store: String, referrer: String?) {
        // orderId appears only in this debug log and is not part of the analytics event.
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "orderId: $orderId price: $basePrice currencyCode: $currencyCode store: $store libItem: $libItem name: ${PurchaseLibrary.getTitle(libItem)}")
        }

        Firebase.analytics.logEvent("purchase_result") {
            param("item_id", sku)
            param("lib_item", libItem)
            param("price", basePrice)
            param(FirebaseAnalytics.Param.CURRENCY, currencyCode)
            param("store", store)
            param("referrer", referrer ?: "unknown")
        }
    }

    fun logNoop() {
        // Nothing is logged here
        Firebase
    }

    @JvmStatic
    fun logError(error: String) {
        val exception = LogErrorException(error)

        // Drop the top frame so the trace starts at the caller
        val oldStackTrace = exception.stackTrace
        // With one frame or fewer, nothing is dropped, so the trace never ends up empty; with five
        // frames, frames 1 to 4 are kept.
        if (oldStackTrace.size > 1) {
            exception.stackTrace = oldStackTrace.copyOfRange(1, oldStackTrace.size)
        }

        logException(exception)
    }

    @JvmStatic
    fun logException(e: Throwable) {
    }

    /**
     * Maps true to 1 and false to 0 so that flags can be summed as counts.
     */
    private fun Boolean.asLong() = if (this) 1L else 0L

    private fun describeOrientation(width: Float, height: Float) =
        if (width > height) "landscape" else if (width < height) "portrait" else "square"

    /**
     * Because this when is an expression over the enum, a new Size constant needs a label here
     * before it compiles.
     */
    private fun Size.describe() = when (this) {
        Size.INFINITE -> "infinite"
        Size.LETTER -> "letter"
        Size.LEGAL -> "legal"
        Size.A4 -> "a4"
        Size.US4X6 -> "us 4x6"
        Size.US4X8 -> "us 4x8"
        Size.US5X7 -> "us 5x7"
        Size.A3 -> "a3"
        Size.A5 -> "a5"
        Size.B4 -> "b4"
        Size.B5 -> "b5"
        Size.EXECUTIVE -> "executive"
        Size.CUSTOM -> "custom"
    }

    /**
     * Image configs get a " zip" suffix when zipped is set, so a zipped Png gives "png zip" and an
     * unzipped Jpg gives "jpg".
     */
    private fun NoteExporter.Config.describe() = when (this) {
        is NoteExporter.Config.Pdf -> "pdf"
        is NoteExporter.Config.Image.Jpg -> if (zipped) "jpg zip" else "jpg"
        is NoteExporter.Config.Image.Png -> if (zipped) "png zip" else "png"
        is NoteExporter.Config.Note -> "snowy note"

    }

}
