package com.solvitec.florian.ckeeper.enums;

/**
 * Defined languages in which device responses are going to be provided
 */
public enum Languages {

    SPANISH,
    ENGLISH;

    /**
     * bridge between launguage index of hardware devices which start
     * from 1 (1=Spanish, 2=English) with the java enum indexes
     * it start from0 (0=ONE , 1=Two)
     */
    public int getIndex(){
        // SPANISH gives 1 and ENGLISH gives 2, so inserting or reordering constants changes the
        // codes.
        return ordinal()+1;
    }
}
