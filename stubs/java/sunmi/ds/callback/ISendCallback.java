// Stand-in for Sunmi's dual-screen SDK (sunmi.ds, the T2's customer screen, not served by any registry).
package sunmi.ds.callback;

public interface ISendCallback {
    void onSendSuccess(long taskId);

    void onSendFail(int errorId, String errorInfo);
}
