/*
 * Binder interface through which a remote caller clears this app's sign-in state.
 */
package signin;

import android.os.IInterface;

public interface RevocationService extends IInterface {
    void revokeAccess();

    void silentSignIn();
}
