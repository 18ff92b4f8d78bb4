package com.sylavex;

/**
 * The server a TLS connection checks its certificate against.
 */
final class ServerConfig {
    /**
     * Fixed at construction.
     */
    final String hostName;

    ServerConfig(String hostName) {
        this.hostName = hostName;
    }
}
