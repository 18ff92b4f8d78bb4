/*
 * Operating states of the device with no codes attached, so ordinal() follows declaration order.
 */
package com.solvitec.florian.ckeeper.enums;

public enum SolviTecStates {
    Initial,
    Idle,
    Accepting,
    Dispensing,
    Floating,
    Emptying,
    Error,
    Validating
}
