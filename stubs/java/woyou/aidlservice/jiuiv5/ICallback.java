// Stand-in for Sunmi's built-in printer service AIDL (woyou.aidlservice.jiuiv5, a device service, not served by
// any registry): the result callback of a printer call.
package woyou.aidlservice.jiuiv5;

public interface ICallback {
    void onRunResult(boolean isSuccess);
}
