/*
 * Names six ways of merging attribute values, coded 1 to 6, with a linear lookup that turns a code
 * back into its constant.
 */
package fr.selranor.generated.enumeration;

public enum AttributMergeMethod
{
    STRING_SLASH_JOIN (1),
    NUMERIC_MIN (2),
    NUMERIC_MAX (3),
    NUMERIC_ADD (4),
    BOOLEAN_TRUE (5),
    BOOLEAN_FALSE (6)
    ;
    private final int value;

    AttributMergeMethod(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public AttributMergeMethod getFromNumeric(int numeric)
    {
        for (AttributMergeMethod value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 matches nothing here and throws.
        throw new IllegalArgumentException();
    }
}
