/*
 * Sets up process-wide services when the process starts and hands them out as lazily created
 * singletons through the companion object. onCreate first records the application context, a
 * main-thread Handler and the main thread. It then tries to load the native PDF engine and
 * initializes display units, images, remote config, licensing and the store-specific billing. Most
 * companion getters build their object from appContext on first read, and some chain further: repo
 * needs dataFiles and databaseHelper. So nothing here should be read before onCreate has assigned
 * the context holder.
 */
package com.aldabex.take.notes.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Configuration
import com.aldabex.take.notes.cloud.work.CloudWorkerFactory
import android.os.Bundle
import android.os.Handler
import billing.AmazonBilling
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import com.radaee.pdf.Global
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.Repository
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.billing.googleplay.PlayBillingService
import com.aldabex.take.notes.billing.papyruslicense.LicenseCheck
import com.aldabex.take.notes.database.DatabaseHelper
import com.aldabex.take.notes.database.DatabaseVersionChecker
import com.aldabex.take.notes.database.ImageManager
import com.aldabex.take.notes.database.ThumbnailCache
import com.aldabex.take.notes.database.ThumbnailFetcher
import com.aldabex.take.notes.database.ThumbnailManager
import com.aldabex.take.notes.ui.FailedAppLoadDialogActivity
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.AppUtils
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.NoOpActivityCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.prompts.AppLoadStats
import app.storage.ClipboardStore
import app.storage.ColorPrefs
import java.util.Locale
import de.greenrobot.event.EventBus
import notifications.NotificationChannels

/**
 * Base application that sets up the process-wide services and exposes them through its companion.
 */
abstract class AbstractApp : Application(), Configuration.Provider {

    companion object {
        /**
         * Created in onCreate on the main thread and used by postDelayed, removeCallbacks and
         * runOnUiThread, so calling any of them before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var handler: Handler
        /**
         * Stays false unless onCreate's PDF engine call returns without UnsatisfiedLinkError.
         */
        private var nativeLoaded: Boolean = false
        private lateinit var uiThread: Thread


        /**
         * Kotlin lazy caches the first value it reads, so the holder must already be assigned by
         * onCreate when anything first touches appContext.
         */
        private val appContextProvider = lazy {
            ApplicationContextHolder.applicationContext
        }

        private val clipboardProvider = lazy {
            ClipboardStore.getInstance()
        }

        /**
         * SupervisorJob keeps one failed child, such as a billing query, from cancelling the scope
         * and later launches; Main.immediate runs a launch at once when already on the main
         * thread.
         */
        val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        private val dataFilesProvider = lazy {
            FileDataStore(appContext.filesDir, appContext.cacheDir)
        }
        /**
         * Reads dataFiles, so the first database access also builds the FileDataStore.
         */
        private val databaseHelperProvider = lazy {

            DatabaseHelper(appContext, dataFiles)
        }
        /**
         * Requests whose data is a ThumbnailInfo are served by ThumbnailFetcher; the registered
         * SvgDecoder handles SVG images.
         */
        private val imageLoaderProvider = lazy {
            val builder = ImageLoader.Builder(appContext)
            val registry = ComponentRegistry.Builder()
            registry.add(ThumbnailFetcher(), ThumbnailManager.ThumbnailInfo::class.java)
            registry.add(SvgDecoder(appContext, false))
            builder.componentRegistry(registry.build()).build()
        }
        private val purchaseLibraryProvider = lazy {
            PurchaseLibrary(appContext)
        }

        private val playBillingProvider = lazy {

            PlayBillingService(appContext, appScope)
        }

        private val recentColorsProvider = lazy {
            ColorPrefs.getInstance()
        }

        /**
         * First access builds the whole chain: the file store, then the DatabaseHelper for its
         * dao.
         */
        private val repoProvider = lazy {
            AppRepo(dataFiles, databaseHelper.dao)
        }

        private val thumbnailUtilsProvider = lazy {
            ThumbnailCache(appContext)
        }

        @JvmStatic
        val appContext : Context
            get() = appContextProvider.value

        @JvmStatic
        val clipboard : ClipboardStore
            get() = clipboardProvider.value

        @JvmStatic
        val dataFiles : FileDataStore
            get() = dataFilesProvider.value

        private val databaseHelper : DatabaseHelper
            get() = databaseHelperProvider.value

        @JvmStatic
        val imageLoader : ImageLoader
            get() = imageLoaderProvider.value

        @JvmStatic
        val locale : Locale
            get() {
                // Prefer the first entry of the locale list where available, else the legacy field.
                return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // For example, a list of [fr-FR, en-US] gives fr-FR, while an empty list or
                    // API below 24 falls back to configuration.locale.
                    appContext.resources.configuration.locales.let {
                        if (it.isEmpty) null else it[0]
                    }
                } else null)
                    ?: @Suppress("deprecation") appContext.resources.configuration.locale
            }

        val playBillingService : PlayBillingService
            get() = playBillingProvider.value

        @JvmStatic
        val purchaseLibrary : PurchaseLibrary
            get() = purchaseLibraryProvider.value

        @JvmStatic
        val recentColors : ColorPrefs
            get() = recentColorsProvider.value

        @JvmStatic
        val repo : Repository
            get() = repoProvider.value

        @JvmStatic
        val thumbnailUtils : ThumbnailCache
            get() = thumbnailUtilsProvider.value

        val isNativeLoaded: Boolean
            get() = nativeLoaded

        private val appStateProvider = lazy { AppState() }

        @JvmStatic
        val appState: AppState
            get() = appStateProvider.value

        @JvmStatic
        fun refreshAppState() {
            // The first call also creates the AppState instance.
            appState.refresh()
        }

        @JvmStatic
        fun getRepository(): Repository = repo

        /** Whether an import can run: the PDF engine loaded. Unlike ensureLoaded it shows nothing. */
        @JvmStatic
        fun canImport(activity: Activity): Boolean = isNativeLoaded

        @JvmStatic
        fun runOnMainThread(r: Runnable) = runOnUiThread(r)


        @JvmStatic
        fun postDelayed(r : Runnable, delay : Long) {
            handler.postDelayed(r, delay)
        }

        @JvmStatic
        fun removeCallbacks(r : Runnable) {
            handler.removeCallbacks(r)
        }

        @JvmStatic
        fun ensureLoaded(activity : Activity): Boolean {
            // When the engine is missing it opens FailedAppLoadDialogActivity and returns false,
            // so the caller should stop its PDF work.
            return if (!isNativeLoaded) {
                val intent = FailedAppLoadDialogActivity.createIntent(activity)
                activity.startActivity(intent)
                false
            } else {
                true
            }
        }

        @JvmStatic
        fun runOnUiThread(r: Runnable) {
            // Compared by identity with the thread saved in onCreate: on the main thread r runs
            // before this returns, otherwise it is queued and this returns at once.
            if (Thread.currentThread() !== uiThread)
                handler.post(r)
            else
                r.run()
        }
    }


    private fun initHook() {

    }

    private fun checkLicense() {
        LicenseCheck.updateLicensedPurchases(this)
    }


    protected open fun onAppInit() {

    }

    /** WorkManager's configuration: the cloud workers are made by CloudWorkerFactory, which gives them their extra constructor arguments. */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(CloudWorkerFactory()).build()

    override fun onCreate() {
        super.onCreate()

        // Runs before the context holder is set, so an override must not read appContext or any
        // provider built from it.
        onAppInit()

        ApplicationContextHolder.applicationContext = applicationContext

        // Handler() binds to the current thread's looper, which here is the main thread.
        handler = Handler()
        uiThread = Thread.currentThread()

        // Posts that reach no subscriber are not logged by this default bus.
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus()

        AppUtils.logDeviceDetails(this)
        AppUtils.initStartupSettings(this)

        // A missing native library leaves nativeLoaded false and is logged rather than thrown, so
        // the app still starts; ensureLoaded and canImport report it later.
        nativeLoaded = try {
            Global.b(this, DebugFlags.PDF_ENGINE_OPTION)
            true
        } catch (e: UnsatisfiedLinkError) {
            AnalyticsEvents.logException(e)
            false
        }

        DisplayUnits.initFromDisplay(this)

        ImageManager.init(this)

        TaskStackTracker.register()

        // Defaults first, so every remote-config reader gets the values set here.
        RemoteConfigSetup.applyRemoteConfig()

        checkLicense()

        initHook()

        // On Play builds, purchases are queried once at startup and again on every activity
        // resume, each in its own coroutine on appScope.
        if (DebugFlags.GOOGLE_PLAY_BUILD) {
            appScope.launch {
                playBillingService.queryAndUpdatePurchasesOrCancel()
            }
            registerActivityLifecycleCallbacks(object : NoOpActivityCallbacks() {
                override fun onActivityResumed(activity: Activity) {
                    appScope.launch {
                        playBillingService.queryAndUpdatePurchasesOrCancel()
                    }
                }
            })
            LicenseChecker.requestSignIn(this)
        } else if (DebugFlags.AMAZON_BUILD) {
            // Only reached when the build is not a Google Play build.
            AmazonBilling.init2(this)
        }

        if (DebugFlags.DEVICE_INFO_REPORTING || DebugFlags.DEVICE_INFO_COLLECTION) {
            val deviceToBeLogged = Bundle().apply {
                putString("mac_eth0", AppUtils.getMacAddress("eth0"))
                // Reading purchaseLibrary here creates it if nothing has yet.
                putBoolean("premium", purchaseLibrary.hasSubscription())
                try {
                    // If the package info lookup throws NameNotFoundException, the two timestamps
                    // are left out of the bundle.
                    packageManager.getPackageInfo(packageName, 0).let {
                        putLong("install_time", it.firstInstallTime)
                        putLong("last_update_time", it.lastUpdateTime)
                    }
                } catch (ignored: PackageManager.NameNotFoundException) {
                }
            }

            if (DebugFlags.DEVICE_INFO_REPORTING) {
            }
        }

        // Counts each time the process starts.
        AppLoadStats.incrementAppLoads(this)

        DatabaseVersionChecker.setUp(this)

        AppUtils.migratePenPreference(this)

        NotificationChannels.create(this)

        // Runs last, after licensing, billing and database setup above have started.
        refreshAppState()
    }
}
