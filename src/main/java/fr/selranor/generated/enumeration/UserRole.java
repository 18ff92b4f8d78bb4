/*
 * Associates each user role with an integer code from 0 to 3 and converts a code back to its role.
 */
package fr.selranor.generated.enumeration;

public enum UserRole {
    NO_USER(0),
    USER(1),
    MANAGER(2),
    ADMINISTRATOR(3);

    private int numericValue;

    UserRole(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * For example, 2 gives MANAGER, and a negative code or a code above 3 throws
     * IllegalArgumentException.
     */
    public UserRole getFromNumeric(int numValue) {
        UserRole[] values = UserRole.values();
        for (UserRole value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
