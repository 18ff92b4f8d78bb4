package GALTADEX.OPI.Message;

/**
 * Where a service request is handled; the name goes into the request as is.
 */
public enum Target
{
    /**
     * Renaming this changes the text written into the request.
     */
    Extern
}
