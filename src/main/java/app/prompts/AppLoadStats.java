/*
 * Keeps a persistent app-load counter in the "STATS" preferences and reports each new value to
 * analytics one second later. incrementAppLoads reads the count, adds one and stores it, and
 * getAppLoads reads it back with 0 as the default.
 */
package app.prompts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import java.util.concurrent.TimeUnit;

public class AppLoadStats {

    public static long incrementAppLoads(Context context) {
        SharedPreferences statsPreferences = getStatsPreferences(context);
        // On the first call the key is missing, so 0 + 1 stores 1.
        long appLoads = statsPreferences.getLong("KEY_NUM_APP_LOADS", 0) + 1;
        statsPreferences.edit().putLong("KEY_NUM_APP_LOADS", appLoads).apply();
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(() -> AppLoadStats.logAppLoads(appLoads), TimeUnit.SECONDS.toMillis(1));
        return appLoads;
    }

    public static long getAppLoads(Context context) {
        return getStatsPreferences(context).getLong("KEY_NUM_APP_LOADS", 0);
    }

    /**
     * Reports the repository's image count, loaded off the main thread and delivered to the
     * callback in onPostExecute.
     */
    public static void fetchAppLoadsAsync(AppLoadCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return AbstractApp.getRepo().countImages();
            }

            @Override
            protected void onPostExecute(Long value) {
                callback.onCountLoaded(value);
            }
        }.execute();
    }

    private static SharedPreferences getStatsPreferences(Context context) {
        return context.getSharedPreferences("STATS", 0);
    }

    private static void logAppLoads(long j) {
        AnalyticsEvents.logEventParam("App Load", "numAppLoads", Long.toString(j));
    }

    public interface AppLoadCallback {
        void onCountLoaded(long value);
    }
}
// class AppLoadStats
