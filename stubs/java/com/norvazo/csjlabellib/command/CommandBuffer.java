// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): bytes gathered for one send.
package com.norvazo.csjlabellib.command;

import java.io.ByteArrayOutputStream;

public class CommandBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public void append(byte[] data) {
        out.write(data, 0, data.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
