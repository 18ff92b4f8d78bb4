/*
 * Codes dispense-combination outcomes 0 to 2, NoResult to ExactDispense, and maps a code back to
 * its constant by checking each declared value.
 */
package fr.selranor.generated.enumeration;

public enum DispenseCombinationResult
{
    NoResult (0),
    PartialDispense (1),
    ExactDispense (2)
    ;
    private final int value;

    DispenseCombinationResult(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public DispenseCombinationResult getFromNumeric(int numeric)
    {
        for (DispenseCombinationResult value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // A code of 3 or more throws here.
        throw new IllegalArgumentException();
    }
}
