package com.sylavex.common.client.callback;

/**
 * What a UI request asks of the user: read a message, answer with one of the labels, or type a text.
 */
public enum ActionType {
    /**
     * Only a question or a key entry waits for an answer.
     */
    MESSAGE,
    QUESTION,
    KEYS_ENTRY
}
