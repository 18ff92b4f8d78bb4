/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvador;

public class DataBindingTriggerClass {}
