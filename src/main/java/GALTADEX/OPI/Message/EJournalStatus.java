package GALTADEX.OPI.Message;

/**
 * State of the POS electronic journal.
 */
public enum EJournalStatus
{
    /**
     * This is the only constant, so a non-null EJournalStatus is always Available.
     */
    Available
}
