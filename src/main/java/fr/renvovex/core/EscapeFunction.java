package fr.renvovex.core;

/**
 * Strategy for escaping text before it is inserted into output of a given reference type.
 */
public interface EscapeFunction {
    /**
     * Escapes the specified text with the current reference type.
     * @param text
     * Text to escape.
     * @return Returns the escaped text.
     */
    String escape(String text);

    /**
     * Identity escaping that returns the text unchanged, including a null text.
     */
    EscapeFunction NoEscape = new EscapeFunction() {
        @Override
        public String escape(String text) {
            return text;
        }
    };

    /**
     * Shared stateless instance, so it can be reused by any number of callers.
     */
    EscapeFunction EscapeHTML = new HTMLEscapeFunction();

}
