package com.alnolix.pclutilities;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A log listener that writes under a folder: PclLogManager hands it the log path before
 * installing it, and it stops once removed.
 */
abstract class FilePclLogListener extends PclLog.Listener {

    /**
     * These are atomic so that a path or a removal set on one thread is seen by the thread that
     * writes the log.
     */
    protected final AtomicReference<String> mPath = new AtomicReference<>(null);
    protected final AtomicBoolean mRemoved = new AtomicBoolean(false);

    /**
     * Returns this so the path can be set in the same expression that creates the listener.
     */
    FilePclLogListener setPath(String path) {
        mPath.set(path);
        return this;
    }

    @Override
    void remove() {
        mRemoved.set(true);
    }
}
