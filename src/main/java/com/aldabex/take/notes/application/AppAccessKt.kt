package com.aldabex.take.notes.application

import android.app.Activity
import android.content.Context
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

/**
 * Work launched here is not tied to any screen and keeps running after the caller is gone.
 */
fun getAppScope(): CoroutineScope = AbstractApp.appScope

fun getClipboard(): sa.a_2 = AbstractApp.clipboard

fun getDataFiles(): FileDataStore = AbstractApp.dataFiles

fun getLocale(): Locale = AbstractApp.locale

fun getPlayBilling(): PlayBillingService = AbstractApp.playBillingService

fun getPurchaseLibrary(): PurchaseLibrary = AbstractApp.purchaseLibrary

fun getRepo(): NoteRepository = AbstractApp.repo

/** The one repository, under each name its callers use. */
fun noteRepository(): Repository = AbstractApp.repo

fun noteQueries(): Repository = AbstractApp.repo

fun getNotebookRepository(): Repository = AbstractApp.repo

fun getServices(): Repository = AbstractApp.repo

fun database(): Repository = AbstractApp.repo

fun appContext(): Context = AbstractApp.appContext

fun diskCache(): ThumbnailCache = AbstractApp.thumbnailUtils

fun getThumbnailCache(): ThumbnailCache = AbstractApp.thumbnailCache

fun isNativeLoaded(): Boolean = AbstractApp.nativeLoaded

    fun ensureLoaded(activity: Activity): Boolean = AbstractApp.ensureLoaded(activity)
