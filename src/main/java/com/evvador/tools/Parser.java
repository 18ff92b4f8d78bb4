/*
 * Reads a whole input stream as UTF-8 text and returns it as one string, with each line ended by a
 * newline.
 */
package com.evvador.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Parser {

    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            // readLine drops each terminator, so one "\n" is added back per line: "a\r\nb" becomes
            // "a\nb\n". An IOException returns whatever was read before it.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException ignored) {
        }
        return sb.toString();
    }
}
