/*
 * Keeps the Dropbox link state in the "access_token" entry of the "dropbox_prefs" preferences;
 * that entry alone decides isConnected and whether getClient returns a client. connect only raises
 * a pending flag. completeConnect later gets a token from the folder-backed requestor and stores
 * it. disconnect removes the token and then revokes it. getClient builds a DbxClientV2 lazily on
 * the stored token.
 */
package cloud.tellarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.LocalFolderRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.IOException;

/**
 * Dropbox link state: the access token kept in "dropbox_prefs", and the client built on it. The
 * Dropbox server is the local stand-in (LocalFolderRequestor, rooted at cloud-standin/dropbox in the
 * no-backup files, outside the data a restore replaces); its sign-in hands out the token that
 * completeConnect stores, where a browser sign-in would return one.
 */
public class CloudAuthManager {
    /**
     * Created on the first getInstance, which is synchronized, so only one instance is made.
     */
    private static CloudAuthManager instance;

    /**
     * Not saved, so it lasts only as long as the process; completeConnect clears it whether or not
     * the token request succeeds.
     */
    private boolean connectPending;
    private DbxClientV2 client;

    public static synchronized CloudAuthManager getInstance() {
        if (instance == null) {
            instance = new CloudAuthManager();
        }
        return instance;
    }

    /** Starts the sign-in; it is finished by completeConnect when the settings screen resumes. */
    public void connect(Activity activity) {
        connectPending = true;
    }

    public boolean isConnectPending() {
        return connectPending;
    }

    public void completeConnect(Activity activity) {
        connectPending = false;
        try {
            String token = requestor().authorize();
            prefs().edit().putString("access_token", token).apply();
            client = null;
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }
    }

    public void disconnect(Context context) {
        String token = prefs().getString("access_token", null);
        // The token is removed locally before the revoke, so the app reads as disconnected even if
        // revoking throws.
        prefs().edit().remove("access_token").apply();
        client = null;
        if (token != null) {
            try {
                requestor().revoke(token);
            } catch (IOException e) {
                AnalyticsEvents.logException(e);
            }
        }
    }

    public boolean isConnected() {
        return prefs().getString("access_token", null) != null;
    }

    /** The client for the linked account, or null when Dropbox is not linked. */
    public synchronized DbxClientV2 getClient() {
        String token = prefs().getString("access_token", null);
        if (token == null) {
            return null;
        }
        // Built once and reused; completeConnect and disconnect set it to null, so a new token
        // gets a new client.
        if (client == null) {
            DbxRequestConfig config = DbxRequestConfig.newBuilder("notes-app")
                    .withHttpRequestor(requestor())
                    .build();
            client = new DbxClientV2(config, token);
        }
        return client;
    }

    /** The token and the store belong to the application, whichever screen links or unlinks. */
    private static LocalFolderRequestor requestor() {
        Context context = AbstractApp.getAppContext();
        // When the system property is set it replaces the base folder; a new requestor is built on
        // every call, over the same folder each time.
        String dir = System.getProperty("cloud.standin.dir");
        File base = dir != null ? new File(dir) : new File(context.getNoBackupFilesDir(), "cloud-standin");
        return new LocalFolderRequestor(new File(base, "dropbox"));
    }

    private static SharedPreferences prefs() {
        return AbstractApp.getAppContext().getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE);
    }
}
