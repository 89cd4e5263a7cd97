/*
 * Keeps one SignInClient per process, built from the application context so no activity context is
 * held. saveSignIn and signOut write through to Storage and then update the cached account and
 * options. Every accessor is synchronized on the instance, so a read waits for any save or clear
 * in progress.
 */
package signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

/**
 * Process-wide holder of the signed-in account and its options, loaded once from Storage
 * when the instance is built.
 */
public final class SignInClient {

    final Storage helper;

    GoogleSignInAccount account;

    GoogleSignInOptions options;

    private static SignInClient instance = null;

    private SignInClient(Context ctx) {
        this.helper = Storage.getInstance(ctx);
        this.account = helper.getSavedDefaultGoogleSignInAccount();
        this.options = helper.getSavedDefaultGoogleSignInOptions();
    }

    public static synchronized SignInClient getInstance(Context ctx) {
        return createInstance(ctx.getApplicationContext());
    }

    private static synchronized SignInClient createInstance(Context ctx) {
        // Later calls return the first instance whatever context they pass.
        if (instance != null)
            return instance;

        instance = new SignInClient(ctx);
        return instance;
    }

    public final synchronized void signOut() {
        // Storage and both fields are cleared, so later getAccount and getOptions return null.
        helper.clear();
        account = null;
        options = null;
    }

    public final synchronized void saveSignIn(GoogleSignInOptions options, GoogleSignInAccount account) {
        helper.saveDefaultGoogleSignInAccount(account, options);
        this.account = account;
        this.options = options;
    }

    public final synchronized GoogleSignInAccount getAccount() {
        return account;
    }

    public final synchronized GoogleSignInOptions getOptions() {
        return options;
    }
}
