/*
 * Immutable pair of a client's name and room number, both strings.
 */
package com.galvivan.geho.data

data class ClientGeho(val name: String, val roomNumber: String)
