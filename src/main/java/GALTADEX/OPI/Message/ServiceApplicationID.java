package GALTADEX.OPI.Message;

/**
 * Application that a service request addresses (ApplicationID attribute).
 */
public enum ServiceApplicationID
{
    /**
     * Renaming this changes the ApplicationID value that is written as is.
     */
    Flexo
}
