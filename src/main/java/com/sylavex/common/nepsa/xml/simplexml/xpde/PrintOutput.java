package com.sylavex.common.nepsa.xml.simplexml.xpde;

import android.util.Base64;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A report to print, Base64 in the message.
 */
@Root(name = "PrintOutput", strict = false)
public class PrintOutput {
    @Text(required = false)
    public String content;

    public byte[] getContent() {
        return content == null ? new byte[0] : Base64.decode(content, Base64.DEFAULT);
    }
}
