package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.auth.BoxAuthentication;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Box Android Content SDK's BoxSession. Sign-in needs a browser and the Box
 * servers, neither of which is here: authenticate() signs in to the local store at once, keeping
 * its token under the SDK's "box_prefs" key AUTH_TOKEN_V2; logout() forgets it. The store is the
 * folder cloud-standin/box in the app's no-backup files (a restore of the app's data leaves it), or
 * under the system property cloud.standin.dir when set.
 */
public class BoxSession {
    private final Context context;
    private final BoxAuthentication.BoxAuthenticationInfo authInfo = new BoxAuthentication.BoxAuthenticationInfo();

    public BoxSession(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        authInfo.setAccessToken(prefs().getString("AUTH_TOKEN_V2", null));
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    public void authenticate(Context context) {
        String token = UUID.randomUUID().toString();
        prefs().edit().putString("AUTH_TOKEN_V2", token).apply();
        authInfo.setAccessToken(token);
    }

    public void logout() {
        prefs().edit().remove("AUTH_TOKEN_V2").apply();
        authInfo.setAccessToken(null);
    }

    public File getStoreDir() {
        String dir = System.getProperty("cloud.standin.dir");
        File base = dir != null ? new File(dir) : new File(context.getNoBackupFilesDir(), "cloud-standin");
        return new File(base, "box");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("box_prefs", Context.MODE_PRIVATE);
    }
}
