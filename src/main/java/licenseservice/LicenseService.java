/*
 * Client and service sides of a Binder interface with two calls. A caller turns the service's
 * IBinder into a LicenseService with Stub.asInterface; across processes that yields a Proxy, which
 * writes the descriptor and arguments into a Parcel, sends it under the call's transaction code
 * and reads the reply. On the service side, Stub.onTransact checks the descriptor, calls the
 * implementation and writes the result back. Both sides must agree on the descriptor, the codes
 * and the order of values in each Parcel.
 */
package licenseservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of the separate licence app's service: the state of one licensed item, and the
 * partner package that installed the licence. Binder code in the form the AIDL compiler writes.
 */
public interface LicenseService extends IInterface {

    int getLicenseState(int item) throws RemoteException;

    String getPartnerPackage() throws RemoteException;

    abstract class Stub extends Binder implements LicenseService {
        private static final String DESCRIPTOR = "licenseservice.LicenseService";
        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position; a service numbering them
         * differently would run the wrong method.
         */
        static final int TRANSACTION_getLicenseState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPartnerPackage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LicenseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Inside the same process the Stub itself is found and returned, so calls skip
            // parceling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LicenseService) {
                return (LicenseService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getLicenseState: {
                    // enforceInterface throws when the Parcel's token is not this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLicenseState(data.readInt());
                    // writeNoException goes before the result so the Proxy's readException sees
                    // success and then reads the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPartnerPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPartnerPackage();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LicenseService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getLicenseState(int item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(item);
                    // Flags 0 make a blocking two-way call: transact returns once the reply is
                    // filled.
                    remote.transact(TRANSACTION_getLicenseState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPartnerPackage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPartnerPackage, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
