// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.callback;

public interface IConnectionCallback {
    enum ConnState {AIDL_CONN, VICE_SERVICE_CONN, VICE_APP_CONN}

    void onConnected(ConnState connState);

    void onDisConnect();
}
