package com.sylavex.common.client.model;

/**
 * How the client picks among the server URLs: the first one that answers.
 */
public enum LoadBalancingAlgorithm {
    FIRST_ALIVE(1);

    /**
     * Numeric form of the algorithm; FIRST_ALIVE, code 1, is the only value.
     */
    public final int code;

    LoadBalancingAlgorithm(int code) {
        this.code = code;
    }
}
