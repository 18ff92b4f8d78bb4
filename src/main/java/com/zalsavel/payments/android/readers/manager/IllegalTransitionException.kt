/*
 * Error raised for a ReadersManager action that is invalid in the current state.
 */
package com.zalsavel.payments.android.readers.manager

class IllegalTransitionException(state: ReadersManager.State, action: ReadersManager.Action) : AssertionError("Invalid action $action in state $state")
