package GALTADEX.OPI.Message;

/**
 * Flexo services; no service is known to the app, so the typed Flexo overload is unused.
 */
public enum FlexoServiceName
{

}
