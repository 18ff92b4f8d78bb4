/*
 * Codes three evaluator modes, GLUTTON 1, MIN_MAX_LEVEL 2 and FORECAST 3, and turns a code back
 * into its constant with a linear scan.
 */
package fr.selranor.generated.enumeration;

public enum DispenseCombinationEvaluatorMode
{
    GLUTTON (1),
    MIN_MAX_LEVEL (2),
    FORECAST (3)
    ;
    private final int value;

    DispenseCombinationEvaluatorMode(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public DispenseCombinationEvaluatorMode getFromNumeric(int numeric)
    {
        for (DispenseCombinationEvaluatorMode value: values()) {
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 0 has no mode and throws.
        throw new IllegalArgumentException();
    }
}
