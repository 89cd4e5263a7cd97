/*
 * Declares the flag calls that FlagProviderProxy carries: an init taking an IObjectWrapper, then
 * one getter per value type. Each getter takes a key, a default value and an int source, and can
 * throw RemoteException.
 */
package flags;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract interface IFlagProvider
        extends IInterface
        {
    void init(IObjectWrapper wrapper) throws RemoteException;

    boolean getBooleanFlagValue(String key, boolean defaultValue, int source) throws RemoteException;

    int getIntFlagValue(String key, int defaultValue, int source) throws RemoteException;

    long getLongFlagValue(String key, long defaultValue, int source) throws RemoteException;

    String getStringFlagValue(String key, String defaultValue, int source) throws RemoteException;
}
