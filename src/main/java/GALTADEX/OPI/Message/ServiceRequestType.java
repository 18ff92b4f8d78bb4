package GALTADEX.OPI.Message;

/**
 * Service request types; the name is the RequestType attribute.
 */
public enum ServiceRequestType
{
    /**
     * Renaming a constant changes the RequestType sent to the terminal.
     */
    ActivateTerminal,
    DeactivateTerminal,
    ContactTMS,
    TransmitTrx,
    RestartTerminal,
    TestConnections,
    OnlineAgent
}
