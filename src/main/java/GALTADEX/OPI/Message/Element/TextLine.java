package GALTADEX.OPI.Message.Element;

/**
 * One line of text that the POS hands to the terminal for its display or ticket, as XML.
 */
public class TextLine
{
    private final String m_XMLData;

    public TextLine(String text)
    {
        // & is escaped first so that the &lt; added next is not escaped again. A null text throws.
        m_XMLData = "<TextLine>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</TextLine>";
    }

    public final String getXMLData()
    {
        return m_XMLData;
    }
}
