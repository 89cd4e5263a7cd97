/*
 * Client-side proxy for the remote sign-in service. signIn, signOut and revoke each obtain a
 * request parcel and write the callbacks object, then the options, into it. They send it under
 * code 101, 102 or 103, the same codes SignInCallbacksStub uses for the matching callback.
 */
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceProxy extends com.google.android.gms.internal.common.zza {

    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signOut(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = zza();
        // The write order fixes the layout of the request, so all three methods write callbacks
        // first and options second.
        com.google.android.gms.internal.common.zzc.zze(data, signInCallbacks);
        com.google.android.gms.internal.common.zzc.zzc(data, googleSignInOptions);
        zzC(102, data);
    }

    public final void signIn(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = zza();
        com.google.android.gms.internal.common.zzc.zze(data, signInCallbacks);
        com.google.android.gms.internal.common.zzc.zzc(data, googleSignInOptions);
        zzC(101, data);
    }

    public final void revoke(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = zza();
        com.google.android.gms.internal.common.zzc.zze(data, signInCallbacks);
        com.google.android.gms.internal.common.zzc.zzc(data, googleSignInOptions);
        zzC(103, data);
    }
}
