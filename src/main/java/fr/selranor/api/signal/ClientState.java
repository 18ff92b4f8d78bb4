package fr.selranor.api.signal;

/**
 * Client state which describes different state values like "YES" or "NO"
 */
public enum ClientState {

    /**
     * Yes state
     */
    YES(1),

    /**
     * No state
     */
    NO(0),

    /**
     * Mixed state
     */
    PARTIALLY(2);

    /**
     * {@link ClientState} numeric value
     */
    private final int numericValue;

    /**
     * Constructor
     *
     * @param numericValue {@link ClientState} numeric value
     */
    ClientState(int numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Getter for {@link ClientState} numeric value
     *
     * @return {@link ClientState} numeric value
     */
    public int getValue() {
        return numericValue;
    }

    /**
     * Return the {@link ClientState} instances whose numeric value is {@code key}
     *
     * @param key
     *            {@link ClientState} numeric value
     * @return the {@link ClientState} instances whose numeric value is {@code key}
     */
    public ClientState getFromNumeric(int key) {
        // Declaration order differs from numeric order (YES is 1, NO is 0), so lookup must go by
        // value and never by ordinal().
        for (ClientState value : values()) {
            if (value.numericValue == key) {
                return value;
            }
        }
        // Any key outside 0, 1 and 2 throws IllegalArgumentException with no message.
        throw new IllegalArgumentException();
    }

}
