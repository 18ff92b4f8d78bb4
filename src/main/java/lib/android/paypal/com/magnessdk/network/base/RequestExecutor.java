package lib.android.paypal.com.magnessdk.network.base;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A custom implementation based on {@link ThreadPoolExecutor}.
 */
public final class RequestExecutor {

    private static final Object lock = new Object();

    private static RequestExecutor instance = null;

    private ThreadPoolExecutor executor;

    /**
     * Creates the thread pool; tasks that do not fit into the queue are discarded.
     */
    private RequestExecutor() {
        int corePoolSize = 10;
        int maximumPoolSize = 10;
        // Milliseconds, matching the TimeUnit below: 60 * 1000 = 60000 ms, one minute.
        int keepAliveTime = 60 * 1000;
        // With 10 fixed threads and 256 queued slots, at most 266 tasks are held at once; further
        // ones are discarded by DiscardPolicy.
        int queueSize = 256;
        try {
            // If construction throws, the executor stays null and every later enqueue fails with a
            // NullPointerException.
            executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(queueSize),
                    new ThreadPoolExecutor.DiscardPolicy());
        } catch (Exception e) {
        }
    }

    /**
     * Return the same instance of the {@link RequestExecutor}.
     */
    public static RequestExecutor getInstance() {
        // Locking on every call keeps creation to a single instance across threads.
        synchronized (lock) {
            if (instance == null) {
                instance = new RequestExecutor();
            }
            return instance;
        }
    }

    /**
     * Submits a request to be executed.
     *
     * @param request The request to be executed.
     */
    public void enqueue(NetworkTask request) {
        executor.execute(request);
    }
}
