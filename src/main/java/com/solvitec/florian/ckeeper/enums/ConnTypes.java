package com.solvitec.florian.ckeeper.enums;

/**
 * Define types of device connections
 */
public enum ConnTypes {
    /**
     * Device is connected with host machine and receive the orders from the computer
     */
    HostMachine,
    /**
     * Device is connected to back office and receive the orders from pinpad
     */
    BackOffice
}
