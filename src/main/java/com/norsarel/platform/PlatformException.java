package com.norsarel.platform;

/**
 * An Exception thrown over all NCR platform exceptions including any native libraries that were thrown.
 */
public class PlatformException extends Exception {

    /**
     * This is a fixed serial version id, so serialized instances stay compatible as long as it is
     * left unchanged.
     */
    private static final long serialVersionUID = 3388241506152489937L;

    /**
     * creates the exception using the default constructor
     */
    public PlatformException() {
        super();
    }

    /**
     * create a platformexception based upon a message
     *
     * @param detailMessage the detailed message to be included in the Exception which will throw
     */
    public PlatformException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * create a platform exception based upon a detailed message and the throwable that generated it.
     *
     * @param detailMessage the message
     * @param throwable     the throwable that generated the exception
     */
    public PlatformException(String detailMessage, Throwable throwable) {
        // This is the form used throughout the package when rewrapping, so the inner cause stays
        // reachable through getCause.
        super(detailMessage, throwable);
    }

    /**
     * create a platformexception with no message added to it. Just a source cause so we have a traceback to work with in our Platformexception
     *
     * @param throwable the creator of this exception
     */
    public PlatformException(Throwable throwable) {
        // With only a cause, the message becomes the cause's toString, as defined by Throwable.
        super(throwable);
    }
}
