/*
 * Holds every build and debug switch as a static final constant, so one edit here changes the
 * app's behaviour everywhere. The store flags and DEBUG are the roots, and the many other names
 * are assigned from them, so callers that read different names still agree. The remaining flags
 * and the two library settings stand alone. All are constant expressions, so Java copies their
 * values into each class that reads them, and those classes must be rebuilt after a change.
 */
package com.aldabex.take.notes.utils;

/**
 * The build and debug flags, one place for all of them. Debug output and logging are off; this is
 * the Google Play build (its billing answers unpaid where no store is reachable). A flag read under
 * several names is defined once and the other names read its value.
 */
public final class DebugFlags {

    /**
     * The private constructor means the class is never instantiated; it only holds constants.
     */
    private DebugFlags() {
    }

    // ── Store build ─────────────────────────────────────────────────
    public static final boolean GOOGLE_PLAY_BUILD = true;
    /**
     * Each store flag is a separate literal, and nothing here ties its value to the others.
     */
    public static final boolean AMAZON_BUILD = false;
    public static final boolean DEV_BUILD = false;

    /**
     * These three aliases copy GOOGLE_PLAY_BUILD, so flipping that one flag flips all of them.
     */
    public static final boolean IS_GOOGLE_PLAY_BUILD = GOOGLE_PLAY_BUILD;
    public static final boolean PLAY_BUILD = GOOGLE_PLAY_BUILD;
    public static final boolean usePlayBilling = GOOGLE_PLAY_BUILD;

    /**
     * These three aliases copy AMAZON_BUILD in the same way.
     */
    public static final boolean IS_AMAZON_BUILD = AMAZON_BUILD;
    public static final boolean AMAZON_BUILD_V2 = AMAZON_BUILD;
    public static final boolean useAmazonBilling = AMAZON_BUILD;

    /**
     * useDevBilling and devEnabled both copy DEV_BUILD.
     */
    public static final boolean useDevBilling = DEV_BUILD;
    /** Developer-only features (importing bundled sample files). */
    public static final boolean devEnabled = DEV_BUILD;

    /** A carrier build that must not run the boot-time rescheduling. */
    public static final boolean kddi = false;

    // ── Debug output ────────────────────────────────────────────────
    public static final boolean DEBUG = false;
    /**
     * Every debug name from here through SHORTCUTS_ENABLED reads DEBUG, so setting DEBUG to true
     * turns on all logging and debug output at once.
     */
    public static final boolean enabled = DEBUG;
    public static final boolean LOGGING = DEBUG;
    public static final boolean DEBUG_LOGGING = DEBUG;
    public static final boolean DEBUG_ALL = DEBUG;
    public static final boolean DEBUG_COLORS = DEBUG;
    public static final boolean LOG_FUNCTIONS = DEBUG;
    public static final boolean LOG_DEBUG = DEBUG;
    public static final boolean LOG_IMAGES = DEBUG;
    public static final boolean LOG_INTENTS = DEBUG;
    public static final boolean LOG_OPEN_ACTIONS = DEBUG;
    public static final boolean DEBUG_PEN = DEBUG;
    public static final boolean DEBUG_POINT_REDUCE = DEBUG;
    public static final boolean DEBUG_ERASER = DEBUG;
    public static final boolean DEBUG_REPLACEMENTS = DEBUG;
    public static final boolean GESTURE_LOG = DEBUG;
    public static final boolean POINTER_LOG = DEBUG;
    public static final boolean TOUCH_LOG = DEBUG;
    public static final boolean VERBOSE_CANVAS = DEBUG;
    public static final boolean debugLogging = DEBUG;
    public static final boolean debugEnabled = DEBUG;
    public static final boolean logEnabled = DEBUG;
    public static final boolean logSelections = DEBUG;
    public static final boolean logEllipsePdf = DEBUG;
    public static final boolean logQuickReject = DEBUG;
    public static final boolean logPrecisionErrors = DEBUG;
    public static final boolean verbose = DEBUG;
    /**
     * billingEnabled follows DEBUG, not a store flag, so it is false in this build whatever the
     * store.
     */
    public static final boolean billingEnabled = DEBUG;
    /** Ctrl+Alt+Shift debug shortcuts in the note editor. */
    public static final boolean SHORTCUTS_ENABLED = DEBUG;

    // ── Reporting and overrides ─────────────────────────────────────
    public static final boolean DEVICE_INFO_REPORTING = false;
    /**
     * The reporting flags are plain literals that do not depend on DEBUG.
     */
    public static final boolean DEVICE_INFO_COLLECTION = false;
    /** Shows the ChromeOS banners on any device. */
    public static final boolean chromeOsOverride = false;
    /** Shows the back-to-school banner outside its season. */
    public static final boolean backToSchoolOverride = false;
    /**
     * The header flags are also independent of DEBUG.
     */
    public static final boolean hideAboutHeaders = false;
    public static final boolean hideHelpHeader = false;

    // ── Libraries ───────────────────────────────────────────────────
    /** The option passed to the PDF engine's init (0: the default engine setup). */
    public static final int PDF_ENGINE_OPTION = 0;
    /** The cloud drive's API environment. */
    public static final String BOX_ENVIRONMENT = "production";
}
