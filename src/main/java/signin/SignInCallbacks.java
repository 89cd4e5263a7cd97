/*
 * Binder callback interface reporting the Status of sign-out, revoke and sign-in requests, plus
 * the account for sign-in.
 */
package signin;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {
    void onSignOutComplete(Status status);

    void onRevokeComplete(Status status);

    void onSignInComplete(GoogleSignInAccount googleSignInAccount, Status status);
}
