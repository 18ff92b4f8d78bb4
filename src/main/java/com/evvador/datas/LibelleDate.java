/*
 * Pairs a display string with a Calendar in public fields; toString returns the string, so the
 * pair shows by its name.
 */
package com.evvador.datas;

import java.util.Calendar;

public class LibelleDate {

    public String name;
    public Calendar calendar;

    public LibelleDate(String n, Calendar calendar) {
        this.name = n;
        this.calendar = calendar;
    }

    @Override
    public String toString() {
        return name;
    }

}
