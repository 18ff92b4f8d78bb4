/*
 * Running total of a float count nb and a summed amount for one codeTva key, held in public
 * mutable fields.
 */
package com.evvador.datas;

public class CumulTvaCode {

    public float nb;
    public long codeTva;
    public float amount;

    public CumulTvaCode(float nb, long codeTva, float amount) {
        this.nb = nb;
        this.codeTva = codeTva;
        this.amount = amount;
    }
}
