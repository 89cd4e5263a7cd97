/*
 * Maps incoming callback transactions to SignInCallbacks methods: 101 is sign-in, 102 sign-out and
 * 103 revoke, the same codes SignInServiceProxy sends. A handled code writes a no-exception reply
 * and returns true. An unknown code returns false without touching reply.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends com.google.android.gms.internal.common.zzb implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 101:
                // Java evaluates arguments left to right, so the account is taken from data before
                // the status.
                onSignInComplete((GoogleSignInAccount) com.google.android.gms.internal.common.zzc.zza(data, GoogleSignInAccount.CREATOR), (Status) com.google.android.gms.internal.common.zzc.zza(data, Status.CREATOR));
                break;
            case 102:
                onSignOutComplete((Status) com.google.android.gms.internal.common.zzc.zza(data, Status.CREATOR));
                break;
            case 103:
                onRevokeComplete((Status) com.google.android.gms.internal.common.zzc.zza(data, Status.CREATOR));
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
