package fr.selranor.api.signal;

/**
 * Client event types, each bound to a numeric value
 */
public enum ClientEventType {

    /**
     * Client is connected
     */
    CONNECTED(0),

    /**
     * Client is initialized
     */
    INITIALIZED(1),

    /**
     * Set the cash mag is authenticated
     */
    AUTHENTICATED(2),

    /**
     * Set the cash mag is started
     */
    STARTED(3),

    /**
     * Set the client device is busy
     */
    IS_BUSY(4),

    /**
     * Force a widget refresh
     */
    FORCE_WIDGET_REFRESH(5);

    /**
     * {@link ClientEventType} numeric value
     */
    private final int numericValue;

    /**
     * Constructor
     *
     * @param numericValue {@link ClientEventType} numeric value
     */
    ClientEventType(int numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Getter for {@link ClientEventType} numeric value
     *
     * @return {@link ClientEventType} numeric value
     */
    public int getValue() {
        return numericValue;
    }

    /**
     * Return the {@link ClientEventType} instances whose numeric value is {@code key}
     *
     * @param key
     *            {@link ClientEventType} numeric value
     * @return the {@link ClientEventType} instances whose numeric value is {@code key}
     */
    public ClientEventType getFromNumeric(int key) {
        // Linear scan over values(); this is an instance method, so a caller needs an existing
        // constant to look up another one.
        for (ClientEventType value : values()) {
            if (value.numericValue == key) {
                return value;
            }
        }
        // An unknown key is rejected rather than mapped to a default, so callers must handle
        // IllegalArgumentException.
        throw new IllegalArgumentException();
    }

}
