/*
 * Client-side proxy for the flag provider interface over an IBinder. Each call writes its
 * arguments into a Parcel from zza() and passes it with a transaction code to the base class. Each
 * getter reads one typed value from the returned reply and recycles it, while init goes through
 * zzc and reads no reply. The descriptor string given to the base constructor names the interface
 * the other side must implement.
 */
package flags;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.flags.zza;
import com.google.android.gms.internal.flags.zzc;

public final class FlagProviderProxy
        extends zza
        implements IFlagProvider
        {
    FlagProviderProxy(IBinder binder)
    {
        super(binder, "com.google.android.gms.flags.IFlagProvider");
    }

    // Transaction codes: 1 init, 2 boolean, 3 int, 4 long, 5 string; each getter sends key,
    // default and source in that order.
    @Override
    public void init(IObjectWrapper wrapper) throws RemoteException {
        Parcel data = zza();
        zzc.zzb(data, wrapper);
        zzc(1, data);
    }

    @Override
    public boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException {
        Parcel data = zza();
        data.writeString(key);
        // Booleans go through the zzc helpers, while the other types use Parcel's own write and
        // read methods; the layout must match what the receiving side reads.
        zzc.zza(data, defaultValue);
        data.writeInt(source);
        Parcel reply = zzb(2, data);
        boolean value = zzc.zzc(reply);
        // The value is read before recycle, because a recycled Parcel must not be touched.
        reply.recycle();
        return value;
    }

    @Override
    public int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException {
        Parcel data = zza();
        data.writeString(key);
        data.writeInt(defaultValue);
        data.writeInt(source);
        Parcel reply = zzb(3, data);
        int value = reply.readInt();
        reply.recycle();
        return value;
    }

    @Override
    public long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException {
        Parcel data = zza();
        data.writeString(key);
        data.writeLong(defaultValue);
        data.writeInt(source);
        Parcel reply = zzb(4, data);
        long value = reply.readLong();
        reply.recycle();
        return value;
    }

    @Override
    public String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException {
        Parcel data = zza();
        data.writeString(key);
        data.writeString(defaultValue);
        data.writeInt(source);
        Parcel reply = zzb(5, data);
        String value = reply.readString();
        reply.recycle();
        return value;
    }
}
