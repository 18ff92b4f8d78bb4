package com.evvador.datas;

/**
 * One time slot of a price period: a day of the week and the hours it starts and ends ("HH:mm").
 */
public class PricePeriodTimetable {

    private final long id;
    private final int day;
    /**
     * Hours stay text as "HH:mm". With two-digit hours, plain string order matches time order:
     * "09:30" sorts before "18:00".
     */
    private final String hourBegin;
    private final String hourEnd;

    public PricePeriodTimetable(long id, int day, String hourBegin, String hourEnd) {
        this.id = id;
        this.day = day;
        this.hourBegin = hourBegin;
        this.hourEnd = hourEnd;
    }

    public long getId() {
        return id;
    }

    public int getDay() {
        return day;
    }

    public String getHourBegin() {
        return hourBegin;
    }

    public String getHourEnd() {
        return hourEnd;
    }
}
