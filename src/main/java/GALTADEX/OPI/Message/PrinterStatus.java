package GALTADEX.OPI.Message;

/**
 * State of the POS printer sent in the requests. JournalPrinterStatus has the same names.
 */
public enum PrinterStatus
{
    /**
     * Keep these in step with JournalPrinterStatus, which repeats the names.
     */
    Available,
    Unavailable,
    PrintLocal
}
