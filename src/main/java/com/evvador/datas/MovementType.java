package com.evvador.datas;

/**
 * The kind of a cash-flow movement (a payment's TYPE; -99 is a sale's payment) with its label.
 */
public class MovementType {

    // cash put in or taken out for another reason
    public static final int MOVEMENT_DEFAULT = 0;
    // paid into or drawn from a bank account
    public static final int MOVEMENT_BANK = 1;
    // paid to a supplier
    public static final int MOVEMENT_PROVIDER = 2;
    // gift check or card cashed
    public static final int MOVEMENT_CHECK_CARD = 3;

    private final int id;
    private final String name;

    /**
     * Any int is accepted. Nothing limits id to the MOVEMENT_ constants.
     */
    public MovementType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // List adapters that call toString show the label, not the id.
        return name;
    }
}
