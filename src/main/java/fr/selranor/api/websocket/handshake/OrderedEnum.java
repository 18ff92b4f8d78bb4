package fr.selranor.api.websocket.handshake;

/**
 * A value of an {@link AbstractValueEnum} element together with its position.
 */
public class OrderedEnum {

    /** The position of the element. */
    private final int index;

    /** The value of the element. */
    private final Object value;

    /**
     * Constructor
     *
     * @param index position of the element
     * @param value value of the element
     */
    public OrderedEnum(int index, Object value) {
        // Both fields are fixed at construction; the value can be of any type.
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }
}
