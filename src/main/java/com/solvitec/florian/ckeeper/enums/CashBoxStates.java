/*
 * Fill levels a cash box can report: ok, almost full or full.
 */
package com.solvitec.florian.ckeeper.enums;

public enum CashBoxStates {
    LCCBS_OK,
    LCCBS_ALMOST_FULL,
    LCCBS_FULL
}
