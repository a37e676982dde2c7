package jp.co.welrirel.android.felicalockcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the FeliCa lock app's service, in the form the AIDL compiler gives:
 * interface IFeliCaLockService { void setFeliCaMDMLock(int lock); void setFeliCaMVNOLock(int lock); }
 * This app is the client; it binds with an intent whose action is this interface's name.
 */
public interface IFeliCaLockService extends IInterface {

    void setFeliCaMDMLock(int lock) throws RemoteException;

    void setFeliCaMVNOLock(int lock) throws RemoteException;

    abstract class Stub extends Binder implements IFeliCaLockService {
        private static final String DESCRIPTOR = "jp.co.welrirel.android.felicalockcontrol.IFeliCaLockService";
        static final int TRANSACTION_setFeliCaMDMLock = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setFeliCaMVNOLock = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFeliCaLockService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFeliCaLockService) {
                return (IFeliCaLockService) local;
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
                case TRANSACTION_setFeliCaMDMLock:
                    data.enforceInterface(DESCRIPTOR);
                    setFeliCaMDMLock(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFeliCaMVNOLock:
                    data.enforceInterface(DESCRIPTOR);
                    setFeliCaMVNOLock(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFeliCaLockService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setFeliCaMDMLock(int lock) throws RemoteException {
                call(TRANSACTION_setFeliCaMDMLock, lock);
            }

            @Override
            public void setFeliCaMVNOLock(int lock) throws RemoteException {
                call(TRANSACTION_setFeliCaMVNOLock, lock);
            }

            private void call(int code, int lock) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(lock);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
