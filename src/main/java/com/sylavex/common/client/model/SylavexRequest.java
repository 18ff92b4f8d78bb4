package com.sylavex.common.client.model;

/**
 * A request queued to the Nepting client's worker.
 */
public abstract class SylavexRequest {
}
