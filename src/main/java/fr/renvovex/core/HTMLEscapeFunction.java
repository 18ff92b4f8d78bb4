/*
 * Escapes text as HTML entities by delegating to Commons Lang's StringEscapeUtils.escapeHtml.
 */
package fr.renvovex.core;

import org.apache.commons.lang.StringEscapeUtils;

public class HTMLEscapeFunction implements EscapeFunction {
    @Override
    public String escape(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }
}
