package GALTADEX.OPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The flow log: each event goes to the log file when its level is at least the log level (0 logs
 * everything, 2 only the flow milestones). With a split size above 0 the file is moved aside to
 * "name.1" once it passes that many megabytes. A log that cannot be written never stops a flow.
 */
public class EventPad
{
    public enum EventType
    {
        Info,
        Warning,
        Error
    }

    private final String m_FilePathName;
    private final boolean m_Enabled;
    private final SimpleDateFormat m_DateFormat;
    private final int m_LogLevel;
    private final int m_SplitSize;

    public EventPad(String p_FilePathName, boolean p_Enabled, String p_DateFormat, int p_LogLevel, int p_SplitSize)
    {
        m_FilePathName = p_FilePathName;
        m_Enabled = p_Enabled;
        // SimpleDateFormat is not thread-safe; it is used only inside the synchronized WriteEvent.
        m_DateFormat = new SimpleDateFormat(p_DateFormat);
        m_LogLevel = p_LogLevel;
        m_SplitSize = p_SplitSize;
    }

    /**
     * @param p_WithHeader true writes the time stamp and the event type before the text; false
     *                     writes the text alone (raw message data)
     */
    public final synchronized void WriteEvent(EventType p_Type, String p_Text, boolean p_WithHeader, int p_Level)
    {
        // An event passes when its level is at least m_LogLevel. A null path turns logging off
        // just as the flag does.
        if (!m_Enabled || m_FilePathName == null || p_Level < m_LogLevel)
        {
            return;
        }
        File file = new File(m_FilePathName);
        // The long literals keep the product from overflowing int. Example: a split size of 5
        // moves the file aside once it passes 5 * 1024 * 1024 = 5,242,880 bytes.
        if (m_SplitSize > 0 && file.length() > m_SplitSize * 1024L * 1024L)
        {
            File old = new File(m_FilePathName + ".1");
            // Only one old file is kept. The previous name.1 is deleted so it does not block the
            // rename, and a failure of either step is ignored.
            old.delete();
            file.renameTo(old);
        }
        String line = p_WithHeader ? m_DateFormat.format(new Date()) + " " + p_Type + " " + p_Text : p_Text;
        // The file is opened in append mode and closed again for each event.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
        {
            // Every event ends with CR LF, whatever the platform.
            writer.write(line + "\r\n");
        }
        catch (IOException e)
        {
            // the log is optional
        }
    }
}
