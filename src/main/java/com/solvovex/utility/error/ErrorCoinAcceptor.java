/*
 * Turns integer coin acceptor result codes into localized messages. The constructor stores an
 * Android Context, and getString uses that context's resources to look up the string resource for
 * a code. A code with no matching case gets an empty string instead of a message.
 */
package com.solvovex.utility.error;

import android.content.Context;

import com.evvador.R;

public class ErrorCoinAcceptor {

    /**
     * Each value is distinct, as the int switch in getString needs for its case labels. The
     * protected codes can be seen only from this package and from subclasses, while the public
     * ones can be used anywhere.
     */
    protected static final int SUCCESS = 0;
    protected static final int RESET = 2;
    protected static final int SESSION_NOT_AVAILABLE = 20;
    protected static final int NUMBER_OF_SESSION_OVER = 16;
    public static final int NOT_STOPPING = 100;
    protected static final int USER_AUTHENTIFICATION_FAILURE = 15;
    protected static final int OCCUPATION_NOT_AVAILABLE = 4;
    public static final int OCCUPATION_BY_OTHER = 3;
    protected static final int  OCCUPY_BY_ITSELF = 17;
    public static final int NOT_OCCUPIED = 5;
    public static final int CANCEL_SHORT_SHORTAGE = 9;
    public static final int CHANGE_SHORTAGE = 10;
    public static final int EXCLUSIVE_ERROR = 11;
    public static final int AUTO_RECOVERY_FAILURE = 13;
    protected static final int INVALID_SESSION = 21;
    protected static final int SESSION_TIMEOUT = 22;
    public static final int PARAMETER_ERROR = 98;
    public static final int PROGRAM_INNER_ERROR = 99;
    public static final int CANCEL = 1;
    public static final int NOT_INTERNET = 23;

    /**
     * The constructor stores it without any check, so a null context only fails when getString
     * reaches a code that has a case, because only those branches call getResources.
     */
    protected Context ctx;

    public ErrorCoinAcceptor(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the message for errorNo, found by value. For example, 10 (CHANGE_SHORTAGE) gives the
     * refund_impossible string and 1 (CANCEL) gives cancel_transaction. SUCCESS (0), RESET (2) and
     * any code not listed match no case, so the empty string set at the start is returned. Several
     * codes share a naming prefix but each one points to its own resource.
     */
    public String getString(int errorNo) {
        String str = "";
        switch (errorNo) {
            case CANCEL_SHORT_SHORTAGE:
                str = ctx.getResources().getString(R.string.cancel_shortage);
                break;
            case CHANGE_SHORTAGE:
                str = ctx.getResources().getString(R.string.refund_impossible);
                break;
            case EXCLUSIVE_ERROR:
                str = ctx.getResources().getString(R.string.exclusive_error);
                break;
            case CANCEL:
                str = ctx.getResources().getString(R.string.cancel_transaction);
                break;
            case AUTO_RECOVERY_FAILURE:
                str = ctx.getResources().getString(R.string.auto_recovery_failure);
                break;
            case SESSION_NOT_AVAILABLE:
                str = ctx.getResources().getString(R.string.open_response_session_not_available);
                break;
            case NUMBER_OF_SESSION_OVER:
                str = ctx.getResources().getString(R.string.open_response_number_of_session_over);
                break;
            case OCCUPATION_BY_OTHER:
                str = ctx.getResources().getString(R.string.release_response_occupation_by_other);
                break;
            case OCCUPATION_NOT_AVAILABLE:
                str = ctx.getResources().getString(R.string.release_response_occupation_not_available);
                break;
            case NOT_OCCUPIED:
                str = ctx.getResources().getString(R.string.release_response_not_occupied);
                break;
            case INVALID_SESSION:
                str = ctx.getResources().getString(R.string.release_response_invalid_session);
                break;
            case SESSION_TIMEOUT:
                str = ctx.getResources().getString(R.string.release_response_session_timout);
                break;
            case PROGRAM_INNER_ERROR:
                str = ctx.getResources().getString(R.string.release_response_program_inner_error);
                break;
            case USER_AUTHENTIFICATION_FAILURE:
                str = ctx.getResources().getString(R.string.open_response_user_authentication_failure);
                break;
            case PARAMETER_ERROR:
                str = ctx.getResources().getString(R.string.get_status_parameter_error);
                break;
            case NOT_STOPPING:
                str = ctx.getResources().getString(R.string.coin_acceptor_impossible_to_stop);
                break;
            case NOT_INTERNET:
                str = ctx.getResources().getString(R.string.no_internet);
                break;
            case OCCUPY_BY_ITSELF:
                str = ctx.getResources().getString(R.string.occupied_by_itself);
            default:
                break;
        }
        return str;
    }
}
