package lib.android.paypal.com.magnessdk.network.base;

/**
 * Base class for requests that are run on the {@link RequestExecutor}.
 */
public abstract class NetworkTask implements Runnable {

    /**
     * Shared default label for every task unless a subclass changes it.
     */
    public String tag = "****MagnesRequest****";

    public void onStart() {
    }

    /**
     * Work is queued, not run on the calling thread; a full queue drops the task silently.
     */
    public void submit() {
        RequestExecutor.getInstance().enqueue(this);
    }

    public void onEnd() {
    }

    public void onCancel() {
    }
}
