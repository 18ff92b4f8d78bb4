/*
 * Mutable container for one ticket of the report, filled field by field by EndOfPeriod.setUp; its
 * three lists start empty.
 */
package com.evvador.datas.end_of_period;

import com.evvador.datas.payment.Movement;

import java.util.ArrayList;

public class EndOfPeriodInvoice {
    public String name, hour;
    public boolean reversed;

    public float totalTTC, totalHT;
    public ArrayList<String> informations = new ArrayList<>();
    public ArrayList<EndOfPeriodDetail> details = new ArrayList<>();
    public ArrayList<Movement> payments = new ArrayList<>();
}
