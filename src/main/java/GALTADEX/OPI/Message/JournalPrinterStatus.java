package GALTADEX.OPI.Message;

/**
 * State of the POS journal printer; the names are those of PrinterStatus.
 */
public enum JournalPrinterStatus
{
    /**
     * When a constant is added here, add it to PrinterStatus too so the names stay the same.
     */
    Available,
    Unavailable,
    PrintLocal
}
