package com.sylavex.common.client.model;

/**
 * Paging and period of a look-up.
 */
public class RequestFilter {
    /**
     * Paging values are stored unchecked, so zero or negative values are kept as given.
     */
    private final int page;
    private final int perPage;
    /**
     * A count of timePeriod units; for example, 2 with WEEK covers two weeks.
     */
    private final int periodCount;
    private final TimePeriod timePeriod;

    public RequestFilter(int page, int perPage, int periodCount, TimePeriod timePeriod) {
        this.page = page;
        this.perPage = perPage;
        this.periodCount = periodCount;
        this.timePeriod = timePeriod;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getPeriodCount() {
        return periodCount;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }
}
