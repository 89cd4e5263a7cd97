/*
 * Holds one process-wide Box session that is created on the first getInstance call, after the
 * constructor has written the client credentials, redirect URL and environment into the static
 * BoxConfig. Callers connect, log out or disconnect through that shared session. A disconnect also
 * deletes the token entries kept in the private box_prefs preferences.
 */
package cloud.tellarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.models.BoxSession;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.DebugFlags;

import com.box.androidsdk.content.BoxConfig;

public class BoxSessionManager {
    private static BoxSessionManager instance;
    private BoxSession session;


    /**
     * The static BoxConfig values are written before the BoxSession is constructed from the
     * application context, so the session is built after they are in place.
     */
    private BoxSessionManager() {
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://app.box.com/static/sync_redirect.html";
        BoxConfig.ENVIRONMENT = DebugFlags.BOX_ENVIRONMENT;

        session = new BoxSession(AbstractApp.getAppContext());
    }

    public static BoxSessionManager getInstance() {
        if (instance == null) {
            instance = new BoxSessionManager();
        }

        return instance;
    }

    public BoxSession getSession() {
        return session;
    }

    /**
     * Signed in means the session's auth info currently holds a non-null access token.
     */
    public boolean isAuthenticated() {
        return session.getAuthInfo().accessToken() !=  null;
    }


    public void logOut(Context context) {
        // The session is cleared before authenticate(context) is called on it.
        clearSession(context);

        // Calling authenticate right after logout starts a fresh sign-in, so this acts as a
        // re-login and not as a plain sign-out.
        session.authenticate(context);
    }

    public void clearSession(Context context) {

        session.logout();
    }

    /** Starts the sign-in for the settings screen's Box switch. */
    public void connect(Activity activity) {
        session.authenticate(activity);
    }

    /** Signs out and forgets the stored tokens. */
    public void disconnect(Context context) {
        clearSession(context);
        // Logging out the session leaves the box_prefs entries in place, so they are deleted
        // separately here.
        clearStoredTokens(context);
    }

    public static boolean hasStoredTokens(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("box_prefs", Context.MODE_PRIVATE);

        // Either token key counts, so a token stored under only one of the two names still reports
        // true.
        return sharedPreferences.contains("AUTH_TOKEN")
                || sharedPreferences.contains("AUTH_TOKEN_V2");
    }

    public static void clearStoredTokens(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("box_prefs", Context.MODE_PRIVATE);

        // Each key is removed only when present, and each removal is committed with its own
        // asynchronous apply().
        if (sharedPreferences.contains("AUTH_TOKEN")) {
            sharedPreferences.edit().remove("AUTH_TOKEN").apply();
        }
        if (sharedPreferences.contains("AUTH_TOKEN_V2")) {
            sharedPreferences.edit().remove("AUTH_TOKEN_V2").apply();
        }
    }

}
