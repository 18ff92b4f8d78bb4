package com.sylavex;

/**
 * A message of the link to the terminal: named fields, each written "NAME:length:value" and ended by a
 * line feed, so that a value may hold any text. A name may repeat; getValue(name, n) reads the n-th one.
 */
public final class Message2 {
    public String content = "";

    public String getValue(String name) {
        return getValue(name, 0);
    }

    public String getValue(String name, int index) {
        int[] f = find(name, index);
        return f == null ? null : content.substring(f[1], f[2]);
    }

    /** Sets the first field of that name, or adds it at the end; a null value is not written. */
    public void setValue(String name, String value) {
        if (value == null) return;
        // The length prefix lets a value hold colons and line feeds: ("A", "x:y") gives
        // "A:3:x:y\n".
        String field = name + ":" + value.length() + ":" + value + "\n";
        int[] f = find(name, 0);
        // A replaced field keeps its place; the min covers a last field that lacks its line feed.
        content = f == null ? content + field : content.substring(0, f[0]) + field + content.substring(Math.min(f[2] + 1, content.length()));
    }

    /** Start of the field, start and end of its value; null when absent or when the content is malformed. */
    private int[] find(String name, int index) {
        int pos = 0;
        while (pos < content.length()) {
            int c1 = content.indexOf(':', pos);
            int c2 = c1 < 0 ? -1 : content.indexOf(':', c1 + 1);
            if (c2 < 0) return null;
            int len;
            try {
                len = Integer.parseInt(content.substring(c1 + 1, c2));
            } catch (NumberFormatException e) {
                return null;
            }
            int end = c2 + 1 + len;
            // A negative length or one that runs past the end stops the search as malformed.
            if (len < 0 || end > content.length()) return null;
            // index counts down only on matching names, so the n-th field of that name is found.
            if (content.substring(pos, c1).equals(name) && index-- == 0) {
                return new int[]{pos, c2 + 1, end};
            }
            // Skips the value and its line feed, whatever they contain.
            pos = end + 1;
        }
        return null;
    }
}
