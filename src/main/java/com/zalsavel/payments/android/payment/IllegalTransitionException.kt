/*
 * Assertion error for an action that is not allowed in the current transaction state.
 */
package com.zalsavel.payments.android.payment

internal class IllegalTransitionException(state: Transaction.State, action: Transaction.Action) :
    AssertionError("Invalid action $action in state ${state.javaClass.simpleName}")
