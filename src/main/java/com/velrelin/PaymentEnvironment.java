/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.velrelin;

public class PaymentEnvironment {
}
