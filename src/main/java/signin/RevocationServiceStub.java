/*
 * Turns incoming Binder transaction codes into RevocationService calls. Code 1 runs silentSignIn,
 * code 2 runs revokeAccess, and any other code returns false without a call. The constructor
 * passes the interface descriptor.
 */
package signin;

import android.os.Parcel;

public abstract class RevocationServiceStub extends com.google.android.gms.internal.common.zzb implements RevocationService {
    public RevocationServiceStub() {
        super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
    }

    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                silentSignIn();
                return true;
            case 2:
                revokeAccess();
                return true;
            default:
                return false;
        }
    }
}
