/*
 * Handles the two revocation calls received over Binder. Each call first checks that the calling
 * UID belongs to Google Play services and throws SecurityException if not. revokeAccess then
 * clears the process-wide SignInClient. silentSignIn builds a GoogleSignInClient from the saved
 * options and either revokes access or signs out.
 */
package signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

public final class RevocationServiceImpl extends RevocationServiceStub {

    private final Context context;

    public RevocationServiceImpl(Context context) {
        this.context = context;
    }


    /** Throws {@link SecurityException} if the caller is not Google Play. */
    private final void checkCallerIsGooglePlay() {
        // Binder.getCallingUid gives the UID of the process that sent the current incoming
        // transaction, so the check is only meaningful while that transaction is being handled.
        if (!com.google.android.gms.common.util.UidVerifier.isGooglePlayServicesUid(context, Binder.getCallingUid()))
            throw new SecurityException(new StringBuilder(52).append("Calling UID ").append(Binder.getCallingUid()).append(" is not Google Play services.").toString());
    }

    @Override
    public final void revokeAccess() {
        checkCallerIsGooglePlay();
        SignInClient.getInstance(context).signOut();
    }

    @Override
    public final void silentSignIn() {
        checkCallerIsGooglePlay();
        Storage helper = Storage.getInstance(context);
        GoogleSignInAccount savedAccount = helper.getSavedDefaultGoogleSignInAccount();
        // GoogleSignInOptions.DEFAULT_SIGN_IN is used unless an account was saved. Saved options are read only
        // together with a saved account.
        GoogleSignInOptions savedOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

        if (savedAccount != null)
            savedOptions = helper.getSavedDefaultGoogleSignInOptions();


        GoogleSignInClient client = GoogleSignIn.getClient(context, savedOptions);

        // With a saved account the client revokes access; without one it only signs out, using the
        // default options.
        if (savedAccount != null)
            client.revokeAccess();
        else
            client.signOut();

    }

}
