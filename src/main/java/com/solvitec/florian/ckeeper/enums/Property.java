package com.solvitec.florian.ckeeper.enums;

/**
 * Availlable properties to be modified in the equipment
 */
public enum Property {
    /**
     * Properties the device can modify; code using ordinal() or name() breaks if constants are
     * reordered or renamed.
     */
    BC_MAX_COINS,
    BC_MIN_VALUE,
    /**
     * Define level for CancelLowLevel event
     */
    CANCEL_LOW_LEVEL,
    /**
     *  Value of the coin for which you have to disable the coin and not attend to it
     */
    CANCEL_VALUE_EVENT,
    /**
     * Keep the declaration order stable when adding new properties by appending them at the end.
     */
    CONFIG_ID,
    /**
     * Enables traffic coins into cashbox
     */
    COIN_CASHBOX_DETECT,
    /**
     * Mostrar mensajes en monedero no usado si CR_NOT_USED esta activo(true o false)
     */
    DISABLE_AUTOTEXT,
    /**
     * Number of time units light
     */
    LIGHT_TIME,
    /**
     *Stop generating log files(open if you need to delete files)
     */
    LOG_DISABLE,
    /**
     * MAX_COINS differs from BC_MAX_COINS, which carries its own prefix.
     */
    MAX_COINS,
    /**
     *Maximus amount of money that can be dispensed in a single operation (Z-Zum command)
     */
    MAX_PAYOUT,
    /**
     *Sort notes by this value
     */
    MIN_FAST_IN,
    /**
     * Auto protection (escrow disabled in state -> working) (only for software)
     */
    NLP_AUTO_PROTECT,
    /**
     * NLP_PERCENT_VALUE and NLP_START_VALUE belong with the other NLP protection settings.
     */
    NLP_PERCENT_VALUE,
    NLP_START_VALUE,
    /**
     * Define the note level protection which when modifying an value and changing the level of protection
     * notes any will stop counting, requiring that by silos and by group accumulates before unlocking
     * the equipment (by z-zum)
     */
    NOTE_LEVEL_PROTECTION,
    /**
     * Defines the interval of time between notes dispensing
     */
    PAYOUT_INTERVAL,
    REJECT_IF_CLOSED,
    COINS_LOW_LEVEL,
    DEVICE_TYPE,
    /**
     *Length of the code barcode
     */
    BARCODE_LENGTH,
    /**
     * Last constant; new entries go after it to keep existing ordinals.
     */
    CRITICAL_BEHAVIOR;


}
