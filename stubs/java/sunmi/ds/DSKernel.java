// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry). The
// customer screen is reached through a Sunmi system service, which only Sunmi devices run: here init never
// connects, and sendData reports to the packet's callback that it failed.
package sunmi.ds;

import android.content.Context;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {
    public static final int ERROR_NOT_CONNECTED = -1;

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    /** The package of the app that runs the customer screen. */
    public static String getDSDPackageName() {
        return "com.sunmi.hcservice";
    }

    public void init(Context context, IConnectionCallback callback) {
    }

    public void addReceiveCallback(IReceiveCallback callback) {
    }

    public void sendData(DataPacket packet) {
        if (packet.getCallback() != null) {
            packet.getCallback().onSendFail(ERROR_NOT_CONNECTED, "customer screen not connected");
        }
    }

    public void onDestroy() {
    }
}
