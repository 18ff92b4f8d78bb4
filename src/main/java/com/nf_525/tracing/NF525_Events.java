/*
 * Enumerates the standard audit events. Each has a numeric code, a title string resource, a purge
 * flag and the keys that are read from a description's "datas" object for its subtitle.
 * Event.getSubtitle matches an event's code against these constants before it tries CustomEvents.
 * The codes here are all distinct and range from 20 to 430.
 */
package com.nf_525.tracing;

import com.evvador.R;

public enum NF525_Events {
    AUDIT_ARCHIVE_PERIOD(20, R.string.audit_archive_period, false, new String[]{"data_1", "data_2"}),
    AUDIT_ARCHIVE_EXERCICE(30, R.string.audit_archive_exercice, false, new String[]{"data_1", "data_2"}),
    AUDIT_TERMINAL_CLOSE(40, R.string.audit_terminal_close, true, new String[]{"data_1"}),
    AUDIT_CLOSE_PERIOD(50, R.string.audit_close_period, true, new String[]{"data_1"}),
    AUDIT_CLOSE_EXERCICE(60, R.string.audit_close_exercice, false, new String[]{"data_1"}),
    AUDIT_OFFLINE_MODE(70, R.string.audit_offline_mode, false, new String[]{}),
    AUDIT_TERMINAL_START(80, R.string.audit_terminal_start, true, new String[]{}),
    AUDIT_INTEGRITY_DEFAULT(90, R.string.audit_integrity_default, false, new String[]{"data_1", "data_2"}),
    AUDIT_DATA_EXPORT(110, R.string.audit_data_export, true, new String[]{"data_1"}),
    AUDIT_ONLINE_MODE(120, R.string.audit_online_mode, false, new String[]{}),
    AUDIT_CHANGE_ASSUJETTI_SYSTEM(128, R.string.audit_change_assujetti_system, true, new String[]{"data_1", "data_2", "data_3", "data_4"}),
    AUDIT_USER_HABILITATION(130, R.string.audit_user_habilitation, true, new String[]{"data_1"}),
    AUDIT_UNVAILABLE_PRINTER(150, R.string.audit_unvailable_printer, true, new String[]{"data_1", "data_2"}),
    AUDIT_DUPLICATA(155, R.string.audit_duplicata, true, new String[]{}),
    AUDIT_REVERSE_TICKET(190, R.string.audit_reverse_ticket, true, new String[]{"data_1", "data_2"}),
    AUDIT_RESET(200, R.string.audit_reset, false, new String[]{"data_1"}),
    AUDIT_RESET_JET(205, R.string.audit_reset_jet, false, new String[]{"data_1"}),
    AUDIT_MAINTENANCE(240, R.string.audit_maintenance, false, new String[]{}),
    AUDIT_SOFTWARE_VERSION(250, R.string.AUDIT_SOFTWARE_VERSION, false, new String[]{"data_1"}),
    AUDIT_INITILIZATION_DATA(260, R.string.audit_initialization_data, false, new String[]{}),
    AUDIT_EVOLUTION_CONFORMITY(270, R.string.audit_evolution_conformity, false, new String[]{"data_1", "data_2", "data_3"}),
    AUDIT_FISCAL_CONTROL(280, R.string.audit_fiscal_control, true, new String[]{}),
    AUDIT_ABANDONMENT_NOTE(324, R.string.AUDIT_ABANDONMENT_NOTE, true, new String[]{"data_1", "data_2", "data_3"}),
    AUDIT_ITEM_RETURN(326, R.string.AUDIT_ITEM_RETURN, true, new String[]{"data_1", "data_2"}),
    AUDIT_ITEM_FREE(328, R.string.AUDIT_ITEM_FREE, true, new String[]{"data_1", "data_2"}),
    AUDIT_NOT_PRINTING_NOTE(329, R.string.AUDIT_NOT_PRINTING_NOTE, true, new String[]{"data_1"}),
    AUDIT_PERIOD_CLOSING(330, R.string.AUDIT_PERIOD_CLOSING, true, new String[]{"data_1"}),
    AUDIT_CHANGE_EXERCICE(400, R.string.audit_change_exercice, false, new String[]{"data_1"}),
    AUDIT_CHANGE_ASSUJETTI(410, R.string.AUDIT_CHANGE_ASSUJETTI, false, new String[]{"data_1"}),
    AUDIT_CHANGE_PAYMENT(420, R.string.AUDIT_CHANGE_PAYMENT, true, new String[]{"data_1"}),
    AUDIT_CHANGE_TABLE(430, R.string.AUDIT_CHANGE_TABLE, true, new String[]{"data_1", "data_2"});

    /**
     * The constructor takes the code first and the title second, the reverse of these field
     * declarations, so each constant must pass its code as the first argument.
     */
    private final int title;
    private final int code;
    /**
     * Only stored here and exposed through canPurge(). For example, AUDIT_RESET sets it to false
     * and AUDIT_DUPLICATA sets it to true.
     */
    private final boolean canPurge;
    /**
     * The key order sets the order of parts in Event.getSubtitle. An empty array, such as
     * AUDIT_DUPLICATA's, gives an empty subtitle.
     */
    private final String[] subtitles;

    NF525_Events(int code, int title, boolean canPurge, String[] subtitles) {
        this.title = title;
        this.code = code;
        this.canPurge = canPurge;
        this.subtitles = subtitles;
    }

    public String[] getSubtitles() {
        return subtitles;
    }

    public int getCode() {
        return code;
    }

    public int getTitle() {
        return title;
    }

    public boolean canPurge() {
        return canPurge;
    }
}
