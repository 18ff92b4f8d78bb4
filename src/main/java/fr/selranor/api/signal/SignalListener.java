package fr.selranor.api.signal;

/**
 * Signal message listener, manages server signals
 */
public abstract class SignalListener {

    /**
     * Choose to receive all message or with specific signal trype
     */
    private SignalType type = SignalType.ALL;

    /**
     * Constructor, listen all message type
     */
    public SignalListener() {
    }

    /**
     * Constructor, listen specific signal message depending on {@link SignalType}
     *
     * @param type {@link SignalType}
     */
    public SignalListener(SignalType type) {
        this.type = type;
    }

    /**
     * Check if is registered depending on {@link SignalType}, message signal is registered
     *
     * @param type {@link SignalType}
     * @return true if is registered, false otherwise
     */
    public boolean isRegistered(SignalType type) {
        // A listener built with ALL accepts every type. Others accept only the exact type given.
        return this.type.equals(type) || this.type.equals(SignalType.ALL);
    }

    /**
     * Method invoked when a server message is received.
     *
     * @param signal Server signal message to manage
     */
    public abstract void onSignalReceived(MessageSignal signal);
}
