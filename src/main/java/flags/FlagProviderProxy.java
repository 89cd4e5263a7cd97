package flags;

import android.os.IBinder;

public final class FlagProviderProxy
        extends f6.a_2
        implements IFlagProvider
        {
    FlagProviderProxy(IBinder binder)
    {
        // This descriptor must match the one the remote side of the binder expects.
        super(binder, "com.google.android.gms.flags.IFlagProvider");
    }
}
