package fr.selranor.api.websocket.handshake;

import java.util.HashMap;

/**
 * A wrapper for enums whose string value and position are kept in a shared map.
 */
public interface AbstractValueEnum {

    /** The enum elements. */
    HashMap<AbstractValueEnum, OrderedEnum> enumElements = new HashMap<AbstractValueEnum, OrderedEnum>();

    /**
     * Registers an element with its value, at the next position.
     *
     * @param enumElement
     *            the enum element
     * @param value
     *            the value
     */
    static void set(final AbstractValueEnum enumElement, String value) {
        // The first registration wins, and its position is the map size at that moment, so the
        // positions follow the order in which the enum constants are declared: HELLO 0,
        // WHO_ARE_YOU 1, and so on.
        if (!enumElement.getEnumeration().containsKey(enumElement)) {
            enumElement.getEnumeration().put(enumElement, new OrderedEnum(enumElement.getEnumeration().size(), value));
        }
    }

    /**
     * Gets the element matching a value, ignoring case.
     *
     * @param enumDefaultInstance
     *            the enum default instance
     * @param value
     *            the value
     * @return the matching element
     */
    static AbstractValueEnum getFromValue(final AbstractValueEnum enumDefaultInstance, String value) {
        // Comparison ignores case, so "hello" finds HELLO; a value that matches nothing throws
        // IllegalArgumentException, and so does a null value.
        for (AbstractValueEnum enumElement : enumDefaultInstance.getEnumeration().keySet()) {
            if (enumDefaultInstance.getEnumeration().get(enumElement).getValue().toString().equalsIgnoreCase(value)) {
                return enumElement;
            }
        }
        throw new IllegalArgumentException(value);
    }

    /**
     * Value of.
     *
     * @param enumInstanceToFetch
     *            the enum instance to fetch
     * @return the string
     */
    static String valueOf(final AbstractValueEnum enumInstanceToFetch) {
        for (AbstractValueEnum enumElement : enumInstanceToFetch.getEnumeration().keySet()) {
            if (enumElement.equals(enumInstanceToFetch)) {
                return enumInstanceToFetch.getEnumeration().get(enumElement).getValue().toString();
            }
        }
        throw new IllegalArgumentException(enumInstanceToFetch.getClass().getName());
    }

    /**
     * Gets the element at a position.
     *
     * @param enumDefaultInstance
     *            the enum default instance
     * @param position
     *            the position
     * @return the element at that position, or null
     */
    static AbstractValueEnum get(final AbstractValueEnum enumDefaultInstance, int position) {
        // This scans the whole map because it is keyed by element, not by position; a position
        // with no element gives null.
        for (AbstractValueEnum enumElement : enumDefaultInstance.getEnumeration().keySet()) {
            if (enumDefaultInstance.getEnumeration().get(enumElement).getIndex() == position) {
                return enumElement;
            }
        }
        return null;
    }

    /**
     * Gets the next step.
     *
     * @param enumDefaultInstance
     *            the enum default instance
     * @param key
     *            the key
     * @return the next
     */
    static AbstractValueEnum getNext(final AbstractValueEnum enumDefaultInstance, String key) {
        // The last match wins; if the key matches nothing, index stays -1 and get(..., 0) returns
        // the first element.
        int index = -1;
        for (AbstractValueEnum enumElement : enumDefaultInstance.getEnumeration().keySet()) {
            if (enumDefaultInstance.getEnumeration().get(enumElement).getValue().toString().equalsIgnoreCase(key))
                index = enumDefaultInstance.getEnumeration().get(enumElement).getIndex();
        }
        if (index == -1)
            System.out.println(" Error should never happen");
        // The last element is its own successor, so for HandShakeSteps, ERROR maps to ERROR
        // instead of running past the end.
        if (index == enumDefaultInstance.getEnumeration().size() - 1)
            return get(enumDefaultInstance, index);
        else
            return get(enumDefaultInstance, ++index);
    }

    /**
     * Gets the enumeration.
     *
     * @return the enumeration
     */
    HashMap<AbstractValueEnum, OrderedEnum> getEnumeration();
}
