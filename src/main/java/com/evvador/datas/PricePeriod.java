/*
 * Represents a named price period and the time slots it covers. The JSON constructor flattens the
 * nested timetables, each holding one day and several timeslots, into a single list with one entry
 * per slot.
 */
package com.evvador.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricePeriod {
    private long id;
    private String name;
    private ArrayList<PricePeriodTimetable> timetables;

    public PricePeriod(long id, String name, ArrayList<PricePeriodTimetable> timetables) {
        this.id = id;
        this.name = name;
        this.timetables = timetables;
    }

    public PricePeriod(JSONObject jsonPP) throws JSONException {
        this(
                jsonPP.getLong("id"),
                jsonPP.getString("name"),
                new ArrayList<>()
        );
        JSONArray jsonW = jsonPP.getJSONArray("timetables");
        for(int i=0; i< jsonW.length();i++) {
            // Each slot becomes its own entry that carries its parent's day, with -99 passed as
            // id; for example, two days holding 3 and 1 slots give 4 entries.
            JSONArray jsonH = jsonW.getJSONObject(i).getJSONArray("timeslots");
            for(int j=0; j< jsonH.length();j++){
                this.timetables.add(new PricePeriodTimetable(-99, jsonW.getJSONObject(i).getInt("day"), jsonH.getJSONObject(j).getString("start"), jsonH.getJSONObject(j).getString("end")));
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the live list, so a caller's changes alter this period.
     */
    public ArrayList<PricePeriodTimetable> getTimetables() {
        return timetables;
    }
}
