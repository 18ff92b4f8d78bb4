/*
 * Row holder with public fields: id links to a note, a line and idTva, plus nTva, unit and total
 * amounts in ht and ttc form, a rate, a discount total and a repartition value, all set directly
 * by the caller.
 */
package com.evvador.datas;

public class DetailTVACursor {

    public long id;
    public long idNote;
    public long idLine;
    public long idTva;
    public String nTva;
    public float htUnit;
    public float ttcUnit;
    public float rate;
    public float discountTotal;
    public float htTotal;
    public float ttcTotal;
    public float repartition;
}
