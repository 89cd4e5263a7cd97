/*
 * Static helpers that share no state beyond the default SharedPreferences and the application
 * context from ApplicationContextHolder. Start-up code logs the device, creates the installation
 * id and migrates the pen setting. The active-pen and device checks read preferences, system
 * features and build fields. The intent helpers build and start activities, falling back to a log
 * line or a toast when no app can handle them.
 */
package com.aldabex.take.notes.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.ApplicationContextHolder;
import com.google.android.material.snackbar.Snackbar;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;
import java.util.UUID;

import ink.DisplayRotation;

/**
 * App-wide helpers: device details, startup settings, the active pen, support mail, the store page,
 * toasts.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Set once at first start; identifies this installation in error reports. */
    private static final String KEY_INSTALL_ID = "install_id";

    private AppUtils() {
    }

    // ── Start ───────────────────────────────────────────────────────

    public static void logDeviceDetails(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Locale.US keeps digits and separators the same in the log whatever the device language.
        Log.i(TAG, String.format(Locale.US, "%s %s (%s), Android %s (API %d), %dx%d px at %d dpi",
                Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi));
    }

    /**
     * Settings made once at the first start: the installation id.
     */
    public static void initStartupSettings(Context context) {
        // Called only for its side effect: the first call stores a new id, and later calls just
        // read it.
        getInstallId(context);
    }

    /**
     * The random id of this installation, made at the first call and kept in the preferences.
     */
    public static synchronized String getInstallId(Context context) {
        // Synchronized on the class, so two threads on the first start cannot each create and
        // store a different id.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next read already sees the id.
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    /**
     * The hardware address of a network interface as "aa:bb:cc:dd:ee:ff", or null when the
     * interface doesn't exist or hides its address.
     */
    @Nullable
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // An unknown name gives null from getByName, and some interfaces report no address;
            // both cases return null below.
            byte[] address = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x on a byte prints it unsigned as two lower-case digits, so -1 becomes "ff"
                // and 10 becomes "0a".
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            // A failure reading the interface also yields null rather than an exception.
            return null;
        }
    }

    // ── Active pen ──────────────────────────────────────────────────

    /**
     * Older versions kept the input method as a list value (finger or pen); the app now reads the
     * boolean "active pen" preference. A stored list value is carried over to the boolean once.
     */
    public static void migratePenPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String listKey = context.getString(R.string.pref_key_primary_input_method);
        String penKey = context.getString(R.string.pref_key_enable_active_pen);
        // Runs only while the old key exists and the new one does not, so once the boolean is
        // written later calls do nothing and a value set afterwards is never overwritten.
        if (prefs.contains(listKey) && !prefs.contains(penKey)) {
            boolean pen = context.getString(R.string.pref_primary_input_method_pen)
                    .equals(prefs.getString(listKey, null));
            prefs.edit().putBoolean(penKey, pen).apply();
        }
    }

    /**
     * True when the user turned the active pen on.
     */
    public static boolean isActivePenPrefSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_enable_active_pen), false);
    }

    public static String getActivePenTitle(Context context) {
        return context.getString(R.string.active_pen_title);
    }

    public static String getActivePenShortName(Context context) {
        return context.getString(R.string.active_pen_short_name);
    }

    /**
     * True on the tablets whose direct-stylus pen has an eraser end; their system features name
     * the device family.
     */
    public static boolean hasTegraNoteFeature(Context context) {
        for (FeatureInfo feature : context.getPackageManager().getSystemAvailableFeatures()) {
            // Lower-casing with Locale.US makes the match case-insensitive and independent of the
            // device language; features without a name are skipped.
            if (feature.name != null && feature.name.toLowerCase(Locale.US).contains("tegranote")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Devices of the maker whose pens report the side button as the primary stylus button.
     */
    public static boolean isSamsungStylusDevice() {
        // Compared case-insensitively with the build's manufacturer string.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Zero-latency ink draws into the display's shared buffer: only where the device supports
     * it, and unless the user turned it off.
     */
    public static boolean isZeroLatencyInkEnabled() {
        Context context = ApplicationContextHolder.INSTANCE.getApplicationContext();
        // The user setting is read first; when it turns the feature off, the device check below is
        // never run.
        boolean disabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_disable_zero_latency_ink), false);
        // Both must hold: the preference does not turn it off, and the DisplayRotation check
        // passes.
        return !disabled && DisplayRotation.supportsSharedBuffers(context);
    }

    /**
     * True when the app runs in the Android runtime of a ChromeOS device.
     */
    public static boolean isChromeOsArc() {
        PackageManager pm = ApplicationContextHolder.INSTANCE.getApplicationContext().getPackageManager();
        // Either of the two system feature names is enough.
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * The drawer header shows the logo images where the word mark reads right (English), and the
     * app's name as text elsewhere.
     */
    public static boolean useImageBranding() {
        // Only the language part is compared, so en-US and en-GB both give true and any other
        // language gives false.
        return "en".equals(Locale.getDefault().getLanguage());
    }

    // ── Intents ─────────────────────────────────────────────────────

    /**
     * A chooser for picking content of the given MIME type from any app that offers it.
     */
    public static Intent createGetContentIntent(CharSequence title, Context context, String mimeType) {
        // CATEGORY_OPENABLE limits the offer to content that can be opened as a stream; the
        // chooser shows the title and asks for the app each time.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, title);
    }

    public static String getSupportMailUri(Context context) {
        // sendEmail uses this as the SENDTO target, so only apps that handle mailto links answer.
        return "mailto:" + context.getString(R.string.email_support);
    }

    /**
     * Opens a mail app with a message to support; the device details are added below the body.
     */
    public static void sendEmail(Activity activity, @Nullable String subject, @Nullable String body) {
        // With body "Hi" the text is "Hi", a blank line, "--", then the maker, model, Android
        // release and API level; without a body it starts at the "--" line.
        String text = (body != null ? body + "\n\n" : "") + "--\n" + Build.MANUFACTURER + " "
                + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getSupportMailUri(activity)))
                .putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No mail app", e);
            // With no mail app, the support address itself is shown in a long toast.
            showLongToast(activity, activity.getString(R.string.email_support));
        }
    }

    public static void sendEmailBody(Activity activity, @Nullable String body) {
        sendEmail(activity, null, body);
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.store_uri)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app for the store link, the call only logs and nothing visible happens.
            Log.w(TAG, "No store app", e);
        }
    }

    // ── Messages ────────────────────────────────────────────────────

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortResToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Says that storage access was refused, with an action that opens the app's settings.
     */
    public static void showStoragePermissionSnackbar(View view) {
        Snackbar.make(view, R.string.storage_permission_snackbar_msg, Snackbar.LENGTH_LONG)
                .setAction(R.string.storage_permission_snackbar_action, v -> {
                    Context context = v.getContext();
                    // The view's context is used only when it is an Activity; otherwise tapping
                    // the action opens nothing.
                    if (context instanceof Activity) {
                        openAppSettings((Activity) context);
                    }
                })
                .show();
    }
}
