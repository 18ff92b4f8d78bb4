package com.sylavex;

/**
 * Line control of the tickets the server formats.
 */
public enum PrintControl {
    /**
     * Tickets end each line with a carriage return and a line feed; this is the default in
     * XpdeRequestFactory.
     */
    CRLF,
    /**
     * Tickets end each line with a line feed alone.
     */
    LF
}
