package com.sylavex.common.client.model;

/**
 * Constant names keep their underscores, and name() yields them as written.
 */
public enum ViewName {
    Transaction_View,
    Reconciliation_View
}
