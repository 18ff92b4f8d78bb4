package GALTADEX.OPI.Message;

/**
 * Language of the terminal's texts; the name is the LanguageCode attribute.
 */
public enum LanguageCode
{
    /**
     * Renaming this changes the LanguageCode value that is written as is.
     */
    fr
}
