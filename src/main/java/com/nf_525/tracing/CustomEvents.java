/*
 * Lists extra traced events. Each one pairs a numeric code with a title string resource and the
 * keys, in display order, that are read from the "datas" object of an event description.
 * Event.getSubtitle checks this enum only when no NF525_Events constant has the event's code.
 * Every code here is 900 or above, which is above every NF525_Events code.
 */
package com.nf_525.tracing;

import com.evvador.R;

public enum CustomEvents {
    ORDER_EDIT(900, R.string.open_order, new String[]{"data_1", "data_2"}),
    ADD_ADVANCE_PAYMENT(901, R.string.client_account, new String[]{"data_1"}),
    CANCEL_ADVANCE_PAYMENT(902, R.string.audit_remove_advance_payment, new String[]{"data_1"}),
    PRINT_TICKET(903, R.string.duplicata, new String[]{"data_2", "data_3"}),
    ACCOUNT_CLIENT(904, R.string.client_account, new String[]{"data_1", "data_2", "data_3"}),
    SPLIT_NOTE(905, R.string.split_note, new String[]{"data_1", "data_2"}),
    CASH_DRAWER_MANUAL(907, R.string.enable_cash_drawer, new String[]{}),
    SERVICE_OPEN(908, R.string.opening_service, new String[]{"data_1", "data_2"}),
    SERVICE_CLOSE(909, R.string.closing_service, new String[]{"data_1", "data_2"}),
    ITEM_CANCEL_FREE(912, R.string.cancel_free, new String[]{"data_1", "data_2"}),
    ITEM_DISCOUNT(913, R.string.discount, new String[]{"data_1", "data_2", "data_3"}),
    ITEM_SPLIT_PAYER(914, R.string.split_note_per_payer, new String[]{"data_1", "data_2"}),
    MULTIPOS_SERVER_START(915, R.string.MULTIPOS_SERVER_START, new String[]{"data_1"}),
    MULTIPOS_SERVER_STOP(916, R.string.MULTIPOS_SERVER_STOP, new String[]{"data_1"}),
    MULTIPOS_CLIENT_START(917, R.string.MULTIPOS_CLIENT_START, new String[]{"data_1"}),
    MULTIPOS_CLIENT_STOP(918, R.string.MULTIPOS_CLIENT_STOP, new String[]{"data_1"}),
    RAM_GESTION(919, R.string.RAM_GESTION, new String[]{"data_1", "data_2"}),
    LOGIN_ANOMALY(920, R.string.error_anomaly_title, new String[]{}),
    LOGIN_OPERATOR(921, R.string.name_operator, new String[]{"data_1"}),
    CASH_OVERFLOW_MOVEMENT(922, R.string.movment_flow, new String[]{}),
    TRANSFER_NOTE(923, R.string.join_note, new String[]{"data_1", "data_2"}),
    TICKET_GIFT(924, R.string.ticket_no_price, new String[]{"data_1"}),
    CASH_RECYCLER(926, R.string.coin_acceptor, new String[]{"data_1"}),
    TPE_LINK(926, R.string.payment_terminals, new String[]{"data_1"}),
    HOTEL_TRANSFER(927, R.string.hotel_transfer, new String[]{"data_1"}),
    TRACE_LOG(928, R.string.trace_log, new String[]{"data_1"});

    /**
     * Event.getSubtitle compares this code with the event's code and does not stop at the first
     * match. When two constants share a code, the last one in declaration order supplies the keys.
     */
    private final int code;
    private final int title;
    /**
     * An empty array makes Event.getSubtitle return an empty string for that event.
     */
    private final String[] subtitles;

    CustomEvents(int code, int title, String[] subtitles) {
        this.code = code;
        this.title = title;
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
}
