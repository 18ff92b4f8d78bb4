package GALTADEX.OPI.Message;

/**
 * Overall results of a service response; the name is the OverallResult attribute.
 */
public enum ServiceResponseOverallResult
{
    /**
     * Compare with the attribute through name(). Renaming a constant breaks the match.
     */
    Success,
    ValidationError,
    Activated,
    AlreadyActivated,
    Deactivated,
    AlreadyDeactivated,
    DayClosed
}
