package com.aldabex.take.notes.application

import android.app.Activity
import android.content.Context
import app.storage.ClipboardStore
import com.aldabex.notes.data.Notebook
import com.aldabex.notes.data.NoteRepository
import com.aldabex.notes.data.Repository
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.billing.googleplay.PlayBillingService
import com.aldabex.take.notes.database.ThumbnailCache
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/**
 * Each accessor reads AbstractApp directly, so it is only valid once AbstractApp has set that
 * value.
 */
fun getAppContext(): Context = AbstractApp.appContext

fun appContext(): Context = AbstractApp.appContext

/**
 * Work launched here is not tied to any screen and keeps running after the caller is gone.
 */
fun getAppScope(): CoroutineScope = AbstractApp.appScope

fun appScope(): CoroutineScope = AbstractApp.appScope

fun getClipboard(): ClipboardStore = AbstractApp.clipboard

fun getDataFiles(): FileDataStore = AbstractApp.dataFiles

fun getLocale(): Locale = AbstractApp.locale

fun appLocale(): Locale = AbstractApp.locale

fun getPlayBilling(): PlayBillingService = AbstractApp.playBillingService

fun playBillingService(): PlayBillingService = AbstractApp.playBillingService

fun getPurchaseLibrary(): PurchaseLibrary = AbstractApp.purchaseLibrary

fun getRepo(): NoteRepository = AbstractApp.repo

/** The one repository, under each name its callers use. */
fun noteRepository(): Repository = AbstractApp.repo

fun noteQueries(): Repository = AbstractApp.repo

fun getNotebookRepository(): Repository = AbstractApp.repo

fun getServices(): Repository = AbstractApp.repo

/** The note library as the import screens read it. */
fun database(): Repository = AbstractApp.repo

/** The page-thumbnail disk cache. */
fun diskCache(): ThumbnailCache = AbstractApp.thumbnailUtils

fun getThumbnailCache(): ThumbnailCache = AbstractApp.thumbnailUtils

fun isNativeLoaded(): Boolean = AbstractApp.isNativeLoaded

fun ensureLoaded(activity: Activity): Boolean = AbstractApp.ensureLoaded(activity)

/** True when the app can work: the PDF engine loaded. Shows the failed-load screen otherwise. */
fun isReady(activity: Activity): Boolean = AbstractApp.ensureLoaded(activity)

/** The screens' way into the note library for the few jobs that are not plain queries. */
object AppAccess {
    /** Opening a note brings it up to the current format first; a wrong password throws. */
    fun recordOpen(noteId: String, password: String?) = AbstractApp.repo.upgradeNote(noteId, password)

    fun loadNotebooks(): List<Notebook> = AbstractApp.repo.getNotebooks()
}

val appAccess: AppAccess = AppAccess
