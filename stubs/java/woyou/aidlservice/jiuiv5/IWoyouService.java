// Stand-in for Sunmi's built-in printer service AIDL (woyou.aidlservice.jiuiv5, a device service, not served by
// any registry): printer, cash drawer and customer display calls. The service exists only on Sunmi devices;
// asInterface gives the service object when it runs in this process, else null.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    void sendLCDString(String string, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
