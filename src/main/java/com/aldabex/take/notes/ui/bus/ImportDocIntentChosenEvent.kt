/*
 * Event pairing a chosen import intent with its document format.
 */
package com.aldabex.take.notes.ui.bus

import android.content.Intent

class ImportDocIntentChosenEvent(val intent: Intent, val type: ImportType) {
    enum class ImportType {
        PDF, PAPYR, PORTABLE_NOTE
    }
}
