package cloud.tellarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.models.BoxSession;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.DebugFlags;

import boxapi.BoxApiConfig;

public class BoxSessionManager {
    private static BoxSessionManager instance;
    private BoxSession session;


    /**
     * Fills in the global API config before the session is built from the application context.
     */
    private BoxSessionManager() {
        BoxApiConfig.clientId = "YOUR_BOX_CLIENT_ID";
        BoxApiConfig.clientSecret = "YOUR_BOX_CLIENT_SECRET";
        BoxApiConfig.redirectUrl = "https://app.box.com/static/sync_redirect.html";
        BoxApiConfig.environment = DebugFlags.BOX_ENVIRONMENT;

        session = new BoxSession(AbstractApp.getAppContext());
    }

    /**
     * Creates the single instance on first call. There is no locking, so the first call is
     * expected on one thread.
     */
    public static BoxSessionManager getInstance() {
        if (instance == null) {
            instance = new BoxSessionManager();
        }

        return instance;
    }

    public BoxSession getSession() {
        return session;
    }

    public boolean isAuthenticated() {
        return session.K().n0() !=  null;
    }


    public void logOut(Context context) {
        // The session is cleared before y(context) is called on it.
        clearSession(context);

        session.y(context);
    }

    public void clearSession(Context context) {

        // Context is not used here.
        session.C0();
    }

    public static boolean hasStoredTokens(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("box_prefs", Context.MODE_PRIVATE);

        // Either the older key or the V2 key counts as stored tokens.
        return sharedPreferences.contains("AUTH_TOKEN")
                || sharedPreferences.contains("AUTH_TOKEN_V2");
    }

    public static void clearStoredTokens(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("box_prefs", Context.MODE_PRIVATE);

        // Each key is removed in its own edit. apply() updates memory at once and writes to disk
        // in the background.
        if (sharedPreferences.contains("AUTH_TOKEN")) {
            sharedPreferences.edit().remove("AUTH_TOKEN").apply();
        }
        if (sharedPreferences.contains("AUTH_TOKEN_V2")) {
            sharedPreferences.edit().remove("AUTH_TOKEN_V2").apply();
        }
    }

}
