/*
 * At app startup, clears the share directory in the background. One IO job in the app scope walks
 * the directory and collects every nested file and folder. It then passes them to
 * deleteFilesAsync, which deletes them in a second IO job and leaves the share directory itself in
 * place.
 */
package com.aldabex.take.notes.application

import android.content.Context
import androidx.startup.Initializer
import com.aldabex.take.notes.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CleanUpInitializer : Initializer<Unit> {

    /**
     * With no dependencies, this initializer waits on no other initializer.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        getAppScope().launch(Dispatchers.IO) {

            val shareDir = ShareUtils.getShareDir(context)

            // Everything below the share directory, but not the directory itself
            val files = shareDir.walk().filter { it != shareDir }.toList()

            deleteFilesAsync(files)
        }
    }
}
