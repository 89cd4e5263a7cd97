/*
 * Rebuilds a SignInConfiguration from a safe-parcel. createFromParcel reads the object header to
 * learn where the object ends, then loops over field headers until that position. A repeated known
 * field overwrites the earlier value, so the last one wins. Finally it checks that the parcel
 * stopped exactly at the end before calling the constructor.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator<SignInConfiguration> {
    @Override
    public final SignInConfiguration createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both start null, so a parcel without field 2 or field 5 yields a configuration with a
        // null name or null options.
        String name = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field 2 fills the name and field 5 fills the options. Any other field id goes to
            // SafeParcelReader.skipUnknownField rather than failing the read.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(name, googleSignInOptions);
    }

    @Override
    public final SignInConfiguration[] newArray(int size) {
        // Required by Parcelable.Creator for typed arrays; every slot starts null.
        return new SignInConfiguration[size];
    }
}
