package com.sylavex.common.client.model;

/**
 * Unit of a look-up period; the order gives the server's period type (1, 2, 3).
 */
public enum TimePeriod {
    /**
     * Order matters: DAY is 1, WEEK 2 and MONTH 3, so reordering changes the period type.
     */
    DAY,
    WEEK,
    MONTH
}
