/*
 * Compile-only stand-in for the hidden platform interface android.os.storage.IMountService, which
 * android-all 15 no longer has. The app reaches it only on Android 7.1 and below.
 */
package android.os.storage;

import android.os.IBinder;
import android.os.RemoteException;

public interface IMountService {
    int mountVolume(String mountPoint) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    abstract class Stub {
        public static IMountService asInterface(IBinder obj) {
            throw new UnsupportedOperationException("IMountService is not available on this platform");
        }
    }
}
