package fr.selranor.api.websocket.handshake;

import java.util.HashMap;

/**
 * All the steps which form the handshake.
 */
public enum HandShakeSteps implements AbstractValueEnum {

    /** The hello step. */
    HELLO("HELLO"),
    /**
     * The who are you step.
     */
    WHO_ARE_YOU("WHOAREYOU"),
    /**
     * The I am step.
     */
    I_AM("IAM"),

    /** The welcome step. */
    WELCOME("WELCOME"),

    /**
     * The goodbye step.
     */
    GOODBYE("GOODBYE"),

    /**
     * The error.
     */
    ERROR("ERROR");

    /**
     * Constructs a new function.
     *
     * @param function
     *            the function
     */
    private HandShakeSteps(String function) {
        // This registers each constant in the shared map as it is built, so declaration order sets
        // the step order used by getNext.
        AbstractValueEnum.set(this, function);
    }

    @Override
    public String toString() {
        return AbstractValueEnum.valueOf(this);
    }

    @Override
    public HashMap<AbstractValueEnum, OrderedEnum> getEnumeration() {
        // All implementers return one shared static map, so two enums using it would share its
        // positions and values.
        return enumElements;
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static AbstractValueEnum getInstance() {
        // Any constant works as the instance; it is only used to reach the shared map.
        return HandShakeSteps.HELLO;
    }
}
