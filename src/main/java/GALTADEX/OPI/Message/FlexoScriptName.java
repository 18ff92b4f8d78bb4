package GALTADEX.OPI.Message;

/**
 * Flexo scripts; no script is known to the app, so the typed Flexo overload is unused.
 */
public enum FlexoScriptName
{

}
